/*
 * Wraps the "favorite" table of the SQLite database "data" at schema version 3. open builds the
 * helper and a writable handle, which every insert, delete and query then uses, so open must come
 * before them and close ends both. The nested helper creates the table on first use, or adds the
 * country and data_type columns to an older file, filling the country default from Country.get.
 */
package com.renbevo.android.marineweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.FavoriteType;

public class FavoritesDBAdapter {

  public static final String KEY_DATA_ID = "data_id";
  /**
   * The %s is replaced with a Country name in onCreate, so with the country resource set to uk the
   * column reads country varchar(50) default 'uk'.
   */
  private static final String DATABASE_CREATE = "create table favorite (_id integer primary key autoincrement, "
      + KEY_DATA_ID
      + " text not null, type integer, title text not null, country varchar(50) default '%s', data_type varchar(50) default 'usa');";
  public static final String KEY_TYPE = "type";
  private static final String DATABASE_UPDATE_V3_1 = "alter table favorite add column country varchar(50) default '%s';";
  private static final String DATABASE_UPDATE_V3_2 = "alter table favorite add column data_type varchar(50) default 'usa';";
  public static final String KEY_COUNTRY = "country";
  public static final String KEY_TITLE = "title";
  public static final String KEY_ROWID = "_id";
  public static final String KEY_DATA_TYPE = "data_type";
  private final Context context;
  private DatabaseHelper dbHelper;
  private SQLiteDatabase db;
  private static final int DATABASE_VERSION = 3;
  private static final String DATABASE_TABLE = "favorite";
  private static final String DATABASE_NAME = "data";

  public FavoritesDBAdapter(Context ctx) {
    this.context = ctx;
  }

  public FavoritesDBAdapter open() throws SQLException {
    dbHelper = new DatabaseHelper(context);
    // getWritableDatabase runs onCreate or onUpgrade first when the file is missing or at a lower
    // version.
    db = dbHelper.getWritableDatabase();
    return this;

  }

  public void close() {
    db.close();
    dbHelper.close();
  }

  public long createFavorite(String dataId, String dataType, int type, String title,
      String country) {
    ContentValues initialValues = new ContentValues();
    initialValues.put(KEY_DATA_ID, dataId);
    initialValues.put(KEY_DATA_TYPE, dataType);
    initialValues.put(KEY_TYPE, type);
    initialValues.put(KEY_TITLE, title);
    initialValues.put(KEY_COUNTRY, country);

    // insert returns the new _id, or -1 when the insert fails.
    return db.insert(DATABASE_TABLE, null, initialValues);
  }

  public boolean deleteFavorite(long rowId) {
    // Returns true when at least one row with that _id was removed, false when none matched.
    return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
  }

  public Cursor fetchAllFavorites() {
    return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DATA_ID, KEY_DATA_TYPE, KEY_TYPE,
        KEY_TITLE, KEY_COUNTRY}, null, null, null, null, null);
  }
  
  public Cursor fetchAllFavorites(FavoriteType favoriteType) {
    // Filters on the enum's numeric code, e.g. TIDE_STATION selects rows where type=3.
    return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DATA_ID, KEY_DATA_TYPE, KEY_TYPE,
        KEY_TITLE, KEY_COUNTRY}, KEY_TYPE + "=" + favoriteType.getCode(), null, null, null, null);
  }


  public Cursor fetchFavorite(String dataId, String dataType, int type) throws SQLException {

    // Rows are matched on data_id, bound as an argument, and type, concatenated; dataType is not
    // part of the selection.
    Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DATA_ID,
        KEY_DATA_TYPE, KEY_TYPE, KEY_TITLE, KEY_COUNTRY}, KEY_DATA_ID + "=? AND "
        + KEY_TYPE + "=" + type, new String[] {String.valueOf(dataId)}, null, null, null, null);
    if (mCursor != null) {
      // Moves to the first row so callers can read columns at once; with no match the cursor stays
      // empty and moveToFirst returns false.
      mCursor.moveToFirst();
    }
    return mCursor;

  }

  public Cursor fetchFavorite(long id) throws SQLException {

    // Selects by primary key, so the cursor holds at most one row.
    Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DATA_ID,
        KEY_DATA_TYPE, KEY_TYPE, KEY_TITLE, KEY_COUNTRY}, KEY_ROWID + "=" + id, null, null, null,
        null, null);
    if (mCursor != null) {
      mCursor.moveToFirst();
    }
    return mCursor;

  }

  private static class DatabaseHelper extends SQLiteOpenHelper {

    private Context context = null;    
    
    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(String.format(DATABASE_CREATE, Country.get(context).name()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // A version 1 or 2 database is moved to 3 in place; any other version change calls onCreate
      // on the existing database.
      if (newVersion == 3 && oldVersion < 3) {
        db.execSQL(String.format(DATABASE_UPDATE_V3_1, Country.get(context).name()));
        db.execSQL(DATABASE_UPDATE_V3_2);
      } else {
        onCreate(db);
      }
    }

  }

}
