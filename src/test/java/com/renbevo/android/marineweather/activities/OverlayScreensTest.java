/*
 * Robolectric tests for the overlay data screens, which show a web page built from the id, type
 * and country extras. They cover the URL each screen loads and the favorite toggle through both
 * the options menu and the JavaScript bridge. They also cover the menu key, the date pickers the
 * tide, current and sunmoon pages open, the MinuteCast link parameter, ad targeting, link handling
 * in the web view, and the ad refresh cycle with analytics logging. Helpers start a screen from
 * extras, read the last loaded URL, fetch a bridge after checking which of its methods are
 * exposed, and replay bridge calls the way a page makes them.
 */
package com.renbevo.android.marineweather.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbevo.android.marineweather.Await;
import com.renbevo.android.marineweather.R;
import com.renbevo.android.marineweather.data.FavoriteType;
import com.renbevo.android.marineweather.db.FavoritesDBAdapter2;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OverlayScreensTest {

  /**
   * Starts cls with the given id and type and a fixed country of uk, and runs it through setup
   * (create, start, resume). It returns the controller so a test can drive later lifecycle steps.
   */
  private static <T extends ShowOverlayDataActivity> ActivityController<T> screen(Class<T> cls, String id, String type) {
    Intent intent = new Intent().putExtra("id", id).putExtra("type", type).putExtra("country", "uk");
    return Robolectric.buildActivity(cls, intent).setup();
  }

  private static <T extends ShowOverlayDataActivity> T start(Class<T> cls, String id, String type) {
    return screen(cls, id, type).get();
  }

  /**
   * Reads the URL last handed to the screen's web view, including javascript: calls.
   */
  private static String loaded(ShowOverlayDataActivity activity) {
    return shadowOf(activity.webview).getLastLoadedUrl();
  }

  /**
   * Looks up the object registered on the web view under name.
   */
  private static Object bridge(ShowOverlayDataActivity activity, String name) {
    Object bridge = shadowOf(activity.webview).getJavascriptInterface(name);
    // a page reaches only the methods marked @JavascriptInterface
    for (Method method : bridge.getClass().getDeclaredMethods()) {
      // Fails on the first public method that lacks the annotation and names it in the message;
      // non-public methods pass.
      assertTrue(method.getName(), !Modifier.isPublic(method.getModifiers()) || method.isAnnotationPresent(JavascriptInterface.class));
    }
    return bridge;
  }

  /** Calls a bridge method as a page does, on a thread of its own, then runs what it posted to the main thread. */
  private static void fromPage(Runnable call) throws Exception {
    // get() waits for the call and rethrows anything it threw, so a failing bridge method fails
    // the test.
    FutureTask<Void> task = new FutureTask<Void>(call, null);
    new Thread(task).start();
    task.get();
    // Idling only runs tasks that are already queued; that is enough here because get() has made
    // sure the call finished posting.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Builds the date part every screen appends for the current day. The URL month is 1-based while
   * Calendar's is 0-based: July is MONTH 6 and gives month=7.
   */
  private static String today() {
    Calendar cal = Calendar.getInstance();
    return "&day=" + cal.get(Calendar.DAY_OF_MONTH) + "&month=" + (cal.get(Calendar.MONTH) + 1)
        + "&year=" + cal.get(Calendar.YEAR) + "&pro=0";
  }

  @Test
  public void eachScreenLoadsTheUrlItBuilds() {
    // This tail ends every URL when the screen is not a favorite.
    String end = "&isFavorite=false&version=1.0";
    // With a null type, the forecast screen uses the country, uk, as its type.
    assertEquals("http://www.weather-service.example/forecast?id=thames" + today() + "&type=uk" + end,
        loaded(start(ForecastOverlayDataActivity.class, "thames", null)));
    assertEquals("http://www.service-two.example/station?id=62304" + today() + "&type=UK_AC_POL" + end,
        loaded(start(StationOverlayDataActivity.class, "62304", "UK_AC_POL")));
    assertEquals("http://www.service-two.example/tide?id=DOVER" + today() + "&type=UK_GOV_UKHO_EASYTIDE" + end,
        loaded(start(TideOverlayDataActivity.class, "DOVER", "UK_GOV_UKHO_EASYTIDE")));
    assertEquals("http://mobile.marine-app.example/offshoreweather/sst.php?id=north-sea" + today() + "&type=uk" + end,
        loaded(start(SSTOverlayDataActivity.class, "north-sea", null)));
    assertEquals("http://www.weather-service.example/minutecast?id=50.76|-1.30|Cowes" + today() + "&type=uk" + end
        + "&lat=50.76&lng=-1.30&location=Cowes&output=html&minutecast_active_link=1",
        loaded(start(MinuteCastOverlayDataActivity.class, "50.76|-1.30|Cowes", null)));
    // The current screen appends a date suffix after a dash to its id, so only the start and end
    // of the URL are compared.
    String current = loaded(start(CurrentOverlayDataActivity.class, "SOLENT", null));
    assertTrue(current, current.startsWith("http://www.weather-service.example/current?id=SOLENT-"));
    assertTrue(current, current.endsWith(today() + "&type=uk" + end + "&type=usa&output=html"));
    // The sunmoon screen splits the id at '|' into lat, lng and location and sends an empty id. It
    // URL-encodes the location, turning the space into +, and puts a time zone in between whose
    // value varies with the machine.
    String sunmoon = loaded(start(SunmoonOverlayDataActivity.class, "50.76|-1.30|Cowes Roads", null));
    assertTrue(sunmoon, sunmoon.startsWith("http://mobile.service-one.example/offshoreweather/sunmoon.php?id="
        + today() + "&type=uk" + end + "&timezone="));
    assertTrue(sunmoon, sunmoon.endsWith("&lat=50.76&lng=-1.30&location=Cowes+Roads"));
    TimeZone zone = TimeZone.getDefault();
    try {
      // A zone at UTC+5:30 gives offset=5.5, the hours as a decimal. The finally block restores
      // the default zone so other tests are unaffected.
      TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
      sunmoon = loaded(start(SunmoonOverlayDataActivity.class, "50.76|-1.30|Cowes", null));
      assertTrue(sunmoon, sunmoon.contains("&offset=5.5&"));
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void favoriteRoundTripThroughTheMenuAndTheBridge() throws Exception {
    ForecastOverlayDataActivity activity = start(ForecastOverlayDataActivity.class, "thames", null);
    Menu menu = shadowOf(activity).getOptionsMenu();
    shadowOf(activity).clickMenuItem(R.id.add_favorite_item);
    // Until the page has supplied a title through the bridge, adding a favorite only shows this
    // wait toast.
    assertEquals("Please wait for the page to load!", ShadowToast.getTextOfLatestToast());

    ShowOverlayDataActivity.JavaScriptInterface page = (ShowOverlayDataActivity.JavaScriptInterface) bridge(activity, "Android");
    // The title given here is the one stored with the favorite, read back as column 4 below.
    page.setTitleCallback("Thames forecast");
    // toggleFavorite informs the page through a javascript: URL and swaps the visible menu items.
    fromPage(page::toggleFavorite);
    assertEquals("javascript:setFavorite(\"true\")", loaded(activity));
    assertFalse(menu.findItem(R.id.add_favorite_item).isVisible());
    assertTrue(menu.findItem(R.id.remove_favorite_item).isVisible());
    FavoritesDBAdapter2 db = new FavoritesDBAdapter2(activity).open();
    // The favorite is keyed by id, type and kind code, and exactly one row exists.
    Cursor row = db.fetchFavorite("thames", "uk", FavoriteType.FORECAST.getCode());
    assertEquals(1, row.getCount());
    assertEquals("Thames forecast", row.getString(4));
    fromPage(page::refresh);
    // After refresh the flag comes after version rather than before it, so only the end of the URL
    // is checked.
    assertTrue(loaded(activity).endsWith("&version=1.0&isFavorite=true"));

    // opened again, the screen knows the favorite; the menu removes it
    ForecastOverlayDataActivity again = start(ForecastOverlayDataActivity.class, "thames", null);
    // A newly started screen reads the stored favorite, so its first URL carries isFavorite=true
    // and its menu offers removal.
    assertTrue(loaded(again).endsWith("&isFavorite=true&version=1.0"));
    assertTrue(shadowOf(again).getOptionsMenu().findItem(R.id.remove_favorite_item).isVisible());
    shadowOf(again).clickMenuItem(R.id.remove_favorite_item);
    assertEquals("javascript:setFavorite(\"false\")", loaded(again));
    assertTrue(shadowOf(again).getOptionsMenu().findItem(R.id.add_favorite_item).isVisible());
    // Removing through the menu deletes the row from the database, which both screens share.
    assertEquals(0, db.fetchFavorite("thames", "uk", FavoriteType.FORECAST.getCode()).getCount());
    db.close();
  }

  @Test
  public void menuKeyOpensTheSettings() {
    ForecastOverlayDataActivity activity = start(ForecastOverlayDataActivity.class, "thames", null);
    // Releasing the menu key opens the settings popup window instead of the options menu.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
  }

  /**
   * Sets the latest date picker to the given date (month 0-based, as DatePicker expects), confirms
   * it, and runs the reload it posts.
   */
  private static void pickDate(int year, int month, int day) {
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateDate(year, month, day);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void tideCurrentAndSunmoonDatesThroughTheirBridges() throws Exception {
    TideOverlayDataActivity tide = start(TideOverlayDataActivity.class, "DOVER", "UK_GOV_UKHO_EASYTIDE");
    // Calling changeDateRange from the page opens a date picker.
    fromPage(((TideOverlayDataActivity.JavaScriptInterface) bridge(tide, "AndroidTideActivity"))::changeDateRange);
    // Month 6 is July, so the URL below shows month=7.
    pickDate(2026, 6, 4);
    AlertDialog ranges = ShadowAlertDialog.getLatestAlertDialog();
    // Item 2 of the range list maps to range=7; choosing it reloads the page and closes the list.
    shadowOf(ranges).clickOnItem(2);
    assertTrue(loaded(tide), loaded(tide).startsWith("http://www.service-two.example/tide?id=DOVER&day=4&month=7&year=2026&"));
    assertTrue(loaded(tide).endsWith("&range=7"));
    assertFalse(ranges.isShowing());

    CurrentOverlayDataActivity current = start(CurrentOverlayDataActivity.class, "SOLENT", null);
    fromPage(((CurrentOverlayDataActivity.JavaScriptInterface) bridge(current, "AndroidCurrentActivity"))::changeDateRange);
    pickDate(2027, 0, 31);
    // The current screen puts the formatted date into its id, URL-encoded: day, month name, comma
    // and year, with spaces as + and the comma as %2C. Month 0 gives January and month=1.
    assertTrue(loaded(current), loaded(current).contains("?id=SOLENT-31+January%2C+2027&day=31&month=1&year=2027&"));

    SunmoonOverlayDataActivity sunmoon = start(SunmoonOverlayDataActivity.class, "50.76|-1.30|Cowes", null);
    fromPage(((SunmoonOverlayDataActivity.JavaScriptInterface) bridge(sunmoon, "AndroidSunmoonActivity"))::changeDateRange);
    pickDate(2026, 11, 25);
    // Month 11 gives month=12, and the id stays empty as on sunmoon's first load.
    assertTrue(loaded(sunmoon), loaded(sunmoon).contains("?id=&day=25&month=12&year=2026&"));
    assertTrue(loaded(sunmoon).contains("&monthStr=December&lat=50.76&lng=-1.30&location=Cowes"));
  }

  @Test
  public void minuteCastActiveLinkAndAds() {
    MinuteCastOverlayDataActivity activity = start(MinuteCastOverlayDataActivity.class, "50.76|-1.30|Cowes", null);
    ((MinuteCastOverlayDataActivity.JavaScriptInterface) bridge(activity, "AndroidMinuteCastActivity")).setMinuteCastActiveLink("3");
    ((ShowOverlayDataActivity.JavaScriptInterface) bridge(activity, "Android")).refresh();
    // The value set through the MinuteCast bridge reappears in the refreshed URL as
    // minutecast_active_link.
    assertTrue(loaded(activity), loaded(activity).contains("&minutecast_active_link=3&isFavorite=false"));
    // The ad view is the first child of the dfp_adView container; mc is 6 here, against 1 on the
    // station screen below.
    PublisherAdView ad = (PublisherAdView) ((LinearLayout) activity.findViewById(R.id.dfp_adView)).getChildAt(0);
    assertEquals("6", ad.getLastRequest().getCustomTargeting().getString("mc"));
  }

  @Test
  public void imagePageOpensTheImageViewerAndOtherLinksTheBrowser() throws Exception {
    ForecastOverlayDataActivity activity = start(ForecastOverlayDataActivity.class, "thames", null);
    WebView webview = activity.webview;
    String image = "http://mobile.vendor.example/offshoreweather/sstImage.php?zone=thames";
    // Returning true means the web view does not load the image page itself; the screen starts the
    // image viewer instead.
    assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, image));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(ImageUrlActivity.class.getName(), intent.getComponent().getClassName());
    // The URL is passed on under URL_EXTRA, the key ImageUrlActivity reads.
    assertEquals(image, intent.getStringExtra(ImageUrlActivity.URL_EXTRA));

    ImageUrlActivity viewer = Robolectric.buildActivity(ImageUrlActivity.class, intent).setup().get();
    // The ImageView is the only child of the content frame, since onCreate sets it as the whole
    // content.
    ImageView view = (ImageView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
    // The viewer fetches the image on its own thread, so the test waits until the bitmap has been
    // set.
    Await.until(() -> view.getDrawable() != null);
    assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

    // Any other link leaves the app through an ACTION_VIEW intent that carries the URL as its
    // data.
    shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "http://www.example.org/about");
    intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://www.example.org/about", intent.getDataString());
  }

  @Test
  public void adsReloadEveryThirtySecondsWhileResumedAndAnalyticsFollowsTheScreen() {
    ActivityController<StationOverlayDataActivity> controller = screen(StationOverlayDataActivity.class, "62304", "UK_AC_POL");
    PublisherAdView ad = (PublisherAdView) ((LinearLayout) controller.get().findViewById(R.id.dfp_adView)).getChildAt(0);
    // The ad unit ends with the screen's section name, the same value that is sent as section
    // targeting.
    assertTrue(ad.getAdUnitId().endsWith("/weather-station"));
    PublisherAdRequest first = ad.getLastRequest();
    assertEquals("weather-station", first.getCustomTargeting().getString("section"));
    assertEquals("1", first.getCustomTargeting().getString("mc"));
    assertEquals("android-1.0-1.0", first.getCustomTargeting().getString("app"));

    // Advancing the clock 31 seconds passes the 30-second reload, so a new request replaces the
    // first.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    PublisherAdRequest second = ad.getLastRequest();
    assertNotSame(first, second);
    // Once paused, the screen stops reloading: another 31 seconds leave the same request in place.
    controller.pause();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    assertSame(second, ad.getLastRequest());

    // Stopping and destroying end the screen; the EasyTracker log then holds one start and one
    // stop entry for this screen's class.
    controller.stop().destroy();
    assertEquals("activityStart StationOverlayDataActivity", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
    assertEquals("activityStop StationOverlayDataActivity", ShadowLog.getLogsForTag("EasyTracker").get(1).msg);
  }
}
