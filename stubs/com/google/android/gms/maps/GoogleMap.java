// Stand-in for Google Maps (a renderer that no registry serves): it draws nothing, keeps what is
// added to it and where the camera is, and calls the app's listeners for the clicks that its host
// (a test, in place of a touch screen) makes with click and clickMarker.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private LatLng cameraTarget;

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public List<PolygonOptions> getPolygons() {
        return polygons;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public void click(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public void clickMarker(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }
}
