/*
 * Robolectric tests of the launcher map, which is inspected and driven through its getPolygons,
 * getMarkers, click, clickMarker and getCameraTarget. The tests cover the zones drawn from the
 * bundled resource, taps inside and outside zones, ZoneOverlay.contains across the date line and
 * at vertices, and station markers from the backend. They also cover the favorites menu item and
 * the search dialog, whose address lookups a shadowed Geocoder answers.
 */
package com.renbevo.android.marineweather.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import com.renbevo.android.marineweather.Await;
import com.renbevo.android.marineweather.R;
import com.renbevo.android.marineweather.data.Style;
import com.renbevo.android.marineweather.data.ZonePlacemark;
import com.renbevo.android.marineweather.map.ZoneOverlay;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OffshoreWeatherMapActivityTest {

  /**
   * Each test gets a fresh activity taken fully through setup, so onCreate has already drawn the
   * zones and started the station fetch.
   */
  private final OffshoreWeatherMapActivity activity =
      Robolectric.buildActivity(OffshoreWeatherMapActivity.class).setup().get();
  /**
   * This is the same map object the activity's listeners and overlays use.
   */
  private final GoogleMap map = activity.getGoogleMap();

  @Test
  public void startDrawsEachZoneOfTheKmlInItsColours() {
    List<PolygonOptions> polygons = map.getPolygons();
    // Three polygons are drawn, one per parsed placemark, in the order they were parsed.
    assertEquals(3, polygons.size());
    // thames: style "offshore", KML colours aabbggrr
    assertEquals(0x4cf0b05a, polygons.get(0).getFillColor());
    assertEquals(0xff8c4a1e, polygons.get(0).getStrokeColor());
    // The thames boundary has five points, and its first point is 51.4 N, 1.2 E.
    assertEquals(5, polygons.get(0).getPoints().size());
    assertEquals(51.4, polygons.get(0).getPoints().get(0).latitude, 0);
    assertEquals(1.2, polygons.get(0).getPoints().get(0).longitude, 0);
    // dover: style "coastal"
    assertEquals(0x4c5ab0f0, polygons.get(1).getFillColor());
  }

  @Test
  public void clickInsideAZoneOpensItsForecastAndOutsideOpensNothing() {
    // A point inside thames starts the forecast screen with the zone id and country as extras.
    map.click(new LatLng(52.0, 2.5));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(ForecastOverlayDataActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("thames", intent.getStringExtra("id"));
    assertEquals("uk", intent.getStringExtra("country"));

    map.click(new LatLng(50.3, -0.5));
    // Each click starts at most one activity, so getNextStartedActivity returns the one from this
    // click.
    assertEquals("wight", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

    map.click(new LatLng(55.0, 5.0));
    // A point that lies in no zone starts nothing.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void containsAcrossTheDateLineAndAtASharedVertex() {
    // The placemark carries only a style; contains takes its vertex list as an argument, so no
    // coordinates are needed.
    Style style = new Style();
    style.setPolyColor("ff000000");
    style.setLineColor("ff000000");
    ZonePlacemark placemark = new ZonePlacemark();
    placemark.setStyle(style);
    ZoneOverlay zone = new ZoneOverlay(placemark);
    // This box spans longitudes 170 to -170 across the date line. Points at 175 and -175 fall
    // inside it. Longitude 0, which is the other way round the globe, is outside, and so is
    // latitude 15, which is above the box.
    List<LatLng> dateLine = Arrays.asList(new LatLng(0, 170), new LatLng(0, -170), new LatLng(10, -170), new LatLng(10, 170));
    assertTrue(zone.contains(new LatLng(5, 175), dateLine));
    assertTrue(zone.contains(new LatLng(5, -175), dateLine));
    assertFalse(zone.contains(new LatLng(5, 0), dateLine));
    assertFalse(zone.contains(new LatLng(15, 175), dateLine));

    // a diamond whose vertices (0,5) and (10,5) lie on the tested meridian
    List<LatLng> diamond = Arrays.asList(new LatLng(0, 5), new LatLng(5, 10), new LatLng(10, 5), new LatLng(5, 0));
    // The point on the vertices' meridian inside the diamond counts as in, and the one below its
    // bottom vertex counts as out.
    assertTrue(zone.contains(new LatLng(2, 5), diamond));
    assertFalse(zone.contains(new LatLng(-2, 5), diamond));
    // A null point is treated as outside rather than throwing.
    assertFalse(zone.contains(null, diamond));
  }

  @Test
  public void stationsFromTheBackendBecomeMarkersThatOpenTheirStation() throws Exception {
    // Markers arrive from a background thread through the main looper, so Await keeps idling it
    // until all three exist.
    Await.until(() -> map.getMarkers().size() == 3);
    // Marker 1 belongs to the second station of the fetched list, which lies at latitude 51.10.
    assertEquals(51.10, map.getMarkers().get(1).getPosition().latitude, 0);

    map.clickMarker(map.getMarkers().get(1));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(StationOverlayDataActivity.class.getName(), intent.getComponent().getClassName());
    // id and type come from the Station, and country from the app's Country setting.
    assertEquals("62304", intent.getStringExtra("id"));
    assertEquals("UK_AC_POL", intent.getStringExtra("type"));
    assertEquals("uk", intent.getStringExtra("country"));
  }

  @Test
  public void favoritesItemOpensTheFavoritesScreen() {
    shadowOf(activity).clickMenuItem(R.id.favorites_item);
    assertEquals(FavoritesActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * The shadow Geocoder used by the search tests: "broken" throws an IOException, "Cowes" yields
   * one address with two lines, and any other name yields an empty list.
   */
  @Implements(Geocoder.class)
  public static class ShadowFoundGeocoder {
    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
      List<Address> results = new ArrayList<Address>();
      if (name.equals("broken")) {
        throw new IOException("no backend");
      } else if (name.equals("Cowes")) {
        Address address = new Address(Locale.UK);
        address.setLatitude(50.76);
        address.setLongitude(-1.30);
        address.setAddressLine(0, "Cowes");
        address.setAddressLine(1, "Isle of Wight");
        results.add(address);
      }
      return results;
    }
  }

  /**
   * Opens the search dialog from the menu, types the text and presses search, then returns the
   * dialog so a caller can check whether it stayed open.
   */
  private Dialog search(String text) {
    shadowOf(activity).clickMenuItem(R.id.search_item);
    // The latest dialog is the one onOptionsItemSelected has just built.
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.search_text)).setText(text);
    dialog.findViewById(R.id.search_button).performClick();
    return dialog;
  }

  @Test
  @Config(shadows = ShadowFoundGeocoder.class)
  public void searchMovesTheMapToTheAddressAndShowsItsLines() throws Exception {
    search("Cowes");
    // The lookup's result reaches the main thread asynchronously, so the test waits for the toast.
    Await.until(() -> ShadowToast.getLatestToast() != null);
    // The toast joins the address lines with a newline, and the camera centers on the address's
    // coordinates.
    assertEquals("Cowes\nIsle of Wight", ShadowToast.getTextOfLatestToast());
    assertEquals(50.76, map.getCameraTarget().latitude, 0);
    assertEquals(-1.30, map.getCameraTarget().longitude, 0);
  }

  @Test
  @Config(shadows = ShadowFoundGeocoder.class)
  public void searchErrorsAndEmptyField() throws Exception {
    // Text made only of spaces keeps the dialog showing.
    assertTrue(search("  ").isShowing());

    // A lookup that finds no addresses produces the no-results toast.
    search("Atlantis");
    Await.until(() -> ShadowToast.getLatestToast() != null);
    assertEquals(activity.getString(R.string.search_no_results), ShadowToast.getTextOfLatestToast());

    // The reset makes the Await below wait for a new toast instead of seeing the previous one.
    ShadowToast.reset();
    search("broken");
    Await.until(() -> ShadowToast.getLatestToast() != null);
    assertEquals(activity.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
    // Neither failed lookup moved the camera, so the target is still null.
    assertNull(map.getCameraTarget());
  }
}
