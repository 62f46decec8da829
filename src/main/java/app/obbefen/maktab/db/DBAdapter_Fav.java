/*
 * Keeps favourite books in a "books" table inside a separate file, fav.db, with the same columns
 * as the book table in main.db. After open() supplies a database, loadAll returns every stored
 * favourite as Sh_Flower objects, and isFav tells whether a book id is stored. Both methods close
 * their cursors before returning.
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

public class DBAdapter_Fav {
	public String[] columnNames = { "id", "title", "sub", "content", "more",
			"fav", "pay" };
	public DatabaseHelper dbHelper;
	public SQLiteDatabase database;
	public final Context context;

	public DBAdapter_Fav(Context ctx) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context);
	}

	public List<Sh_Flower> loadAll() {
		// There is no limit, so every favourite row is loaded.
		Cursor c = database.query("books", columnNames, null, null, null, null,
				null);
		List<Sh_Flower> r = new ArrayList<Sh_Flower>();
		if (c.getCount() > 0)
			while (c.moveToNext()) {
				Sh_Flower f = new Sh_Flower();
				f.id = c.getInt(c.getColumnIndex("id"));
				f.title = c.getString(c.getColumnIndex("title"));
				// The sub column is read twice: as an int into subId and as a string into
				// subTitle. subTitle therefore holds the number's text, such as "5".
				f.subId = c.getInt(c.getColumnIndex("sub"));
				f.subTitle = c.getString(c.getColumnIndex("sub"));
				f.content = c.getString(c.getColumnIndex("content"));
				f.more = c.getString(c.getColumnIndex("more"));
				f.fav = c.getInt(c.getColumnIndex("fav"));
				f.pay = c.getInt(c.getColumnIndex("pay"));
				r.add(f);
			}
		c.close();
		return r;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, "fav.db", null, 1);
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
			Log.w("obbefen.app", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS books");
			onCreate(db);
		}
	}

	public DBAdapter_Fav open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public boolean isFav(int id) {
		// Queries whole rows just to test presence; a count above zero means the id is a
		// favourite.
		Cursor c = database.query("books", columnNames, "id == " + id, null,
				null, null, null);
		if (c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

}
