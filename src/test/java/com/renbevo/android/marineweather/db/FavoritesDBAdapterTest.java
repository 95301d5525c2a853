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
    assertEquals(id, row.getLong(0));
    assertEquals("Boston", row.getString(4));
    assertEquals(0, db.fetchFavorite("8443970", "usa", FavoriteType.FORECAST.getCode()).getCount());
    assertEquals(1, db.fetchAllFavorites(FavoriteType.FORECAST).getCount());
    assertEquals("8443970", db.fetchFavorite(id).getString(1));

    assertTrue(db.deleteFavorite(id));
    assertFalse(db.deleteFavorite(id));
    assertEquals(1, db.fetchAllFavorites().getCount());
    db.close();
  }

  @Test
  public void version2CreatesFetchesAndDeletesAndNeedsADataType() {
    FavoritesDBAdapter2 db = new FavoritesDBAdapter2(context).open();
    long id = db.createFavorite("DOVER", "UK_GOV_UKHO_EASYTIDE", tide, "Dover", "uk");
    Cursor row = db.fetchFavorite("DOVER", "UK_GOV_UKHO_EASYTIDE", tide);
    assertEquals(1, row.getCount());
    assertEquals("UK_GOV_UKHO_EASYTIDE", row.getString(2));
    assertEquals(0, db.fetchFavorite("CALAIS", "uk", tide).getCount());
    assertEquals(-1, db.createFavorite("CALAIS", null, tide, "Calais", "uk"));

    assertTrue(db.deleteFavorite(id));
    assertEquals(0, db.fetchAllFavorites().getCount());
    db.close();
  }

  @Test
  public void upgradeFrom2To3KeepsRowsAndAddsCountryAndDataType() {
    SQLiteOpenHelper version2 = new SQLiteOpenHelper(context, "data", null, 2) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table favorite (_id integer primary key autoincrement, data_id text not null, "
            + "type integer, title text not null);");
        ContentValues values = new ContentValues();
        values.put("data_id", "thames");
        values.put("type", FavoriteType.FORECAST.getCode());
        values.put("title", "Thames");
        db.insert("favorite", null, values);
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
    version2.getWritableDatabase();
    version2.close();

    FavoritesDBAdapter db = new FavoritesDBAdapter(context).open();
    Cursor row = db.fetchFavorite("thames", null, FavoriteType.FORECAST.getCode());
    assertEquals(1, row.getCount());
    assertEquals("Thames", row.getString(4));
    assertEquals("usa", row.getString(2));
    assertEquals("uk", row.getString(5));
    db.close();
  }
}
