/*
 * Sets up an SQLiteOpenHelper for a database file whose name the caller passes in. The helper
 * creates a "titles" table only when that file is new.
 */
package app.obbefen.maktab.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter_Book_Category {
	public String[] columnNames = { "id", "title", "parentid", "pageid" };
	public DatabaseHelper dbHelper;
	public SQLiteDatabase database;
	public final Context context;
	public static String dbName = "main.db";

	public DBAdapter_Book_Category(Context ctx, String childDBName) {
		this.context = ctx;
		// The helper constructor reads the static dbName, so it must be assigned before the helper
		// is built. Because the field is static, the latest value applies to every helper built
		// afterward.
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
				db.execSQL("CREATE TABLE \"titles\" (\"title\" TEXT, \"parentid\" INTEGER  NOT NULL, \"pageid\" INTEGER  NOT NULL, \"id\" INTEGER PRIMARY KEY  NOT NULL )");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

}
