/*
 * Exercises the book reader on book 1 as its download leaves it, started with the name, file and
 * id extras. Helpers reach into the pager, its Fragment_Book_Page pages found by their FRG1
 * argument, the HTML each page last loaded into its WebView, and the bottom sheets the toolbar
 * buttons open. The tests cover paging and the seek bar, themes, keep-screen-on, mark stripping
 * and text size, then the contents and search sheets, bookmarks with notes, and the database
 * adapters underneath. Pager moves and sheet updates are posted, so most steps idle the main
 * looper before asserting.
 */
package app.obbefen.maktab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.App;
import app.obbefen.maktab.AppStart;
import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter_Book_Id;
import app.obbefen.maktab.db.DBAdapter_Book_Page;
import app.obbefen.maktab.db.DBAdapter_Fav_page;
import app.obbefen.maktab.db.Sh_Flower;
import app.obbefen.maktab.fragment.Fragment_Book_Page;
import app.obbefen.maktab.lib.ArabicUtilities;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    /**
     * The Unicode run U+064B to U+0652 plus U+0670, the Arabic vowel marks. Page HTML containing
     * none of these counts as stripped.
     */
    private static final String MARKS = "[\u064B-\u0652\u0670]";
    private ReadActivity read;

    /** Book 1 as its download leaves it (1.sqlite in the databases folder), opened as DetailActivity opens it. */
    @Before
    public void open() throws Exception {
        App.launchMain();
        // Only the first zip entry is read. Its entry name becomes the file name and is written
        // beside main.db, where the reader opens it by the book_file extra.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("stubs/server/www/file/maktab/db/1.zip"))) {
            ZipEntry entry = zip.getNextEntry();
            // Files.copy without options throws if the target exists, so each test relies on
            // starting with no copy of the book in the databases folder.
            Files.copy(zip, new File(RuntimeEnvironment.getApplication().getDatabasePath("main.db").getParent(), entry.getName()).toPath());
        }
        read = start();
    }

    private static ReadActivity start() throws Exception {
        // Static so a test can start a second reader on the same book and check that it reopens at
        // the page last viewed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra("book_name", "The Diwan of al-Mutanabbi").putExtra("book_file", "1.sqlite").putExtra("book_id", 1);
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the pager without the smooth scroll, which Robolectric may not finish. */
    private void go(int position) {
        read.mPager.setCurrentItem(position, false);
        // Idling lets the pager attach the page fragment and update the page label before the
        // caller reads them.
        idle();
    }

    private Fragment_Book_Page page(int position) {
        Fragment_Book_Page found = null;
        // Keeps the last attached fragment whose FRG1 matches. It returns null if the pager has
        // not created that page, so callers move to a page before reading it.
        for (Fragment f : read.getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("FRG1") == position) found = (Fragment_Book_Page) f;
        return found;
    }

    private String html(int position) {
        // The data string last given to loadDataWithBaseURL, which is the page HTML after the
        // current theme, marks and search settings were applied.
        return shadowOf(page(position).webView).getLastLoadDataWithBaseURL().data;
    }

    private static String text(Object in, int id) {
        // Dispatches on the container so one helper serves dialogs, row views and the activity;
        // anything else is cast to ReadActivity.
        View view = in instanceof Dialog ? ((Dialog) in).findViewById(id)
                : in instanceof View ? ((View) in).findViewById(id) : ((ReadActivity) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static int bg(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Taps a toolbar button and returns the sheet it opens. */
    private Dialog sheet(int button) {
        read.findViewById(button).performClick();
        idle();
        // Keeps the last BottomSheetDialog among all dialogs shown so far, so after repeated taps
        // the newest sheet is returned; null if no sheet was ever shown.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof BottomSheetDialog) found = dialog;
        return found;
    }

    private static View row(Dialog dialog, int position) {
        // Idles first so the list has bound its rows. An unbound position yields a null holder and
        // fails on itemView.
        idle();
        RecyclerView list = dialog.findViewById(R.id.recylcerViewz);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pagesFollowThePagerAndTheSettingsRestyleThem() throws Exception {
        assertEquals("The Diwan of al-Mutanabbi", text(read, R.id.txttoolbar));
        // The pager is 0-based and the label is 1-based "current/count": item 0 shows 1/45, and
        // item 5 shows 6/45.
        assertEquals(45, read.mPager.getAdapter().getCount());
        assertEquals("1/45", text(read, R.id.textpage));
        assertTrue(html(0).contains("body {color:#000000;}") && html(0).contains("<h3>الفصل 1</h3>"));
        go(5);
        assertTrue(html(5).contains("<h3>الفصل 6</h3>"));
        assertEquals("6/45", text(read, R.id.textpage));
        assertEquals(5, read.seekBarPages.getProgress());
        read.seekBarPages.setProgress(20);
        // onStopTrackingTouch is called by hand, as at the end of a drag; progress 20 then becomes
        // pager item 20.
        shadowOf(read.seekBarPages).getOnSeekBarChangeListener().onStopTrackingTouch(read.seekBarPages);
        assertEquals(20, read.mPager.getCurrentItem());
        go(7);
        // A fresh reader opens at item 7, so the last viewed page is saved and restored when the
        // reader starts.
        assertEquals(7, start().mPager.getCurrentItem());

        int[] themes = {R.id.theme_1, R.id.theme_2, R.id.theme_3, R.id.theme_4};
        int[] backs = {R.color.toolbar1, R.color.toolbar2, R.color.toolbar3, R.color.toolbar4};
        int[] inks = {R.color.textcolor, R.color.txt2, R.color.txt3, R.color.txt4};
        // Themes are applied from 4 down to 1, so every step changes the colours from the previous
        // one, and the loop ends on the first theme.
        for (int t = 3; t >= 0; t--) {
            sheet(R.id.settingab).findViewById(themes[t]).performClick();
            idle();
            assertEquals(color(backs[t]), bg(read.toolbar));
            assertEquals(color(backs[t]), bg(read.mPager));
            assertEquals(color(inks[t]), read.textpage.getCurrentTextColor());
            assertEquals(color(backs[t]), shadowOf(page(7).webView).getBackgroundColor());
            // The ink goes into the page CSS as six upper-case hex digits; the mask drops alpha,
            // so 0xFF1A2B3C would be written as #1A2B3C.
            assertTrue(html(7).contains(String.format("body {color:#%06X;}", color(inks[t]) & 0xFFFFFF)));
        }

        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The screen stays on by default, and btn_noor clears the flag.
        assertTrue((read.getWindow().getAttributes().flags & keepOn) != 0);
        sheet(R.id.settingab).findViewById(R.id.btn_noor).performClick();
        assertEquals(0, read.getWindow().getAttributes().flags & keepOn);

        assertTrue(html(7).matches("(?s).*" + MARKS + ".*"));
        // btn_tashkil makes the page re-render with no MARKS character left, while its heading
        // text is kept.
        sheet(R.id.settingab).findViewById(R.id.btn_tashkil).performClick();
        idle();
        assertFalse(html(7).matches("(?s).*" + MARKS + ".*"));
        assertTrue(html(7).contains("<h3>الفصل 8</h3>"));

        SeekBar size = sheet(R.id.fabz).findViewById(R.id.seekbar_txt_size);
        // Progress 15 is saved and applied as font size 30, twice the bar value.
        size.setProgress(15);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        idle();
        assertEquals(30, read.getSharedPreferences("obbefen_prefs_reading", 0).getInt("size_text", 0));
        assertEquals(30, page(7).webView.getSettings().getDefaultFontSize());

        sheet(R.id.settingab).findViewById(R.id.search).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_srch) != null);
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void contentsJumpAndSearchHighlights() throws Exception {
        Dialog top = sheet(R.id.menuab);
        assertEquals("Contents", text(top, R.id.textcc));
        RecyclerView list = top.findViewById(R.id.recylcerViewz);
        assertEquals(5, list.getAdapter().getItemCount());
        list.scrollBy(0, 1000);
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(first > 0);
        // Row 1 of the top list opens a second sheet for that part, and that sheet's row 1 jumps
        // the pager to item 9.
        row(top, 1).performClick();
        Dialog part = ShadowDialog.getLatestDialog();
        assertEquals("القسم الأول: في المديح", text(part, R.id.textcc));
        row(part, 1).performClick();
        assertEquals(9, read.mPager.getCurrentItem());
        top = sheet(R.id.menuab);
        idle();
        list = top.findViewById(R.id.recylcerViewz);
        // The reopened contents sheet comes back at the earlier scroll position rather than at the
        // top.
        assertEquals(first, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        row(top, 3).performClick();
        assertEquals(43, read.mPager.getCurrentItem());

        Dialog search = sheet(R.id.searchab);
        assertTrue(shown(search, R.id.recylcerViewz_photo));
        ((EditText) search.findViewById(R.id.et_srch)).setText("الفصل");
        search.findViewById(R.id.bt_search).performClick();
        AppStart.settle();
        RecyclerView results = search.findViewById(R.id.recylcerViewz);
        // Results arrive in blocks of 30: the first block shows 30 of the 45 matches, and
        // scrolling to the end loads the last 15.
        assertEquals(30, results.getAdapter().getItemCount());
        results.scrollBy(0, 100000);
        idle();
        assertEquals(45, results.getAdapter().getItemCount());
        row(search, 5).performClick();
        idle();
        assertEquals(5, read.mPager.getCurrentItem());
        assertEquals("6/45", text(read, R.id.textpage));
        // The chosen page receives the query for highlighting, and the sheet is dismissed.
        assertEquals("الفصل", page(5).searchQuery);
        assertFalse(search.isShowing());

        search = sheet(R.id.searchab);
        AppStart.settle();
        // The reopened sheet still holds the earlier first block of 30 results.
        assertEquals(30, ((RecyclerView) search.findViewById(R.id.recylcerViewz)).getAdapter().getItemCount());
        // A new search in the same sheet: only its own next block is loaded at the end.
        ((EditText) search.findViewById(R.id.et_srch)).setText("الفصل");
        search.findViewById(R.id.bt_search).performClick();
        AppStart.settle();
        results = search.findViewById(R.id.recylcerViewz);
        results.scrollBy(0, 100000);
        idle();
        // 30 + 15 = 45, so any block carried over from the earlier search would push the count
        // past 45.
        assertEquals(45, results.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.et_srch)).setText("xyz");
        search.findViewById(R.id.bt_search).performClick();
        AppStart.settle();
        // A query with no matches swaps the list for the empty picture.
        assertTrue(shown(search, R.id.recylcerViewz_photo));
        assertFalse(shown(search, R.id.recylcerViewz));
        // After a search with nothing found, the next search's blocks still load at the end.
        ((EditText) search.findViewById(R.id.et_srch)).setText("الفصل");
        search.findViewById(R.id.bt_search).performClick();
        AppStart.settle();
        results.scrollBy(0, 100000);
        idle();
        assertEquals(45, results.getAdapter().getItemCount());

        // The first back press only clears the page highlight and keeps the reader open; the
        // second back press finishes it.
        read.onBackPressed();
        idle();
        assertFalse(read.isFinishing());
        assertEquals("", page(5).searchQuery);
        read.onBackPressed();
        assertTrue(read.isFinishing());
    }

    private void note(String title) {
        // Fills the latest note dialog, with the given title in the first field and "patience" in
        // the second, then confirms it.
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.et_note_1)).setText(title);
        ((EditText) note.findViewById(R.id.et_note_2)).setText("patience");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int icon() {
        // The resource of the toolbar bookmark icon: filled when the current page is bookmarked,
        // the border form when it is not.
        return shadowOf(((ImageView) read.findViewById(R.id.bookmarkab)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bookmarksAddNoteEditDeleteAndList() throws Exception {
        Dialog sheet = sheet(R.id.bookmarkab);
        // An unmarked page opens a sheet that shows recylcerViewz_photo and bookmark_2 but hides
        // bookmark_3.
        assertTrue(shown(sheet, R.id.recylcerViewz_photo) && shown(sheet, R.id.bookmark_2));
        assertFalse(shown(sheet, R.id.bookmark_3));
        // bookmark_1 marks the page without a note, shows a toast and fills the icon.
        sheet.findViewById(R.id.bookmark_1).performClick();
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_bookmark_black_24dp, icon());

        sheet = sheet(R.id.bookmarkab);
        assertTrue(shown(sheet, R.id.bookmark_4));
        assertFalse(shown(sheet, R.id.bookmark_card));
        // bookmark_4 adds a note to the marked page. The sheet then shows the note title, and
        // bookmark_5 reopens the note dialog with the old title filled in.
        sheet.findViewById(R.id.bookmark_4).performClick();
        note("Opening");
        sheet = ShadowDialog.getLatestDialog();
        assertEquals("Opening", text(sheet, R.id.note_1));
        assertFalse(shown(sheet, R.id.bookmark_3));
        sheet.findViewById(R.id.bookmark_5).performClick();
        assertEquals("Opening", text(ShadowDialog.getLatestDialog(), R.id.et_note_1));
        note("Preface");
        assertEquals("Preface", text(ShadowDialog.getLatestDialog(), R.id.note_1));

        go(4);
        assertEquals(R.drawable.ic_bookmark_border_black_24dp, icon());
        // Item 4 gets its bookmark and note in one step through bookmark_2.
        sheet(R.id.bookmarkab).findViewById(R.id.bookmark_2).performClick();
        note("Wisdom");
        assertEquals(R.drawable.ic_bookmark_black_24dp, icon());

        sheet = sheet(R.id.bookmarkab);
        // Rows read "title - note" with the 1-based page, so item 0 shows 1 and item 4 shows 5.
        assertEquals("Preface - patience", text(row(sheet, 0), R.id.txt1));
        assertEquals("1", text(row(sheet, 0), R.id.txt2));
        assertEquals("Wisdom - patience", text(row(sheet, 1), R.id.txt1));
        assertEquals("5", text(row(sheet, 1), R.id.txt2));
        row(sheet, 0).performClick();
        assertEquals(0, read.mPager.getCurrentItem());
        go(0);
        assertEquals(R.drawable.ic_bookmark_black_24dp, icon());
        // bookmark_6 removes the current page's bookmark. The next two taps add a plain bookmark
        // again and remove it through bookmark_3.
        sheet(R.id.bookmarkab).findViewById(R.id.bookmark_6).performClick();
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_bookmark_border_black_24dp, icon());
        sheet(R.id.bookmarkab).findViewById(R.id.bookmark_1).performClick();
        sheet(R.id.bookmarkab).findViewById(R.id.bookmark_3).performClick();
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_bookmark_border_black_24dp, icon());
    }

    @Test
    public void bookmarksToggleDocidsIndexAndSearchComesInBlocksOf30() {
        DBAdapter_Fav_page marks = new DBAdapter_Fav_page(read).open();
        // A toggle adds the mark when it is absent and removes it when it is present; the second
        // toggle removes it even with empty title and note.
        marks.toggleFav(1, "t", "m", 3);
        assertTrue(marks.exists(1, 3));
        // exists matches only the exact pair, so neither (2, 3) nor (1, 4) is found.
        assertFalse(marks.exists(2, 3) || marks.exists(1, 4));
        marks.toggleFav(1, "", "", 3);
        assertFalse(marks.exists(1, 3));

        DBAdapter_Book_Id ids = new DBAdapter_Book_Id(read, "gaps.sqlite").open();
        // Docids with gaps: 2, 5, 9 and 10.
        for (int docid : new int[]{2, 5, 9, 10})
            ids.database.execSQL("INSERT INTO pagestextsearch_docsize (docid) VALUES (?)", new Object[]{docid});
        // Counts the rows with a smaller docid. Below 9 are 2 and 5, giving 2; below 10 is one
        // more, giving 3.
        assertEquals(2, ids.countBeforeDocId(9));
        assertEquals(3, ids.countBeforeDocId(10));

        DBAdapter_Book_Page pages = new DBAdapter_Book_Page(read, "1.sqlite").open();
        // The second argument is a block index. Block 0 holds matches 1 to 30 starting at id 1,
        // block 1 holds the remaining 15 starting at id 31, and block 2 is empty.
        List<Sh_Flower> first = pages.searchPage("الفصل", 0), second = pages.searchPage("الفصل", 1);
        assertEquals(30, first.size());
        assertEquals(1, first.get(0).id);
        assertEquals(15, second.size());
        assertEquals(31, second.get(0).id);
        assertTrue(pages.searchPage("الفصل", 2).isEmpty());
        assertEquals(6, pages.searchPage("حكمة", 0).size());
    }

    @Test
    public void diacriticsPatternStripsTheMarksOnly() {
        String page = html(0);
        // Strips only the marks from the page HTML: the vocalised phrase becomes its bare letters,
        // and other text is left intact.
        String bare = ArabicUtilities.DIACRITICS_PATTERN.matcher(page).replaceAll("");
        assertTrue(page.contains("بِسْمِ اللَّهِ الرَّحْمَنِ الرَّحِيمِ"));
        assertTrue(bare.contains("بسم الله الرحمن الرحيم") && bare.contains("أخبار المدن والأسواق"));
        assertFalse(bare.matches("(?s).*" + MARKS + ".*"));
        // U+0670 lies outside the U+064B to U+0652 run, and this shows it is removed too.
        assertEquals("هذا", ArabicUtilities.DIACRITICS_PATTERN.matcher("هٰذَا").replaceAll(""));
    }
}
