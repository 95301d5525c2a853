/*
 * Tests the two favorites adapters on a Robolectric SQLite file named "data": creating, fetching
 * and deleting rows, and opening files left at older schema versions. A favorite is keyed by data
 * id, data type and type code. The fetch checks read columns by position: 0 is the row id, 1 the
 * data id, 2 the data type, 4 the title and 5 the country.
 */
package com.renbevo.android.marineweather.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbevo.android.marineweather.data.FavoriteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesDBAdapterTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final int tide = FavoriteType.TIDE_STATION.getCode();

  @Test
  public void version3CreatesFetchesAndDeletes() {
    FavoritesDBAdapter db = new FavoritesDBAdapter(context).open();
    long id = db.createFavorite("8443970", "usa", tide, "Boston", "usa");
    db.createFavorite("thames", "uk", FavoriteType.FORECAST.getCode(), "Thames", "uk");
    Cursor row = db.fetchFavorite("8443970", "usa", tide);
    assertEquals(1, row.getCount());
    // Nothing moves the cursor here, so this relies on fetchFavorite returning it already on its
    // first row.
    assertEquals(id, row.getLong(0));
    assertEquals("Boston", row.getString(4));
    // The data id and data type match, but the type code doesn't, so nothing is found: the type is
    // part of the key.
    assertEquals(0, db.fetchFavorite("8443970", "usa", FavoriteType.FORECAST.getCode()).getCount());
    assertEquals(1, db.fetchAllFavorites(FavoriteType.FORECAST).getCount());
    assertEquals("8443970", db.fetchFavorite(id).getString(1));

    assertTrue(db.deleteFavorite(id));
    // A second delete of the same id finds no row and gives false.
    assertFalse(db.deleteFavorite(id));
    assertEquals(1, db.fetchAllFavorites().getCount());
    db.close();
  }

  @Test
  public void version2CreatesFetchesAndDeletesAndNeedsADataType() {
    FavoritesDBAdapter2 db = new FavoritesDBAdapter2(context).open();
    long id = db.createFavorite("DOVER", "UK_GOV_UKHO_EASYTIDE", tide, "Dover", "uk");
    // The same data id under another data type makes a second, separate row, as the id check below
    // confirms.
    long other = db.createFavorite("DOVER", "UK_AC_POL", tide, "Dover (POL)", "uk");
    Cursor row = db.fetchFavorite("DOVER", "UK_GOV_UKHO_EASYTIDE", tide);
    assertEquals(1, row.getCount());
    assertEquals("UK_GOV_UKHO_EASYTIDE", row.getString(2));
    row = db.fetchFavorite("DOVER", "UK_AC_POL", tide);
    assertEquals(1, row.getCount());
    assertEquals(other, row.getLong(0));
    assertEquals(0, db.fetchFavorite("CALAIS", "uk", tide).getCount());
    // With a null data type this adapter writes nothing, and createFavorite gives -1.
    assertEquals(-1, db.createFavorite("CALAIS", null, tide, "Calais", "uk"));

    assertTrue(db.deleteFavorite(id));
    assertEquals(1, db.fetchAllFavorites().getCount());
    db.close();
  }

  /** Leaves the "data" file at an older version, with its table and one forecast favorite. */
  private void oldDatabase(int version, final String create, final ContentValues row) {
    // The row goes in only from onCreate, so it exists only when the file is first made; onUpgrade
    // is never needed.
    SQLiteOpenHelper old = new SQLiteOpenHelper(context, "data", null, version) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL(create);
        db.insert("favorite", null, row);
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
    // Opening is what creates the file. Closing it lets the adapter under test open the same file.
    old.getWritableDatabase();
    old.close();
  }

  @Test
  public void upgradesKeepRowsAndAddTheMissingColumns() {
    ContentValues values = new ContentValues();
    values.put("data_id", "thames");
    values.put("type", FavoriteType.FORECAST.getCode());
    values.put("title", "Thames");
    for (int version = 1; version <= 2; version++) {
      oldDatabase(version, "create table favorite (_id integer primary key autoincrement, data_id text not null, "
          + "type integer, title text not null);", values);
      FavoritesDBAdapter db = new FavoritesDBAdapter(context).open();
      // The old table had no data type column; the fetch passes null for it and still expects the
      // one row.
      Cursor row = db.fetchFavorite("thames", null, FavoriteType.FORECAST.getCode());
      assertEquals(1, row.getCount());
      assertEquals("Thames", row.getString(4));
      // The upgrade filled both new columns for this row: data type "usa" and country "uk".
      assertEquals("usa", row.getString(2));
      assertEquals("uk", row.getString(5));
      db.close();
      // Deleting the file makes the next pass run onCreate again. A file left at the adapter's
      // newer version would send a version 1 or 2 helper into SQLiteOpenHelper's downgrade path
      // instead, which throws by default.
      context.deleteDatabase("data");
    }

    // FavoritesDBAdapter2's version 1 has data_type but not yet country
    values.put("data_type", "uk");
    // The file is new because the loop's last pass deleted it, so onCreate stores the row with
    // data type "uk".
    oldDatabase(1, "create table favorite (_id integer primary key autoincrement, data_id text not null, "
        + "data_type text not null, type integer, title text not null);", values);
    FavoritesDBAdapter2 db = new FavoritesDBAdapter2(context).open();
    Cursor row = db.fetchFavorite("thames", "uk", FavoriteType.FORECAST.getCode());
    assertEquals(1, row.getCount());
    assertEquals("Thames", row.getString(4));
    assertEquals("uk", row.getString(5));
    db.close();
  }
}
