/*
 * Tests the resource loader: two KML parsers and the live station fetch. The parser tests inspect
 * the placemarks, styles and coordinates returned from a raw resource and from an inline string.
 * The station test changes only the proxy port and the external storage state between calls.
 */
package com.renbevo.android.marineweather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.renbevo.android.marineweather.R;
import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.Station;
import com.renbevo.android.marineweather.data.ZonePlacemark;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderUtilTest {

  @Test
  public void parseMinuteCastReadsStylesAndBoundaries() throws Exception {
    List<ZonePlacemark> zones = ResourceLoaderUtil.parseMinuteCast(
        RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.zones));
    assertEquals(3, zones.size());
    assertEquals("coastal", zones.get(2).getStyle().getStyleId());
    assertEquals("ff1e4a8c", zones.get(2).getStyle().getLineColor());
    assertEquals(-2.0, zones.get(2).getCoordinates().get(0).longitude, 0);
    assertNull(zones.get(2).getZoneId());
  }

  @Test
  public void parseZonesTakesTheIdOutOfMarkupAndDefaultsTheCountry() throws Exception {
    String kml = "<kml><Document>\n<Style id=\"s\">\n<LineStyle>\n<color>ff0000ff</color>\n<width>1</width>\n"
        + "</LineStyle>\n<PolyStyle>\n<color>80ff0000</color>\n</PolyStyle>\n</Style>\n"
        + "<Placemark>\n<name>Gulf</name>\n<description><![CDATA[ <b>GMZ001</b> ]]></description>\n<styleUrl>#s</styleUrl>\n"
        + "<Polygon>\n<outerBoundaryIs>\n<LinearRing>\n<tessellate>1</tessellate>\n"
        + "<coordinates>-90,29 -89,29 -89,30</coordinates>\n</LinearRing>\n</outerBoundaryIs>\n</Polygon>\n"
        + "</Placemark>\n</Document></kml>";
    ZonePlacemark zone = ResourceLoaderUtil.parseZones(new ByteArrayInputStream(kml.getBytes("UTF-8"))).get(0);
    assertEquals("GMZ001", zone.getZoneId());
    assertEquals(Country.usa, zone.getCountry());
    // KML writes colors as aabbggrr and the parser turns them into aarrggbb. So ff0000ff (alpha
    // ff, blue 00, green 00, red ff) becomes ffff0000.
    assertEquals("ffff0000", zone.getStyle().getLineColor());
    assertEquals("800000ff", zone.getStyle().getPolyColor());
    // KML puts longitude first, so the third pair, -89,30, gives latitude 30.
    assertEquals(30, zone.getCoordinates().get(2).latitude, 0);
  }

  @Test
  public void liveStationsFallBackToTheSavedCopyWhenTheBackendIsOutOfReach() throws Exception {
    String port = System.getProperty("http.proxyPort");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // This first call must reach the station list over HTTP through the proxy that http.proxyPort
    // names.
    assertEquals(3, ResourceLoaderUtil.getLiveWeatherStations().size());

    // Port 0 takes a free port, and the socket closes when this block ends. That leaves a port
    // where nothing listens, so requests through the proxy fail.
    try (ServerSocket closed = new ServerSocket(0)) {
      System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }
    try {
      List<Station> saved = ResourceLoaderUtil.getLiveWeatherStations();
      assertEquals(3, saved.size());
      // The same three stations still come back, from what the earlier call left behind.
      assertEquals("62304", saved.get(1).getStationId());
      assertEquals(Station.CountryType.UK_AC_POL, saved.get(1).getCountryType());

      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
      // With storage removed as well, the call gives null.
      assertNull(ResourceLoaderUtil.getLiveWeatherStations());
    } finally {
      System.setProperty("http.proxyPort", port);
    }
  }
}
