/*
 * Robolectric test of the favorites screen. It writes three favorites straight into the database
 * and starts FavoritesActivity. It then checks the sectioned list rows, that a header cannot be
 * clicked, and that clicking a favorite starts the screen for its kind with its id, type and
 * country. Finally it checks that a long press followed by the first dialog item removes the row.
 */
package com.renbevo.android.marineweather.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevo.android.marineweather.data.FavoriteType;
import com.renbevo.android.marineweather.db.FavoritesDBAdapter2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

  /**
   * Renders every adapter row and collects its text, so headers and favorites both appear; each
   * row view is expected to be a TextView.
   */
  private static List<String> rows(ListView list) {
    List<String> texts = new ArrayList<String>();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      texts.add(((TextView) adapter.getView(i, null, list)).getText().toString());
    }
    return texts;
  }

  @Test
  public void favoritesShowUnderTheirHeadersOpenTheirScreenAndRemove() {
    FavoritesDBAdapter2 db = new FavoritesDBAdapter2(RuntimeEnvironment.getApplication()).open();
    // The arguments run id, type, kind code, title and country, matching the extras checked below.
    db.createFavorite("thames", "uk", FavoriteType.FORECAST.getCode(), "Thames", "uk");
    db.createFavorite("SOLENT", "uk", FavoriteType.CURRENT_STATION.getCode(), "Solent currents", "uk");
    db.createFavorite("DOVER", "UK_GOV_UKHO_EASYTIDE", FavoriteType.TIDE_STATION.getCode(), "Dover tides", "uk");
    // The database is closed before the activity starts, so the activity reads through its own
    // connection.
    db.close();

    FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
    ListView list = activity.getListView();
    // Every kind gets a header even when it has no favorites (Live Stations, Sun and Moon,
    // MinuteCast), and each section lists only its own favorites.
    assertEquals(Arrays.asList("Forecasts", "Thames", "Live Stations", "Tides", "Dover tides", "Currents",
        "Solent currents", "Sun and Moon", "MinuteCast"), rows(list));
    // Position 3 is the Tides header, and headers are disabled so they cannot be selected.
    assertFalse(list.getAdapter().isEnabled(3));

    // Position 4 is Dover tides, the first row under Tides.
    shadowOf(list).performItemClick(4);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(TideOverlayDataActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("DOVER", intent.getStringExtra("id"));
    assertEquals("UK_GOV_UKHO_EASYTIDE", intent.getStringExtra("type"));
    assertEquals("uk", intent.getStringExtra("country"));
    // Position 6 is Solent currents, the row under the Currents header.
    shadowOf(list).performItemClick(6);
    assertEquals(CurrentOverlayDataActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // long press on "Dover tides", then Remove
    shadowOf(Looper.getMainLooper()).idle();
    // getChildAt only works once the idle above has let the list lay out; child index 4 matches
    // adapter position 4 because the list is scrolled to the top.
    list.getChildAt(4).performLongClick();
    // Item 0 of the long-press dialog is the remove action.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    // Lets the list refresh before its rows are read again.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("Forecasts", "Thames", "Live Stations", "Tides", "Currents", "Solent currents",
        "Sun and Moon", "MinuteCast"), rows(list));
  }
}
