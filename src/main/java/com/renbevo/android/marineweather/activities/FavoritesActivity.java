/*
 * Lists saved favourites in six sections, one per favourite type, and opens the matching detail
 * activity when one is tapped. The country setting picks which of two database adapters is opened
 * in onCreate. The same test picks it again when fetching, deleting and closing, so the setting
 * must not change while the activity lives. The six cursors are fetched on the first resume,
 * requeried on later ones, and wrapped in a new sectioned adapter each time; onDestroy closes them
 * along with the database. A long press offers removal, which deletes the row and rebuilds the
 * list.
 */
package com.renbevo.android.marineweather.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.renbevo.android.marineweather.R;
import com.renbevo.android.marineweather.SeparatedListAdapter;
import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.FavoriteType;
import com.renbevo.android.marineweather.db.FavoritesDBAdapter;
import com.renbevo.android.marineweather.db.FavoritesDBAdapter2;
import com.google.analytics.tracking.android.EasyTracker;

public class FavoritesActivity extends ListActivity {
	/**
	 * Only one of these two adapters is created, chosen by the country in onCreate; the other
	 * stays null.
	 */
	private FavoritesDBAdapter favoritesDbAdapter = null;
	private FavoritesDBAdapter2 favoritesDbAdapter2 = null;
	
	private SeparatedListAdapter adapter = null;
	/**
	 * All six cursors are fetched together on the first fillData, so a null forecastCursor means
	 * none has been fetched yet.
	 */
	private Cursor forecastCursor = null;
	private Cursor stationCursor = null;
	private Cursor tideCursor = null;
	private Cursor currentCursor = null;
	private Cursor sunmoonCursor = null;
	private Cursor minutecastCursor = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if (Country.get(this) == Country.usa) {
        	favoritesDbAdapter = new FavoritesDBAdapter(this);
        	favoritesDbAdapter.open();
        } else {
        	favoritesDbAdapter2 = new FavoritesDBAdapter2(this);
        	favoritesDbAdapter2.open();
        }
        
