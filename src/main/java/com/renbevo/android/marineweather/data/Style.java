/*
 * Holds the look of one KML zone style as mutable fields, set one by one; the id and the line and
 * fill colors can be read back.
 */
package com.renbevo.android.marineweather.data;

/**
 * A KML style: colors are aarrggbb strings without a leading '#'.
 */
public class Style {
  private String styleId = null;
  private String lineColor = null;
  /**
   * Stays 0 until setLineWidth is called.
   */
  private int lineWidth = 0;
  private String polyColor = null;

  public String getStyleId() {
    return styleId;
  }

  public void setStyleId(String styleId) {
    this.styleId = styleId;
  }

  public String getLineColor() {
    return lineColor;
  }

  public void setLineColor(String lineColor) {
    this.lineColor = lineColor;
  }

  public void setLineWidth(int lineWidth) {
    this.lineWidth = lineWidth;
  }

  public String getPolyColor() {
    return polyColor;
  }

  public void setPolyColor(String polyColor) {
    this.polyColor = polyColor;
  }
}
