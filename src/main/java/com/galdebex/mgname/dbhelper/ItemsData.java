/*
 * Stores issue records as rows of one all-TEXT SQLite table in magazines.db, with a column for
 * each Magazine field. Call open before any data method, since each one uses the db field that
 * open sets; close releases it. InsertData writes a row from eleven strings in COLUMNS order, and
 * getMagazineList reads the rows back as Magazine objects. The other methods check for an id, test
 * whether the table is empty, or empty it.
 */
package com.galdebex.mgname.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdebex.mgname.entity.Magazine;

import java.util.ArrayList;
import java.util.List;

/**
 * The issues of the magazine as the store last listed them, kept in SQLite.
 */
public class ItemsData {
	private static final String DATABASE_NAME = "magazines.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * COLUMNS drives both CREATE TABLE and InsertData, so its order must match InsertData's
	 * parameters and the cursor indexes in getMagazineList.
	 */
	private static final String TABLE = "items";
	private static final String[] COLUMNS = { "id", "product_id", "name", "sub_title",
			"thumb_portrait_small", "thumb_portrait_large", "thumb_landscape_small",
			"thumb_landscape_large", "price", "date", "version_date" };

	private final DbHelper helper;
	private SQLiteDatabase db;

	public ItemsData(Context context) {
		helper = new DbHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * values[i] goes into COLUMNS[i], so swapped arguments land in each other's columns. Nothing
	 * enforces a unique id, so inserting the same id again adds a second row.
	 */
	public void InsertData(String id, String product_id, String name, String sub_title,
			String thumb_portrait_small, String thumb_portrait_large, String thumb_landscape_small,
			String thumb_landscape_large, String price, String date, String version_date) {
		String[] values = { id, product_id, name, sub_title, thumb_portrait_small, thumb_portrait_large,
				thumb_landscape_small, thumb_landscape_large, price, date, version_date };
		ContentValues row = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			row.put(COLUMNS[i], values[i]);
		}
		db.insert(TABLE, null, row);
	}

	public boolean isExistID(String id) {
		Cursor cursor = db.query(TABLE, new String[] { "id" }, "id = ?", new String[] { id }, null, null, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/** the issues in the order they were stored */
	public List<Magazine> getMagazineList() {
		List<Magazine> list = new ArrayList<Magazine>();
		// rowid grows with each insert, so the list comes back in insertion order.
		Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			Magazine magazine = new Magazine();
			magazine.id = cursor.getString(0);
			magazine.product_id = cursor.getString(1);
			magazine.name = cursor.getString(2);
			magazine.sub_title = cursor.getString(3);
			magazine.thumb_portrait_small = cursor.getString(4);
			magazine.thumb_portrait_large = cursor.getString(5);
			magazine.thumb_landscape_small = cursor.getString(6);
			magazine.thumb_landscape_large = cursor.getString(7);
			magazine.price = cursor.getString(8);
			magazine.date = cursor.getString(9);
			magazine.version_date = cursor.getString(10);
			list.add(magazine);
		}
		cursor.close();
		return list;
	}

	public void deleteDbTable() {
		db.delete(TABLE, null, null);
	}

	public boolean isDbEmpty() {
		// COUNT(*) always yields exactly one row, so moveToFirst cannot come up empty here.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		cursor.moveToFirst();
		boolean empty = cursor.getInt(0) == 0;
		cursor.close();
		return empty;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (");
			for (int i = 0; i < COLUMNS.length; i++) {
				// The loop gives CREATE TABLE items (id TEXT, product_id TEXT, ..., version_date
				// TEXT).
				sql.append(i == 0 ? "" : ", ").append(COLUMNS[i]).append(" TEXT");
			}
			db.execSQL(sql.append(")").toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
