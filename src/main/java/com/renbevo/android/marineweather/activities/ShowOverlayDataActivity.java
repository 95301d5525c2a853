/*
 * Shows one station's data as a web page in a WebView and builds that page's URL from intent
 * extras, a chosen date, the build flavor and whether the item is a favorite. onCreate reads id,
 * type and country, looks up any saved favorite in one of two favorites databases (chosen by the
 * device's country setting), then builds and loads the URL. Subclasses supply the endpoint through
 * getServiceUrl and the ad tag through getPage, and their constructors must set favoriteType
 * before onCreate, which dereferences it. The page calls back through the "Android" JavaScript
 * object to report its title, toggle the favorite or refresh. favoriteId drives the menu items,
 * the isFavorite query parameter and the page's setFavorite script.
 */
package com.renbevo.android.marineweather.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renbevo.android.marineweather.Dialogs;
import com.renbevo.android.marineweather.R;
import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.FavoriteType;
import com.renbevo.android.marineweather.db.FavoritesDBAdapter;
import com.renbevo.android.marineweather.db.FavoritesDBAdapter2;
import com.renbevo.android.marineweather.utils.DFPAdsManager;
import com.renbevo.android.marineweather.utils.ResourceLoaderUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Log;

import java.util.Calendar;

public class ShowOverlayDataActivity extends ActionBarActivity {

    protected WebView webview = null;
    protected String shareSubject = null;
    protected FavoriteType favoriteType = null;
    protected String url = null;
    private String dataTitle = null;
    protected String id = null;
    protected String type = null;
    protected Country country = null;
    /**
     * Calendar-style zero-based month, so January is 0; buildUrl adds one when writing it. All
     * three date fields stay -1 until onCreate sets today's date.
     */
    protected int month = -1;
    protected int day = -1;
    protected int year = -1;
    /**
     * True between start/resume and pause/stop; the WebView error handler checks it so no dialog
     * is shown while the activity is not in the foreground.
     */
    private boolean isAlive = false;
    /**
     * Links whose URL contains this name, compared case-insensitively, open in ImageUrlActivity
     * instead of the browser.
     */
    public final String IMAGE_PAGE = "sstImage.php";
    /**
     * Set in onCreateOptionsMenu; toggleFavorite flips its add/remove items, so it must be
     * non-null by then.
     */
    private Menu mainMenu;
    protected DFPAdsManager dfpAdsManager;

    @Override
    @SuppressLint("JavascriptInterface") 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.isAlive = true;
        
        Intent intent = getIntent();

        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        // Enum valueOf throws if the extra is missing or is not a constant name, so callers must
        // always pass a country.
        country = Country.valueOf(intent.getStringExtra("country"));

        // Without a type extra the country name is used, and that value takes part in the favorite
        // lookup.
        if (type == null) {
            type = country.name();
        }

        // Only the adapter for this branch is created; toggleFavorite repeats the same country
        // test and reopens that same adapter, while the other adapter field stays null.
        if (Country.get(ShowOverlayDataActivity.this) == Country.usa) {
        	favoritesDbAdapter = new FavoritesDBAdapter(ShowOverlayDataActivity.this);
	    	favoritesDbAdapter.open();
	        // The item counts as a favorite only when exactly one row matches id, type and
	        // favorite code; column 0 of that row becomes favoriteId, otherwise it stays -1.
	        Cursor favoriteCursor = favoritesDbAdapter.fetchFavorite(id, type, favoriteType.getCode());
	        if ((favoriteCursor != null) && (favoriteCursor.getCount() == 1)) {
	        	favoriteId = favoriteCursor.getLong(0);
	        }
	        if (favoriteCursor != null) {
	        	favoriteCursor.close();
	        }
	        favoritesDbAdapter.close();
        } else {
        	favoritesDbAdapter2 = new FavoritesDBAdapter2(ShowOverlayDataActivity.this);
            favoritesDbAdapter2.open();
            Cursor favoriteCursor = favoritesDbAdapter2.fetchFavorite(id, type, favoriteType.getCode());
            if ((favoriteCursor != null) && (favoriteCursor.getCount() == 1)) {
            	favoriteId = favoriteCursor.getLong(0);
            }
            if (favoriteCursor != null) {
            	favoriteCursor.close();
            }
            favoritesDbAdapter2.close();
        }
        
        Log.i(url);
        
