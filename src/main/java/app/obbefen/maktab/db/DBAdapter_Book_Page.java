/*
 * Searches the "pages" table of a per-book database file, named by the caller, for page text
 * containing a key, and returns results thirty at a time. The constructor stores the file name in
 * a static field before building the helper. open() must run before searchPage uses the database
 * field.
 */
package app.obbefen.maktab.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter_Book_Page {
	public String[] columnNames = { "id", "page", "partnumber", "pagenumber" };

	public DatabaseHelper dbHelper;
	public SQLiteDatabase database;
	public final Context context;
	public static String dbName = "main.db";

	public DBAdapter_Book_Page(Context ctx, String childDBName) {
		this.context = ctx;
		dbName = childDBName;
		dbHelper = new DatabaseHelper(context);
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, dbName, null, 20);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL("CREATE TABLE \"pages\" (\"page\" TEXT, \"partnumber\" INTEGER  NOT NULL, \"pagenumber\" INTEGER  NOT NULL, \"id\" INTEGER PRIMARY KEY  NOT NULL )");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	public DBAdapter_Book_Page open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		return this;
	}

	// ///////////////////for search/////////////////
	public List<Sh_Flower> searchPage(String key, int index)
			throws SQLException {
		// The limit string means "offset , count". Index 2 gives "60 , 30", so matches 61 to 90
		// come back; index 0 gives the first thirty.
		Cursor c = database.query(true, "pages", columnNames, "page LIKE ?",
				new String[] { "%" + key + "%" }, null, null, null,
				(index * 30) + " , 30");
		List<Sh_Flower> r = new ArrayList<Sh_Flower>();
		if (c.getCount() > 0)
			while (c.moveToNext()) {

				Sh_Flower f = new Sh_Flower();
				// The page text goes into title, partnumber into fav and pagenumber into pay.
				f.id = c.getInt(c.getColumnIndex("id"));
				f.title = c.getString(c.getColumnIndex("page"));
				f.fav = c.getInt(c.getColumnIndex("partnumber"));
				f.pay = c.getInt(c.getColumnIndex("pagenumber"));
				r.add(f);
			}
		c.close();
		return r;
	}
}
