/*
 * Holds one map station: its identifier, position, kind and data source, all set through the
 * constructor and changeable by setters. The nested CountryType adds two source values beyond usa,
 * uk and au.
 */
package com.renbevo.android.marineweather.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Station implements Serializable {
  /**
   * Fixed so that serialized stations stay readable after compatible changes to the class.
   */
  private static final long serialVersionUID = -3361491845586632442L;
  
public enum Type {live_weather, tide, sunmoon, current};
/**
 * The first three names match Country's values, so a Country name converts with valueOf, but the
 * last two have no Country counterpart.
 */
public enum CountryType {usa, uk, au, UK_AC_POL, UK_GOV_UKHO_EASYTIDE};

  private String stationId = null;
  private LatLng coordinate = null;
  private Type type = null;
  private CountryType countryType = null;

  public Station(String stationId, LatLng coordinate, Type type, CountryType countryType) {
    this.stationId = stationId;
    this.coordinate = coordinate;
    this.type = type;
    this.countryType = countryType;
  }

  public String getStationId() {
    return stationId;
  }

  public void setStationId(String stationId) {
    this.stationId = stationId;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public LatLng getCoordinate() {
    return coordinate;
  }

  public void setCoordinate(LatLng coordinate) {
    this.coordinate = coordinate;
  }

  @Override
  public String toString() {
    // The string leaves out countryType.
    return "Station [stationId=" + stationId + ", coordinate=" + coordinate + ", type="
        + type + "]";
  }

  public CountryType getCountryType() {
    return countryType;
  }

  public void setCountryType(CountryType countryType) {
    this.countryType = countryType;
  }
}
