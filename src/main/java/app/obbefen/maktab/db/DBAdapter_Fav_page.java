/*
 * Records favourite positions inside books in a "page" table of fav.db. Each entry is keyed by a
 * page id plus a start line stored in the fav column. toggleFav adds or removes such an entry,
 * exists checks for one, and updatePage rewrites the text of one. All three need open() to have
 * filled the database field first.
 */
package app.obbefen.maktab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter_Fav_page {
	public String[] columnNames = { "id", "title", "more", "fav" };
	public DatabaseHelper dbHelper;
	public SQLiteDatabase database;
	public final Context context;

	public DBAdapter_Fav_page(Context ctx) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context);
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, "fav.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// No primary key is declared, so several rows may share one id. Each method here
				// therefore matches on id and start line together.
				db.execSQL("CREATE TABLE \"page\" (\"title\" TEXT, \"more\" TEXT, \"fav\" INTEGER, \"id\" INTEGER)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("obbefen.app", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS page");
			onCreate(db);
		}
	}

	public DBAdapter_Fav_page open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		return this;
	}

	// to add or remove page to fav
	public void toggleFav(int pageId, String title, String book, int startLine) {
		Cursor c = database.query("page", columnNames, "id == " + pageId
				+ " AND fav == " + startLine, null, null, null, null);
		// If no row matches, the entry is added. Otherwise every row matching both values is
		// deleted, so calling twice restores the starting state.
		if (c.getCount() <= 0) {
			ContentValues values = new ContentValues();
			values.put("id", pageId);
			values.put("fav", startLine);
			// The book name goes into more, and the start line goes into fav.
			values.put("more", book);
			values.put("title", title);
			database.insert("page", null, values);
		} else {
			database.delete("page", "id == " + pageId + " AND fav == "
					+ startLine, null);
		}
		c.close();
	}

	public boolean exists(int pageId, int startLine) {
		Cursor c = database.query("page", columnNames, "id == " + pageId
				+ " AND fav == " + startLine, null, null, null, null);
		if (c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	public void updatePage(int id, String title, String book, int startLine) {
		ContentValues values = new ContentValues();
		values.put("more", book);
		values.put("title", title);
		// Changes only rows that already exist. With no match, nothing is inserted and the call
		// has no effect.
		database.update("page", values, "id == " + id + " AND fav == "
				+ startLine, null);
	}
}
