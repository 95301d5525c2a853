/*
 * Draws a zone polygon on the map activity's GoogleMap and handles taps on it. Fill and border
 * colors are fixed from the placemark style at construction; isTap tests the tapped LatLng with
 * contains, and onTap starts the configured activity with zone id and country extras.
 */
package com.renbevo.android.marineweather.map;

import android.content.Context;
import android.content.Intent;

import com.renbevo.android.marineweather.activities.ForecastOverlayDataActivity;
import com.renbevo.android.marineweather.activities.OffshoreWeatherMapActivity;
import com.renbevo.android.marineweather.data.ZonePlacemark;
import com.renbevo.android.marineweather.utils.ColorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

public class ZoneOverlay implements Overlay {
  
  private ZonePlacemark placemark = null;
  private int fillColor = -1;
  private int borderColor = -1;
  private Class onTapActivityClass = ForecastOverlayDataActivity.class;
  private String infoWindowTitle = "Forecast";

  public ZoneOverlay(ZonePlacemark placemark) {
    this.placemark = placemark;
    // Each style color string gets a leading "#" before ColorFactory turns it into a color int.
    this.fillColor = ColorFactory.getInstance().createColorInt("#" + placemark.getStyle().getPolyColor());
    this.borderColor = ColorFactory.getInstance().createColorInt("#" + placemark.getStyle().getLineColor());
  }
  
  public ZoneOverlay(ZonePlacemark placemark, Class onTapActivityClass, String infoWindowTitle) {
    this(placemark);
    this.onTapActivityClass = onTapActivityClass;
    this.infoWindowTitle = infoWindowTitle;
  }

  @Override
  public String getInfoWindowTitle() {
    return infoWindowTitle;
  }

  @Override
  public void add(OffshoreWeatherMapActivity mapActivity) {
    mapActivity.getGoogleMap().addPolygon(new PolygonOptions()
      .addAll(placemark.getCoordinates())
      .fillColor(this.fillColor)
      .strokeColor(this.borderColor)
      .strokeWidth(3));
  }

  @Override
  public boolean isTap(LatLng geoPoint, OffshoreWeatherMapActivity mapActivity) {
    return contains(geoPoint, placemark.getCoordinates());
  }

  @Override
  public void onTap(Context context) {
    Intent intent = new Intent(context, onTapActivityClass);
    intent.putExtra("id", this.placemark.getZoneId());
    intent.putExtra("country", this.placemark.getCountry().name());
    context.startActivity(intent);
  }
  
  // Ray casting along the longitude axis; edges spanning the international
  // date line are shifted onto the same side as the tested location.
  public boolean contains(LatLng location, List < LatLng > polyLoc) {
    // A null location counts as outside; polyLoc must hold a point, since its last element is read
    // first.
    if (location == null)
      return false;

    // Starting from the last vertex makes the first edge the closing edge of the ring.
    LatLng lastPoint = polyLoc.get(polyLoc.size() - 1);
    boolean isInside = false;
    double x = location.longitude;

    for (LatLng point : polyLoc) {
      double x1 = lastPoint.longitude;
      double x2 = point.longitude;
      double dx = x2 - x1;

      // A jump over 180 means the edge crosses the date line: for 179 to -179 with x = 179.5, x2
      // becomes 181 and dx 2.
      if (Math.abs(dx) > 180.0) {
        if (x > 0.0) {
          while (x1 < 0.0)
            x1 += 360.0;
          while (x2 < 0.0)
            x2 += 360.0;
        } else {
          while (x1 > 0.0)
            x1 -= 360.0;
          while (x2 > 0.0)
            x2 -= 360.0;
        }
        dx = x2 - x1;
      }

      // Half-open bounds count a vertex lying on x for only one of its edges, and an edge of
      // constant longitude never passes, so dx is nonzero.
      if ((x1 <= x && x2 > x) || (x1 >= x && x2 < x)) {
        double grad = (point.latitude - lastPoint.latitude) / dx;
        double intersectAtLat = lastPoint.latitude + (x - x1) * grad;
        // Only crossings north of the point toggle; an edge from (0,0) to (10,10) at x = 5 meets
        // latitude 5, flipping for a point at latitude 2.
        if (intersectAtLat > location.latitude) {
          isInside = !isInside;
        }
      }
      lastPoint = point;
    }

    return isInside;
  }

  private boolean isPointInPolygon(LatLng tap, List<LatLng> vertices){
      int intersectCount = 0;
      for(int j = 0; j < vertices.size() - 1; j++){
          if(rayCastIntersect(tap, vertices.get(j), vertices.get(j + 1))){
              intersectCount++;
          }
      }

      return ((intersectCount % 2) == 1); // odd = inside, even = outside;
  }

  private boolean rayCastIntersect(LatLng tap, LatLng vertA, LatLng vertB) {

      double aY = vertA.latitude;
      double bY = vertB.latitude;
      double aX = vertA.longitude;
      double bX = vertB.longitude;
      double pY = tap.latitude;
      double pX = tap.longitude;

      // Rejects edges wholly above, wholly below or wholly west of the tap; the ray runs east.
      if ((aY > pY && bY > pY) || (aY < pY && bY < pY)
              || (aX < pX && bX < pX)) {
          return false; // horizontal ray does not intersect with edge

      }

      double m = (aY - bY) / (aX - bX); // slope

      double bee = (-aX) * m + aY; // b

      // For A (0,0), B (10,10) and tap (5,2) as (lat, lon): m is 1, bee 0, x 5, which is east of
      // 2, so true.
      double x = (pY - bee) / m; // calculate x using y (ray) and b

      return x > pX;
  }
}
