package com.renbevo.android.marineweather;

import static org.junit.Assert.assertEquals;

import com.renbevo.android.marineweather.activities.OffshoreWeatherMapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test
  public void starts() {
    OffshoreWeatherMapActivity a = Robolectric.buildActivity(OffshoreWeatherMapActivity.class).setup().get();
    assertEquals(3, a.getGoogleMap().getPolygons().size());
  }
}