        setContentView(R.layout.overlay_data_view);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        
        //
        // Setup Ads
        //
        if (getResources().getBoolean(R.bool.is_free)) {
            // Ads are only set up in free builds, and the subclass's getPage value is passed as
            // the page tag.
            dfpAdsManager = new DFPAdsManager(getApplicationContext(), findViewById(R.id.dfp_adView), getPage());
            dfpAdsManager.makeFirstAdCall(getApplicationContext());
        }
        
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar_1);
        webview = (WebView) findViewById(R.id.webview);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            // A page at 40% makes a hidden bar visible and sets it to 40; reaching 100 hides it
            // again, ready for the next load.
            public void onProgressChanged(WebView view, int progress) {
                // Show the bar while the page loads, hide it once loading
                // is complete, and set the progress value
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }

            // Forwards the page's console output to the analytics Log so script messages show up
            // in logcat.
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.i(message + " -- From line " + lineNumber + " of " + sourceID);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // isAlive blocks the dialog after onPause or onStop, when building one on a
                // backgrounded activity could fail.
                if (isAlive) {
                    AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(description);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true for every link keeps the WebView on its first page. For example,
            	// ".../SSTIMAGE.PHP?x=1" matches after lowercasing and goes to the image viewer.
            	if (url.toLowerCase().contains(IMAGE_PAGE.toLowerCase())) {
            		// Show image pages in the image viewer
            		final Intent intent = new Intent(webview.getContext(), ImageUrlActivity.class);
                    intent.putExtra(ImageUrlActivity.URL_EXTRA, url);
                    startActivity(intent);
                } else {
                    // Open any other link in the browser instead of the WebView
                    loadBrowser(url);
                }
                return true;
            }
        });

        // Starts on today's date; the sun/moon and tide subclasses later replace these fields from
        // a date picker.
        final Calendar cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        // Must run after the favorite lookup and the date setup, because the URL embeds both
        // favoriteId and the date fields.
        buildUrl();

        webview.loadUrl(url);
        
        // The page's script sees this object as "Android"; subclasses add their own second bridge
        // after calling super.onCreate.
        webview.addJavascriptInterface(new JavaScriptInterface(this), "Android");
    }
    
    // Pass in the webpage that needs to be passed into the ad system as the custom param
    protected String getPage() {
      return "";
    }

    /**
     * Uses the current fields, so callers change id, date or type first; subclasses override the
     * three-argument form to add parameters.
     */
    protected void buildUrl() {
        buildUrl(id, type, country);
    }
    
    /**
     * Subclasses override this to return their endpoint, in some cases one per country; the base
     * returns null.
     */
    protected String getServiceUrl(Country country) {
        return null;
    }

    /**
     * With id 42, day 5 and Calendar month 2, the query begins "?id=42&day=5&month=3&year=", then
     * adds pro=0 for free builds or pro=1 otherwise.
     */
    protected void buildUrl(final String id, final String type, final Country country) {        
        url = getServiceUrl(country);
        
        url += "?id=" + id;
        url += "&day=" + day;
        url += "&month=" + (month + 1);
        url += "&year=" + year;
        
        if (getResources().getBoolean(R.bool.is_free)) {
        	url += "&pro=0";
        } else {
        	url += "&pro=1";
        }
        
        // type is only sent for non-USA countries, where the second service needs it.
        if (country != Country.usa) {
            url += "&type=" + type;
        }
        
        // Any positive favoriteId is a saved row; -1 means not a favorite.
        url += "&isFavorite=" + ((favoriteId > 0)?"true":"false");
        url += "&version=" + Dialogs.getVersionName(this, Dialogs.class);

        Log.i(url);
    }
    
    /**
     * Hands the link to whatever app handles ACTION_VIEW for that URI, normally a browser.
     */
    private void loadBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pairs with activityStop in onStop so analytics counts this screen while it is visible.
        EasyTracker.getInstance(this).activityStart(this);
        
        this.isAlive = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.isAlive = true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        this.isAlive = true;
        
        // dfpAdsManager exists only in free builds, hence the null checks in resume, pause and
        // destroy.
        if(dfpAdsManager != null) {
            dfpAdsManager.onResume();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        this.isAlive = false;
        
        if(dfpAdsManager != null) {
            dfpAdsManager.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);
        
        this.isAlive = false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        this.isAlive = false;
        
        if(dfpAdsManager != null) {
            dfpAdsManager.onDestroy();
        }
    }
    
    //
    // Menu
    //

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.overlay_menu, menu);
        
        // favoriteId below zero means not saved, so only "add" is shown; otherwise only "remove".
        if (favoriteId < 0) {
            menu.findItem(R.id.add_favorite_item).setVisible(true);
            menu.findItem(R.id.remove_favorite_item).setVisible(false);
        } else {
            menu.findItem(R.id.add_favorite_item).setVisible(false);
            menu.findItem(R.id.remove_favorite_item).setVisible(true);
        }
        
        mainMenu = menu;
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * The hardware Menu key runs the settings item's action once the menu exists, and the event
     * still passes on to super.
     */
    public boolean onKeyUp(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
            	
            	if (mainMenu != null) {
            		mainMenu.performIdentifierAction(R.id.settings_item, 0);
            	}
            	
                break;
        }

        return super.onKeyUp(keycode, e);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        boolean handled;
        // Both favorite items call toggleFavorite, which decides add or remove from favoriteId
        // rather than from the item clicked.
        final int itemId = item.getItemId();
        if (itemId == R.id.refresh_item) {
            refresh();
            handled = true;
        } 
        else if (itemId == R.id.add_favorite_item) {
            toggleFavorite();
            handled = true;
        } 
        else if (itemId == R.id.remove_favorite_item) {
            toggleFavorite();
            handled = true;
        } 
        else {
            handled = false;
        }
        return handled;
    }
    
    private void refresh() { 
        // Strips whichever isFavorite flag is present and appends the current one, so
        // "...&isFavorite=false&version=..." becomes "...&version=...&isFavorite=true". Other
        // parameters, such as a tide range, are kept.
        url = url.replace("&isFavorite=true", "").replace("&isFavorite=false", "");
        url += "&isFavorite=" + ((favoriteId > 0)?"true":"false");
        
        webview.loadUrl(url);
    }

    private FavoritesDBAdapter favoritesDbAdapter = null;
    private FavoritesDBAdapter2 favoritesDbAdapter2 = null;

    /**
     * Row id of this item in the favorites table, or -1 when it is not saved.
     */
    private long favoriteId = -1;
    /**
     * Share text fetched by GetShareTextRunnable; it stays null if no fetch has succeeded.
     */
    private String text = null;

    /**
     * Values for Message.arg1 that tell mainThreadHandler to show or dismiss the progress dialog.
     */
    final private int START_DIALOG_MSG = 1;
    final private int STOP_DIALOG_MSG = 2;

    private void toggleFavorite() {
        if (favoriteId < 0) {
            // dataTitle only arrives once the page calls setTitleCallback, so adding before that
            // shows a toast and saves nothing.
            if (dataTitle != null) {
            	
            	if (Country.get(ShowOverlayDataActivity.this) == Country.usa) {
            		favoritesDbAdapter.open();
	            	favoriteId = favoritesDbAdapter.createFavorite(id, type, favoriteType.getCode(), dataTitle, country.name());
	                favoritesDbAdapter.close();
            	} else {
             		favoritesDbAdapter2.open();
             		favoriteId = favoritesDbAdapter2.createFavorite(id, type, favoriteType.getCode(), dataTitle, country.name());
                    favoritesDbAdapter2.close();
	            }
            	
                Toast.makeText(ShowOverlayDataActivity.this, "Added to Favorites!", Toast.LENGTH_SHORT).show();

                // The menu and the page's own button are both updated so they agree with the new
                // favoriteId.
                mainMenu.findItem(R.id.add_favorite_item).setVisible(false);
                mainMenu.findItem(R.id.remove_favorite_item).setVisible(true);
                
                setWebviewFavoriteButton(true);
            }
            else {
                Toast.makeText(ShowOverlayDataActivity.this, "Please wait for the page to load!", Toast.LENGTH_SHORT).show();
            }
        } 
        else {	            
        	// Deletes by the stored row id and resets favoriteId to -1, which refresh and buildUrl
        	// then report as isFavorite=false.
        	if (Country.get(ShowOverlayDataActivity.this) == Country.usa) {
        		favoritesDbAdapter.open();
            	favoritesDbAdapter.deleteFavorite(favoriteId);
            	favoriteId = -1;
            	favoritesDbAdapter.close();
            } else {
            	favoritesDbAdapter2.open();
            	favoritesDbAdapter2.deleteFavorite(favoriteId);
            	favoriteId = -1;
            	favoritesDbAdapter2.close();
            }
        	
            Toast.makeText(ShowOverlayDataActivity.this, "Removed from Favorites!", Toast.LENGTH_SHORT).show();

            mainMenu.findItem(R.id.add_favorite_item).setVisible(true);
            mainMenu.findItem(R.id.remove_favorite_item).setVisible(false);
            
            setWebviewFavoriteButton(false);
        }
    }


    /**
     * Its methods are called from the page's script on a WebView thread, so the ones that touch
     * menus, toasts or the WebView post to the UI thread.
     */
    public class JavaScriptInterface { 
        Context mContext; 
 
        /** Instantiate the interface and set the context */ 
        JavaScriptInterface(Context c) {
            mContext = c;
        } 
 
        /**
         * Only stores the title, so it runs directly without switching threads; toggleFavorite
         * needs this value before it can add.
         */
        @JavascriptInterface
        public void setTitleCallback(String title) {
            ((ShowOverlayDataActivity)mContext).setDataTitle(title);
        } 
        
        @JavascriptInterface
        public void toggleFavorite() {
        	// the page calls in on a thread of the WebView's; menus, toasts and the WebView want the UI thread
        	runOnUiThread(new Runnable() {
        		public void run() {
        			((ShowOverlayDataActivity)mContext).toggleFavorite();
        		}
        	});
        } 
        
        /**
         * Reloads the page with the current favorite flag on the UI thread, like the menu's
         * refresh item.
         */
        @JavascriptInterface
        public void refresh() {
        	runOnUiThread(new Runnable() {
        		public void run() {
        			((ShowOverlayDataActivity)mContext).refresh();
        		}
        	});
        }
    }

    public void setDataTitle(String dataTitle) {
        this.dataTitle = dataTitle;
    }
    
    public String getDataTitle() {
        return this.dataTitle;
    }
    
    /**
     * Loading a "javascript:" URL runs setFavorite("true") or setFavorite("false") in the current
     * page without navigating away.
     */
    public void setWebviewFavoriteButton(boolean isFavorite) {
        final String code = "javascript:setFavorite(\"" + isFavorite + "\")";
        Log.i("webview.loadUrl " + code);
        webview.loadUrl(code);
    }

    /**
     * Created with no looper argument while the activity is built on the main thread, so
     * handleMessage runs there and may touch dialogs and start activities; arg1 selects the
     * action.
     */
    final private Handler mainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == START_DIALOG_MSG) {
                progressDialog = new ProgressDialog(ShowOverlayDataActivity.this.webview.getContext());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Loading share text...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } 
            else if (msg.arg1 == STOP_DIALOG_MSG) {
                // Relies on START having run first, which holds because GetShareTextRunnable sends
                // START before STOP to this queue.
                progressDialog.dismiss();
                // With text, opens a send chooser with shareSubject; without it, shows an error
                // dialog.
                if (text != null) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
                    		shareSubject);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(ShowOverlayDataActivity.this.webview.getContext()).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Share text unavailable");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            }
        }
    };

    private ProgressDialog progressDialog = null;

    /**
     * Does the fetch on whatever thread runs it, and leaves all UI work to mainThreadHandler
     * through START and STOP messages.
     */
    class GetShareTextRunnable implements Runnable {
        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // Show a dialog that the task is in progress
            final Message msg = mainThreadHandler.obtainMessage();
            msg.arg1 = START_DIALOG_MSG;
            mainThreadHandler.sendMessage(msg);

            try {
                // Get the URL in text format
            	String urlStr = url;
            	// Asks the service for plain text: "output=html" is swapped for "output=text",
            	// otherwise "&output=text" is appended to the current URL.
            	if (urlStr.contains("output=html")) {
            		urlStr = urlStr.replace("output=html", "output=text");
            	} else {
            		urlStr += "&output=text";
            	}
            	text = ResourceLoaderUtil.getUrlContents(urlStr);
            } 
            catch (final Exception e) {
                e.printStackTrace();
            }

            // Hide the in progress dialog
            final Message msg2 = mainThreadHandler.obtainMessage();
            msg2.arg1 = STOP_DIALOG_MSG;
            mainThreadHandler.sendMessage(msg2);
        }
    }
}
