/*
 * Opens the same "data" database and "favorite" table as the version 3 adapter, but declares
 * schema version 2. Callers call open, then insert, delete or query through the shared handle,
 * then close. Here data_type is created as a required column with no default, and the helper's
 * upgrade path adds only the country column.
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

/**
 * Copy of FavoritesDBAdapter that opens the database at
 * DATABASE_VERSION = 2.
 */
public class FavoritesDBAdapter2 {

  public static final String KEY_DATA_ID = "data_id";
  public static final String KEY_TYPE = "type";
  public static final String KEY_COUNTRY = "country";
  public static final String KEY_TITLE = "title";
  public static final String KEY_ROWID = "_id";
  public static final String KEY_DATA_TYPE = "data_type";
  /**
   * data_type is text not null, so createFavorite must be given a non-null dataType; %s becomes
   * the Country name as in the upgrade statement.
   */
  private static final String DATABASE_CREATE = "create table favorite (_id integer primary key autoincrement, "
    + KEY_DATA_ID
    + " text not null, "
    + KEY_DATA_TYPE
    + " text not null, type integer, title text not null, country varchar(50) default '%s');";
  private static final String DATABASE_UPDATE_V2 = "alter table favorite add column country varchar(50) default '%s';";
  private final Context context;
  private DatabaseHelper dbHelper;
  private SQLiteDatabase db;
  /**
   * Both adapters use database name "data", so this number is compared against whatever version
   * the file last recorded.
   */
  private static final int DATABASE_VERSION = 2;
  private static final String DATABASE_TABLE = "favorite";
  private static final String DATABASE_NAME = "data";

  public FavoritesDBAdapter2(Context ctx) {
    this.context = ctx;
  }

  public FavoritesDBAdapter2 open() throws SQLException {
    dbHelper = new DatabaseHelper(context);
    // db stays null until this runs, so every other method depends on open having been called.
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

    // Returns the new _id, or -1 when insert fails, for example on a null title or data_type.
    return db.insert(DATABASE_TABLE, null, initialValues);
  }

  public boolean deleteFavorite(long rowId) {
    // True when at least one row was deleted.
    return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
  }

  public Cursor fetchAllFavorites() {
    return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DATA_ID, KEY_DATA_TYPE, KEY_TYPE,
        KEY_TITLE, KEY_COUNTRY}, null, null, null, null, null);
  }
  
  public Cursor fetchAllFavorites(FavoriteType favoriteType) {
    // Filters by FavoriteType code, e.g. MINUTECAST gives type=7.
    return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DATA_ID, KEY_DATA_TYPE, KEY_TYPE,
        KEY_TITLE, KEY_COUNTRY}, KEY_TYPE + "=" + favoriteType.getCode(), null, null, null, null);
  }


  public Cursor fetchFavorite(String dataId, String dataType, int type) throws SQLException {

    // data_id and data_type are bound as arguments and the int type is concatenated. On no match
    // the cursor is empty and moveToFirst returns false.
    Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DATA_ID,
        KEY_DATA_TYPE, KEY_TYPE, KEY_TITLE, KEY_COUNTRY}, KEY_DATA_ID + "=? AND " + KEY_DATA_TYPE
        + "=? AND " + KEY_TYPE + "=" + type, new String[] {String.valueOf(dataId), dataType}, null,
        null, null, null);
    if (mCursor != null) {
      // Positions on the first row so a caller can read a match directly.
      mCursor.moveToFirst();
    }
    return mCursor;

  }

  public Cursor fetchFavorite(long id) throws SQLException {

    // Looks up by _id, which is unique, so at most one row comes back.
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
      // Creates the table with the country default taken from the cached Country value, e.g. 'au'
      // for au.
      db.execSQL(String.format(DATABASE_CREATE, Country.get(context).name()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // The 1 to 2 step adds the country column in place; any other version change calls onCreate
      // on the existing database.
      if (newVersion == 2 && oldVersion == 1) {
        // The new column's default becomes the current Country name, so rows already present read
        // that country.
        db.execSQL(String.format(DATABASE_UPDATE_V2, Country.get(context).name()));
      } else {
        onCreate(db);
      }
    }

  }

}
