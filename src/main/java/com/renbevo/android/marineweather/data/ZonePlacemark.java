/*
 * Mutable holder for one forecast zone read from KML; every field starts out null and is filled
 * through its setter.
 */
package com.renbevo.android.marineweather.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A forecast zone of a KML file: its id, country, style and outer boundary.
 */
public class ZonePlacemark {
  private String zoneId = null;
  private Country country = null;
  private Style style = null;
  /**
   * The boundary vertices as latitude/longitude pairs. setCoordinates stores the given list object
   * itself, and the getter returns that same object.
   */
  private List<LatLng> coordinates = null;

  public String getZoneId() {
    return zoneId;
  }

  public void setZoneId(String zoneId) {
    this.zoneId = zoneId;
  }

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country country) {
    this.country = country;
  }

  public Style getStyle() {
    return style;
  }

  public void setStyle(Style style) {
    this.style = style;
  }

  public List<LatLng> getCoordinates() {
    return coordinates;
  }

  public void setCoordinates(List<LatLng> coordinates) {
    this.coordinates = coordinates;
  }
}
