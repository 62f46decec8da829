/*
 * Robolectric tests for DetailActivity against the BookServer stub. They cover showing a book with
 * its author and suggestions, downloading, unzipping and deleting the book file, the handling of a
 * failed download and of no network, zip entries that would escape the databases folder, and the
 * favourite heart. Each test first runs StartActivity once. The helper open then builds
 * DetailActivity for a book id, and until polls while background work runs.
 */
package app.obbefen.maktab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.App;
import app.obbefen.maktab.AppStart;
import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter_Fav;
import app.obbefen.maktab.db.Sh_Flower;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.BookServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /** The book server on 443, once per JVM: a second start finds the port taken. */
    @BeforeClass
    public static void server() throws Exception {
        // The empty catch lets later test classes in the same JVM use the server already
        // listening.
        try {
            BookServer.start(BookServer.ROOT, BookServer.KEY_STORE);
        } catch (BindException running) {
        }
    }

    @Before
    public void data() throws Exception {
        // The data directory is linked and StartActivity run once per test. Its next intent is
        // drained with App.next, so later App.next calls see only intents the test caused.
        AppStart.linkDataDir();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, App.launcher()).setup().get();
        AppStart.settle();
        App.next(start);
    }

    /** DetailActivity as a book row opens it, its posted author part loaded. */
    private static DetailActivity open(int id) {
        // The book id travels in the "flower_name" extra.
        Intent row = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("flower_name", id);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, row).setup().get();
        // 100 ms of main-looper time runs the work the activity posted during setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return detail;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of 100 ms looper time plus 50 ms real sleep, about 10 s of wall
        // time, for work on other threads. It returns quietly on time-out, so the assertion after
        // it reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static String text(Activity activity, int id) {
        // Idles the main looper first, so a pending text update such as a snackbar lands before
        // the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, int list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so asking
        // for such a row throws NullPointerException.
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the favourites tab lists. */
    private static List<Sh_Flower> favourites() {
        // The helper is closed on every call, so no connection stays open between reads.
        DBAdapter_Fav fav = new DBAdapter_Fav(RuntimeEnvironment.getApplication()).open();
        List<Sh_Flower> books = fav.loadAll();
        fav.dbHelper.close();
        return books;
    }

    private static File databases(String name) {
        // The download and the unzip put their files in the databases folder of the app's data
        // directory.
        return new File(RuntimeEnvironment.getApplication().getDataDir(), "databases/" + name);
    }

    @Test
    public void detailsShowTheBookItsAuthorAndSuggestions() throws Exception {
        DetailActivity detail = open(2);
        assertEquals("The Muqaddimah", text(detail, R.id.text1));
        assertEquals("The Muqaddimah", text(detail, R.id.tvtoolbar));
        assertTrue(text(detail, R.id.text2).startsWith("The introduction to the universal history"));
        // Opening a book stores its id as "bookmark", which the main menu's resume button opens.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("obbefen_prefs", 0).getInt("bookmark", 0));
        assertEquals(View.GONE, detail.findViewById(R.id.card_ad).getVisibility());
        ImageView cover = detail.findViewById(R.id.avatars);
        // The cover starts as the bg placeholder and changes once the image loads, so the test
        // waits for that change.
        until(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.bg);
        assertNotEquals(R.drawable.bg, shadowOf(cover.getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.card_detail).performClick();
        // The detail card opens a dialog, which is searched through its decor view with the View
        // overload of text.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textcc3).startsWith("The introduction was finished"));
        assertEquals("Ibn Khaldun", text(detail, R.id.textauthor));
        detail.findViewById(R.id.card_author).performClick();
        View bio = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Ibn Khaldun", text(bio, R.id.textcc2));
        assertTrue(text(bio, R.id.textcc3).startsWith("Historian and judge born in Tunis.\nHis study"));
        assertEquals(8, ((RecyclerView) detail.findViewById(R.id.recyclerview_text_suggest)).getAdapter().getItemCount());

        detail.findViewById(R.id.sharebtn).performClick();
        // Share goes through a chooser, so the shared text sits in the wrapped EXTRA_INTENT.
        Intent share = App.next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("The Muqaddimah\n\nhttps://play.google.com/store/apps/details?id="));

        // Tapping the second author row opens book 3 and finishes this screen, so detail screens
        // replace one another instead of stacking.
        row(detail, R.id.recyclerview_author, 1).findViewById(R.id.card_click).performClick();
        Intent other = App.next(detail);
        assertEquals(DetailActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(3, other.getIntExtra("flower_name", 0));
        assertTrue(detail.isFinishing());
        DetailActivity back = open(3);
        back.findViewById(R.id.backbtn).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void cardsWithNothingToShowAreHidden() {
        assertEquals(View.GONE, open(3).findViewById(R.id.text3).getVisibility());
        DetailActivity noAuthor = open(7);
        assertEquals(View.GONE, noAuthor.findViewById(R.id.card_author_all).getVisibility());
    }

    @Test
    public void readDownloadsUnzipsAndOpensTheBookThenDeleteRemovesIt() throws Exception {
        DetailActivity detail = open(2);
        // Before any download the delete button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.deletebtn).getVisibility());
        detail.findViewById(R.id.Readbtn).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading the book", shadowOf(progress).getTitle());
        // The read intent comes only after the download and the unzip, so its appearance marks
        // both as done.
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The size is shown in KB with two decimals, for example "File size: 2.34 KB".
        assertTrue(shadowOf(progress).getMessage().toString().matches("File size: 2\\.\\d\\d KB"));
        Intent read = App.next(detail);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("The Muqaddimah", read.getStringExtra("book_name"));
        assertEquals("2.sqlite", read.getStringExtra("book_file"));
        assertEquals(2, read.getIntExtra("book_id", 0));
        assertTrue(databases("2.sqlite").length() > 0);
        // Once unzipped, the sqlite file stays and the zip is removed.
        assertFalse(databases("2.zip").exists());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.deletebtn).getVisibility());

        // A fresh screen finds the file already present, so Read opens it with no progress dialog.
        DetailActivity again = open(2);
        ShadowDialog.reset();
        again.findViewById(R.id.Readbtn).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("2.sqlite", App.next(again).getStringExtra("book_file"));
        again.findViewById(R.id.deletebtn).performClick();
        assertFalse(databases("2.sqlite").exists());
        assertEquals(View.GONE, again.findViewById(R.id.deletebtn).getVisibility());

        // Cancel in the progress dialog lets the wake lock go.
        again.findViewById(R.id.Readbtn).performClick();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The release can happen after the click returns, so the test polls for it.
        until(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aBookTheServerLacksLeavesNoFileAndNoNetworkGivesTheSnackbar() throws Exception {
        // Book 3 is missing on the server: only a toast appears, no zip or sqlite file is left
        // behind, and no activity starts.
        DetailActivity detail = open(3);
        detail.findViewById(R.id.Readbtn).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(databases("3.zip").exists());
        assertFalse(databases("3.sqlite").exists());
        assertNull(App.next(detail));

        ShadowDialog.reset();
        // With no active network, Read shows only a snackbar and never opens the progress dialog.
        shadowOf(detail.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        detail.findViewById(R.id.Readbtn).performClick();
        assertEquals("No internet connection", text(detail, com.google.android.material.R.id.snackbar_text));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unzippingSkipsAnEntryThatWouldLandOutsideTheDatabasesFolder() throws Exception {
        DetailActivity detail = open(4);
        // The zip is written by hand, with a path-traversal entry placed before the real one.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(databases("4.zip")))) {
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write(1);
            zip.putNextEntry(new ZipEntry("4.sqlite"));
            zip.write(2);
        }
        // Decompress is run directly on the zip and the databases folder, given with a trailing
        // "/".
        detail.new Decompress(databases("4.zip").getPath(), databases("").getPath() + "/", detail).execute();
        until(() -> !databases("4.zip").exists());
        assertTrue(databases("4.sqlite").exists());
        // escaped.txt would land in the data directory, which is the parent of databases.
        assertFalse(new File(databases("").getParentFile(), "escaped.txt").exists());
    }

    @Test
    public void theHeartAddsAndRemovesTheFavouriteAsStored() throws Exception {
        DetailActivity detail = open(5);
        ImageView heart = detail.findViewById(R.id.likebtn);
        heart.performClick();
        assertEquals("Add to Favorite List", text(detail, com.google.android.material.R.id.snackbar_text));
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("Treatise on Algebra", favourites().get(0).title);

        // A new screen reads the stored favourite, so the heart starts filled.
        DetailActivity again = open(5);
        heart = again.findViewById(R.id.likebtn);
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals("Remove from Favorite List", text(again, com.google.android.material.R.id.snackbar_text));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(favourites().isEmpty());
    }

    /**
     * The View overload, used for dialogs, reads the text without idling the looper.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
