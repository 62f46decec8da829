/*
 * Counts rows of the "pagestextsearch_docsize" table in a per-book database file named by the
 * caller. open() must come before either count method, since both query through the database
 * field.
 */
package app.obbefen.maktab.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter_Book_Id {
	public String[] columnNames = { "docid" };

	public DatabaseHelper dbHelper;
	public SQLiteDatabase database;
	public final Context context;
	public static String dbName = "main.db";

	public DBAdapter_Book_Id(Context ctx, String childDBName) {
		this.context = ctx;
		// Assigned before the helper is built, because the helper's constructor reads this static
		// name.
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
				db.execSQL("CREATE TABLE \"pagestextsearch_docsize\" (\"size\" BLOB, \"docid\" INTEGER PRIMARY KEY)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	public DBAdapter_Book_Id open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public int countAll() {
		Cursor c = database.query("pagestextsearch_docsize", columnNames, null,
				null, null, null, null);
		// Every row is fetched just to take the cursor's row count.
		int r = c.getCount();
		c.close();
		return r;
	}

	public int countBeforeDocId(int id) {
		// Counts docids strictly below id. With docids 3, 7 and 9, passing 9 gives 2, which is the
		// zero-based position of 9.
		Cursor c = database.query("pagestextsearch_docsize", columnNames,
				"docid < '" + id + "'", null, null, null, null);
		int r = c.getCount();
		c.close();
		return r;
	}
}
