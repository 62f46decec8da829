/*
 * Checks StartActivity, the launcher screen. On first launch it shows a "Loading ..." progress
 * dialog, fills main.db from bundled data while leaving fav.db empty, then starts MainActivity and
 * finishes. A second launch shows no dialog and still goes to MainActivity. A non-empty link extra
 * sends ACTION_VIEW for that URI and finishes without the dialog, while an empty link starts
 * normally.
 */
package app.obbefen.maktab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.obbefen.maktab.App;
import app.obbefen.maktab.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void link() throws Exception {
        // Every test starts with the data directory linked, before any activity is built.
        AppStart.linkDataDir();
    }

    /**
     * Opens the database file read-only and counts a table's rows; try-with-resources closes it so
     * the app's own handle is not left competing.
     */
    private static long count(String db, String table) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(db);
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return android.database.DatabaseUtils.queryNumEntries(database, table);
        }
    }

    @Test
    public void firstLaunchCopiesTheBundledFilesThenLaterLaunchesOpenMainAtOnce() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, App.launcher()).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertEquals("Loading ...", ((ShadowProgressDialog) org.robolectric.shadow.api.Shadow.extract(loading)).getMessage());
        AppStart.settle();
        // The counts are lower bounds, so extra bundled rows do not break the test.
        assertTrue(count("main.db", "books") >= 6);
        assertTrue(count("main.db", "categories") >= 3);
        assertEquals(0, count("fav.db", "books"));
        Intent main = App.next(start);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Clears the dialog record so the null check below refers to the second launch only.
        ShadowDialog.reset();
        StartActivity again = Robolectric.buildActivity(StartActivity.class, App.launcher()).setup().get();
        // No dialog on the second launch shows the copy is skipped once it has been done.
        assertNull(ShadowDialog.getLatestDialog());
        AppStart.settle();
        assertEquals(MainActivity.class.getName(), App.next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aLinkExtraOpensTheLinkAndAnEmptyOneStartsNormally() throws Exception {
        Intent withLink = App.launcher().putExtra("link", "https://reader.example/news");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, withLink).setup().get();
        Intent view = App.next(start);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://reader.example/news"), view.getData());
        assertTrue(start.isFinishing());
        // The link path neither opens the loading dialog nor needs settling before the ACTION_VIEW
        // intent appears.
        assertNull(ShadowDialog.getLatestDialog());

        StartActivity plain = Robolectric.buildActivity(StartActivity.class, App.launcher().putExtra("link", "")).setup().get();
        // An empty link falls through to the normal start, so the activity is still running until
        // settle lets it copy the data and move on.
        assertFalse(plain.isFinishing());
        AppStart.settle();
        assertEquals(MainActivity.class.getName(), App.next(plain).getComponent().getClassName());
        // The bundled data was copied on this path as well.
        assertTrue(count("main.db", "books") >= 6);
    }
}
