/*
 * Runs the launcher map. onCreate turns the zone placemarks read from a raw resource into overlays
 * on the GoogleMap, routes map taps to the first overlay that claims the point and marker taps to
 * a station screen, and fetches live stations on a background thread that adds one marker per
 * station on the UI thread. The overlays list and the marker-to-station map are the state these
 * listeners share. The options menu opens either a search dialog run by a SearchController or the
 * favorites screen.
 */
package com.renbevo.android.marineweather.activities;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.renbevo.android.marineweather.R;
import com.renbevo.android.marineweather.SearchController;
import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.Station;
import com.renbevo.android.marineweather.data.ZonePlacemark;
import com.renbevo.android.marineweather.map.Overlay;
import com.renbevo.android.marineweather.map.ZoneOverlay;
import com.renbevo.android.marineweather.utils.ResourceLoaderUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: a map of the forecast zones and the live weather stations.
 */
public class OffshoreWeatherMapActivity extends ActionBarActivity {

    private GoogleMap googleMap = null;
    /**
     * Zone overlays in parse order; the tap listener checks them in this order and stops at the
     * first hit, so where zones overlap the earliest one wins.
     */
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    /**
     * Links each marker made for a live station back to its Station so a marker click can build
     * that station's intent; it is written only on the UI thread.
     */
    private final Map<Marker, Station> stations = new HashMap<Marker, Station>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view);
        // The map is fetched once here and then reused by every listener, getGoogleMap and show.
        googleMap = ((MapView) findViewById(R.id.map_view)).getMap();

        try {
            // If reading or parsing the zones throws, the catch below prints the error and keeps
            // whatever overlays were added before the failure, so the map stays usable.
            for (ZonePlacemark placemark : ResourceLoaderUtil.parseZones(getResources().openRawResource(R.raw.zones))) {
                Overlay overlay = new ZoneOverlay(placemark);
                overlay.add(this);
                overlays.add(overlay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng point) {
                // Only the first overlay whose isTap accepts the point gets onTap; a tap outside
                // every zone does nothing.
                for (Overlay overlay : overlays) {
                    if (overlay.isTap(point, OffshoreWeatherMapActivity.this)) {
                        overlay.onTap(OffshoreWeatherMapActivity.this);
                        return;
                    }
                }
            }
        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // The lookup works because the map is keyed by the very Marker objects that
                // addMarker returned.
                Station station = stations.get(marker);
                Intent intent = new Intent(OffshoreWeatherMapActivity.this, StationOverlayDataActivity.class);
                // id, type and country are the extras the overlay screens are started with; id and
                // type come from the station, while country comes from the app's Country setting.
                intent.putExtra("id", station.getStationId());
                intent.putExtra("type", station.getCountryType().name());
                intent.putExtra("country", Country.get(OffshoreWeatherMapActivity.this).name());
                startActivity(intent);
                // Returning true consumes the click, so the map skips its default marker
                // behaviour.
                return true;
            }
        });

        // The station list is fetched off the main thread; a null result adds no markers.
        new Thread(new Runnable() {
            public void run() {
                final List<Station> liveStations = ResourceLoaderUtil.getLiveWeatherStations();
                if (liveStations == null) {
                    return;
                }
                // Markers are added and the stations map is filled on the UI thread, the same
                // thread the marker listener reads it on.
                runOnUiThread(new Runnable() {
                    public void run() {
                        for (Station station : liveStations) {
                            stations.put(googleMap.addMarker(new MarkerOptions().position(station.getCoordinate())), station);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the map fetched in onCreate, which is null until onCreate has run.
     */
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * Centers the camera on the address's coordinates at once, without animation, and keeps the
     * current zoom.
     */
    public void show(Address address) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(address.getLatitude(), address.getLongitude())));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_item) {
            // A fresh dialog is built on each selection, and the SearchController gets the dialog,
            // its text field and this activity to act on.
            Dialog dialog = new Dialog(this);
            dialog.setTitle(R.string.search);
            dialog.setContentView(R.layout.search_dialog);
            EditText searchText = (EditText) dialog.findViewById(R.id.search_text);
            dialog.findViewById(R.id.search_button).setOnClickListener(new SearchController(dialog, searchText, this));
            dialog.show();
            return true;
        } else if (item.getItemId() == R.id.favorites_item) {
            startActivity(new Intent(this, FavoritesActivity.class));
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
