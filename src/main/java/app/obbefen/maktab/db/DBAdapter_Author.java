/*
 * Reads author rows from the "authors" table of main.db and packs them into Sh_Flower objects,
 * reusing that class's book-oriented fields. The constructor builds a DatabaseHelper. open() must
 * run before loadAll, because the query uses the database field, which is null until then. loadAll
 * hands the column-to-field mapping to readCursor and closes the cursor afterward.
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

public class DBAdapter_Author {
	public String[] columnNames = { "id", "name", "information",
			"birthhigriyear", "deathhigriyear" };
	public DatabaseHelper dbHelper;
	public SQLiteDatabase database;
	public final Context context;

	public DBAdapter_Author(Context ctx) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context);
	}

	public List<Sh_Flower> loadAll() {
		// There is no selection, order or limit, so every author row comes back in whatever order
		// SQLite returns.
		Cursor c = database.query("authors", columnNames, null, null,
				null, null, null);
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
				db.execSQL("CREATE TABLE \"authors\" (\"name\" TEXT, \"information\" TEXT, \"more\" TEXT, \"birthhigriyear\" INTEGER, \"pay\" INTEGER, \"deathhigriyear\" INTEGER, \"id\" INTEGER PRIMARY KEY  NOT NULL )");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("obbefen.app", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS authors");
			onCreate(db);
		}
	}

	public DBAdapter_Author open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public final List<Sh_Flower> readCursor(Cursor c) {
		List<Sh_Flower> r = new ArrayList<Sh_Flower>();
		if (c.getCount() > 0)
			while (c.moveToNext()) {
				Sh_Flower f = new Sh_Flower();
				// name goes to title and information goes to content. The two year columns land in
				// the int fields fav and pay, so callers must read them from there.
				f.id = c.getInt(c.getColumnIndex("id"));
				f.title = c.getString(c.getColumnIndex("name"));
				f.content = c.getString(c.getColumnIndex("information"));
				f.fav = c.getInt(c.getColumnIndex("birthhigriyear"));
				f.pay = c.getInt(c.getColumnIndex("deathhigriyear"));
				r.add(f);
			}
		return r;
	}
}
