/*
 * Reads book rows from the "books" table of main.db into Sh_Flower objects. The constructor builds
 * a DatabaseHelper, but every query goes through the database field, and only open() fills that
 * field. So open() must be called before loadAll, findBySub, searchByTitle or isTitleUnused. Each
 * of these query methods passes its cursor to readCursor for the column-to-field mapping, then
 * closes it.
 */
package app.obbefen.maktab.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	/**
	 * Projection used by every query here. readCursor reads each of these columns by name, so any
	 * column it reads must stay in this list.
	 */
	public String[] columnNames = { "id", "title", "sub", "content", "more",
			"fav", "pay" };
	public DatabaseHelper dbHelper;
	public SQLiteDatabase database;
	public final Context context;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context);
	}

	public List<Sh_Flower> loadAll() {
		// The final argument is an SQL LIMIT, so at most 1500 rows come back.
		Cursor c = database.query("books", columnNames, null, null,
				null, null, null, "1500");
		List<Sh_Flower> r = readCursor(c);
		c.close();
		return r;
	}

	public List<Sh_Flower> findBySub(int sub) {
		// The leading true asks for DISTINCT rows only.
		Cursor c = database.query(true, "books", columnNames, "sub == '"
				+ sub + "'", null, null, null, null, null);
		List<Sh_Flower> r = readCursor(c);
		c.close();
		return r;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, "main.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL("CREATE TABLE \"books\" (\"title\" TEXT, \"content\" TEXT, \"more\" TEXT, \"fav\" INTEGER, \"pay\" INTEGER, \"sub\" INTEGER, \"id\" INTEGER PRIMARY KEY  NOT NULL )");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table discards every stored row before onCreate rebuilds it empty.
			Log.w("obbefen.app", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS books");
			onCreate(db);
		}
	}

	public DBAdapter open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		return this;
	}

	// /////////for search////////////
	public List<Sh_Flower> searchByTitle(String title) throws SQLException {
		// The pattern wraps the text in % wildcards, so any title containing it matches. Results
		// are capped at 400 rows.
		Cursor c = database.query(true, "books", columnNames, "title LIKE ?",
				new String[] { "%" + title + "%" }, null, null, null, "400");
		List<Sh_Flower> r = readCursor(c);
		c.close();
		return r;
	}

	public final List<Sh_Flower> readCursor(Cursor c) {
		List<Sh_Flower> r = new ArrayList<Sh_Flower>();
		// A new cursor sits before its first row, so moveToNext visits each row once. With no rows
		// the list comes back empty.
		if (c.getCount() > 0)
			while (c.moveToNext()) {
				Sh_Flower f = new Sh_Flower();
				f.id = c.getInt(c.getColumnIndex("id"));
				f.title = c.getString(c.getColumnIndex("title"));
				f.content = c.getString(c.getColumnIndex("content"));
				f.more = c.getString(c.getColumnIndex("more"));
				f.fav = c.getInt(c.getColumnIndex("fav"));
				f.pay = c.getInt(c.getColumnIndex("pay"));
				f.subId = c.getInt(c.getColumnIndex("sub"));
				r.add(f);
			}
		return r;
	}

	public boolean isTitleUnused(String title) {
		// Uses the same containment match with a limit of 1. Checking "abc" finds a book titled
		// "xabcx" and returns false, so a title counts as unused only when no stored title
		// contains it.
		Cursor c = database.query(true, "books", columnNames, "title LIKE ?",
				new String[] { "%" + title + "%" }, null, null, null, "1");
		if (c.getCount() != 0) {
			c.close();
			return false;

		} else {
			c.close();
			return true;
		}
	}

}
