/*
 * Loads category rows from the "categories" table of main.db into Sh_Flower objects, sorted by
 * title. The helper is built in the constructor, and open() must be called first so loadAll has a
 * database to query. loadAll passes its cursor to readCursor and closes it.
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

public class DBAdapter_Category {
	public String[] columnNames = { "id", "title", "parentid", "catorder" };
	public DatabaseHelper dbHelper;
	public SQLiteDatabase database;
	public final Context context;

	public DBAdapter_Category(Context ctx) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context);
	}

	public List<Sh_Flower> loadAll() {
		Cursor c = database.query("categories", columnNames, null, null,
				null, null, "title");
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
				db.execSQL("CREATE TABLE \"categories\" (\"title\" TEXT, \"parentid\" INTEGER  NOT NULL, \"catorder\" INTEGER  NOT NULL, \"id\" INTEGER PRIMARY KEY  NOT NULL )");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("obbefen.app", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// Upgrading drops the table, losing its rows, and then rebuilds it empty.
			db.execSQL("DROP TABLE IF EXISTS categories");
			onCreate(db);
		}
	}

	public DBAdapter_Category open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public final List<Sh_Flower> readCursor(Cursor c) {
		List<Sh_Flower> r = new ArrayList<Sh_Flower>();
		if (c.getCount() > 0)
			while (c.moveToNext()) {
				Sh_Flower f = new Sh_Flower();
				f.id = c.getInt(c.getColumnIndex("id"));
				f.title = c.getString(c.getColumnIndex("title"));
				// parentid is kept in fav and catorder in pay, so code building a category tree
				// reads the parent link from fav.
				f.fav = c.getInt(c.getColumnIndex("parentid"));
				f.pay = c.getInt(c.getColumnIndex("catorder"));
				r.add(f);
			}
		return r;
	}
}