        // Makes a long press on a list row call onCreateContextMenu.
        registerForContextMenu(getListView());
        setTitle("");
	}
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	@Override 
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume so favourites saved while another screen was in front appear
		// on return.
		fillData();
	}
	private void fillData() {
		if (forecastCursor == null) {
			if (Country.get(this) == Country.usa) {
				forecastCursor = favoritesDbAdapter.fetchAllFavorites(FavoriteType.FORECAST);
				stationCursor = favoritesDbAdapter.fetchAllFavorites(FavoriteType.LIVE_STATION);
				tideCursor = favoritesDbAdapter.fetchAllFavorites(FavoriteType.TIDE_STATION);
				currentCursor = favoritesDbAdapter.fetchAllFavorites(FavoriteType.CURRENT_STATION);
				sunmoonCursor = favoritesDbAdapter.fetchAllFavorites(FavoriteType.SUNMOON_STATION);
				minutecastCursor = favoritesDbAdapter.fetchAllFavorites(FavoriteType.MINUTECAST);
			} else {
				forecastCursor = favoritesDbAdapter2.fetchAllFavorites(FavoriteType.FORECAST);
				stationCursor = favoritesDbAdapter2.fetchAllFavorites(FavoriteType.LIVE_STATION);
				tideCursor = favoritesDbAdapter2.fetchAllFavorites(FavoriteType.TIDE_STATION);
				currentCursor = favoritesDbAdapter2.fetchAllFavorites(FavoriteType.CURRENT_STATION);
				sunmoonCursor = favoritesDbAdapter2.fetchAllFavorites(FavoriteType.SUNMOON_STATION);
				minutecastCursor = favoritesDbAdapter2.fetchAllFavorites(FavoriteType.MINUTECAST);
			}
		} else {
			// Later calls re-run the existing queries instead of opening new cursors, so this
			// activity keeps owning the same six cursors until onDestroy.
			forecastCursor.requery();
			stationCursor.requery();
			tideCursor.requery();
			currentCursor.requery();
			sunmoonCursor.requery();
			minutecastCursor.requery();
		}
		// The adapter is replaced rather than updated. Sections are added in a fixed order, each
		// backed by the cursor for one favourite type.
		adapter = new SeparatedListAdapter(this);
		adapter.addSection(getString(R.string.favorite_header_forecast), createFavoritesAdapter(forecastCursor));
		adapter.addSection(getString(R.string.favorite_header_station), createFavoritesAdapter(stationCursor));
		adapter.addSection(getString(R.string.favorite_header_tide), createFavoritesAdapter(tideCursor));
		adapter.addSection(getString(R.string.favorite_header_current), createFavoritesAdapter(currentCursor));
		adapter.addSection(getString(R.string.favorite_header_sunmoon), createFavoritesAdapter(sunmoonCursor));
		adapter.addSection(getString(R.string.favorite_header_minutecast), createFavoritesAdapter(minutecastCursor));
		
		setListAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cursors are closed before the database adapter they were read from.
		forecastCursor.close();
		stationCursor.close();
		tideCursor.close();
		currentCursor.close();
		sunmoonCursor.close();
		minutecastCursor.close();
		forecastCursor = null;
		stationCursor = null;
		tideCursor = null;
		currentCursor = null;
		sunmoonCursor = null;
		minutecastCursor = null;
		
        if (Country.get(this) == Country.usa) {
        	favoritesDbAdapter.close();
        } else {
        	favoritesDbAdapter2.close();
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	/**
	 * Each section maps only the "title" column onto favorite_text in the favorite_item layout.
	 * The cursor must also carry an _id column, which SimpleCursorAdapter requires.
	 */
	private FavoritesAdapter createFavoritesAdapter(Cursor c) {
		String[] from = new String[]{"title"};
		int[] to = new int[]{R.id.favorite_text};
		return new FavoritesAdapter(this, R.layout.favorite_item, c, from, to);
	}
	
	class FavoritesAdapter extends SimpleCursorAdapter {

		public FavoritesAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// CursorAdapter.getItem returns the shared cursor moved to the tapped row, so the reads
		// below come from that row. Items that are not a Cursor are ignored.
		Object clickedObject = adapter.getItem(position);

		if (clickedObject != null &&  clickedObject instanceof Cursor) {
	    	Cursor cursor = (Cursor)clickedObject;
	    	// Column positions are fixed: 1 is the location id, 2 the data type, 3 the favourite
	    	// type code and 5 the country code. Column 0 is the row id used for deletion.
	    	String location = cursor.getString(1);
	    	String dataType = cursor.getString(2);
	    	int favType = cursor.getInt(3);
	    	String cc = cursor.getString(5);
	    	
	    	Class actclass = null;
	    	// Maps the stored type code to the detail activity for that type.
	    	if (favType == FavoriteType.FORECAST.getCode()) {
	    		actclass = ForecastOverlayDataActivity.class;
	    	} else if (favType == FavoriteType.LIVE_STATION.getCode()){
	    		actclass = StationOverlayDataActivity.class;
	    	} else if (favType == FavoriteType.TIDE_STATION.getCode()){
	    		actclass = TideOverlayDataActivity.class;
	    	} else if (favType == FavoriteType.CURRENT_STATION.getCode()) {
	    		actclass = CurrentOverlayDataActivity.class;
	    	} else if (favType == FavoriteType.SUNMOON_STATION.getCode()) {
	    		actclass = SunmoonOverlayDataActivity.class;
	    	} else if (favType == FavoriteType.MINUTECAST.getCode()) {
	    		actclass = MinuteCastOverlayDataActivity.class;
	    	}
	    	
	    	Intent intent = new Intent(this, actclass);
	        intent.putExtra("id", location);
	        intent.putExtra("type", dataType);
	        intent.putExtra("country", cc);
	        startActivity(intent);
	    }
	}
	
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		super.onCreateContextMenu(menu, v, menuInfo); 
		menu.setHeaderIcon(R.drawable.icon);
		menu.setHeaderTitle(R.string.menu_header_favorites);
		// Menu.FIRST + 6 is the id matched in onContextItemSelected, and removal is the only item
		// offered.
		menu.add(0, Menu.FIRST + 6, Menu.NONE, R.string.menu_remove_favorite); 
	} 
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean rv = false;
        switch (item.getItemId()) {
	    	case Menu.FIRST + 6:
	        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
	        	// The menu info's id is passed to getItem as a position. Column 0 of the returned
	        	// cursor gives the database row to delete.
	        	Object obj = adapter.getItem((int) info.id);
	        	if (obj != null && obj instanceof Cursor) {
	    	    	Cursor cursor = (Cursor)obj;
	    	    	if (Country.get(this) == Country.usa) {
	    	    		favoritesDbAdapter.deleteFavorite(cursor.getLong(0));
	    	    	} else {
	    	    		favoritesDbAdapter2.deleteFavorite(cursor.getLong(0));
	    	    	}
	    	    	// Requeries the cursors and rebuilds the adapter so the removed row
	    	    	// disappears.
	    	    	fillData();
	        	}
	        	// Returns true for this item even when nothing was deleted, so the event is
	        	// consumed.
	        	rv = true;
	        	break;
	    	default:
	    		rv = super.onContextItemSelected(item);
        }
    	return rv;
    }
}
