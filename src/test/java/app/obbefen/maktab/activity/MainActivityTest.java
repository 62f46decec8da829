/*
 * Robolectric tests for MainActivity. They cover the first-start language choice, the bottom bar
 * and its pager tabs, the category and author sheets, each menu-sheet action, and the rate prompt
 * on back. Helpers find a tab's list among the pager's fragments, read the texts of shown rows,
 * seed preferences and tap menu items. Most tests start through App.launchMain, so they begin in
 * English with the intro already seen.
 */
package app.obbefen.maktab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.App;
import app.obbefen.maktab.AppStart;
import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter_Fav;
import app.obbefen.maktab.fragment.Fragment_Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The list of main tab i. */
    public static RecyclerView list(MainActivity main, int i) {
        // Every fragment is cast to Fragment_Main and the tab is matched by tabIndex, not by list
        // order, which depends on which pages the pager has built.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (((Fragment_Main) f).tabIndex == i) return ((Fragment_Main) f).recyclerView;
        throw new AssertionError("no tab " + i);
    }

    /** The list of main tab i, once the pager has moved there. */
    static RecyclerView tab(MainActivity main, int i) throws Exception {
        // setCurrentItem takes the logical index; settle lets the pager build that page's fragment
        // before list looks for it.
        main.viewPager.setCurrentItem(i);
        AppStart.settle();
        return list(main, i);
    }

    /** The texts of view id in the rows a list shows. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Hidden texts are recorded as null, so a row with no author shows null in its column.
            texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : null);
        }
        return texts;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("obbefen_prefs", 0);
    }

    /** The prefs of a user who has chosen language loc and has (not) yet to see the intro. */
    public static void chosen(String loc, boolean intro) {
        prefs().edit().putString("loc", loc).putBoolean("locz", true).commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("intro", intro).commit();
    }

    /** Taps menu-sheet item id and returns the sheet. */
    static Dialog menu(MainActivity main, int id) {
        // appBarMenu opens the sheet as a dialog, and the item is clicked in the latest dialog.
        main.appBarMenu.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(id).performClick();
        return sheet;
    }

    @Test
    public void firstStartAsksTheLanguageAndRestartsInIt() throws Exception {
        // With no preferences seeded, the app ends on MainActivity with a language dialog that
        // cannot be cancelled.
        MainActivity main = (MainActivity) App.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("فارسی", dialog.getListView().getAdapter().getItem(2).toString());
        // Item 1 picks Arabic: "ar" is stored, and MainActivity finishes and starts itself again.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("ar", prefs().getString("loc", null));
        assertTrue(prefs().getBoolean("locz", false));
        assertTrue(main.isFinishing());
        // The restarted activity is built from that intent, and its title and pager direction
        // follow Arabic.
        MainActivity ar = Robolectric.buildActivity(MainActivity.class, App.next(main)).setup().get();
        AppStart.settle();
        assertEquals("المكتبة", ar.titleText.getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, ar.viewPager.getLayoutDirection());
        assertEquals(1, shadowOf(ar).getNextStartedActivityForResult().requestCode);
        // Bar items and pager positions stay logical under RTL: action_new selects tab 2, and tab
        // 1 selects action_author.
        ar.bottomNavigation.findViewById(R.id.action_new).performClick();
        assertEquals(2, ar.viewPager.getCurrentItem());
        ar.viewPager.setCurrentItem(1);
        assertEquals(R.id.action_author, ar.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void tabsFollowTheBarBooksComeNewestFirstFavouritesReloadOnResume() throws Exception {
        App.launchMain();
        // A second MainActivity is built through a controller, so the test can pause and resume
        // it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(R.id.action_library, main.bottomNavigation.getSelectedItemId());
        main.bottomNavigation.findViewById(R.id.action_download).performClick();
        // action_download selects tab 3.
        assertEquals(3, main.viewPager.getCurrentItem());
        RecyclerView books = tab(main, 2);
        assertEquals(R.id.action_new, main.bottomNavigation.getSelectedItemId());
        assertEquals(List.of("Kalila and Dimna", "One Thousand and One Nights", "The Travels of Ibn Battuta"),
                rows(books, R.id.txt1).subList(0, 3));
        // The second book has no author, so its txt3 is hidden and reads as null.
        assertEquals(Arrays.asList("Ibn al-Muqaffa", null, "Ibn Battuta"), rows(books, R.id.txt3).subList(0, 3));
        // txt2 holds the first letter of the title.
        assertEquals("K", rows(books, R.id.txt2).get(0));

        assertEquals(0, tab(main, 3).getAdapter().getItemCount());
        DBAdapter_Fav fav = new DBAdapter_Fav(main).open();
        ContentValues book = new ContentValues();
        book.put("id", 4);
        book.put("title", "The Rubaiyat");
        book.put("sub", 3);
        // The favourite is inserted straight into the table, so only the reload on resume can make
        // it appear.
        fav.database.insert("books", null, book);
        fav.dbHelper.close();
        controller.pause().resume();
        AppStart.settle();
        assertEquals(List.of("The Rubaiyat"), rows(tab(main, 3), R.id.txt1));
    }

    @Test
    public void categoryAndAuthorSheetsListTheirBooksAndARowOpensDetails() throws Exception {
        MainActivity main = App.launchMain();
        // The first row of tab 0 opens its sheet, and settle lets the sheet's list fill.
        tab(main, 0).getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppStart.settle();
        assertEquals("History", ((TextView) sheet.findViewById(R.id.textcc)).getText().toString());
        RecyclerView list = sheet.findViewById(R.id.recylcerViewz);
        assertEquals(List.of("The Muqaddimah", "The Book of Lessons"), rows(list, R.id.txt1));
        // The second row opens the details for book id 3.
        list.getChildAt(1).performClick();
        Intent detail = App.next(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("flower_name", 0));

        tab(main, 1).getChildAt(2).performClick();
        sheet = ShadowDialog.getLatestDialog();
        AppStart.settle();
        assertEquals("Omar Khayyam", ((TextView) sheet.findViewById(R.id.textcc)).getText().toString());
        assertEquals(List.of("The Rubaiyat", "Treatise on Algebra"), rows(sheet.findViewById(R.id.recylcerViewz), R.id.txt1));
    }

    @Test
    public void menuSheetItemsDoTheirJobs() throws Exception {
        MainActivity main = App.launchMain();
        // cv1 closes the sheet.
        assertFalse(menu(main, R.id.cv1).isShowing());
        menu(main, R.id.cv2);
        assertEquals(1, App.next(main).getIntExtra("flower_name", 0));
        // With bookmark set to 6, appBarMenu3 opens that book.
        prefs().edit().putInt("bookmark", 6).commit();
        main.appBarMenu3.performClick();
        assertEquals(6, App.next(main).getIntExtra("flower_name", 0));
        menu(main, R.id.cv4);
        AlertDialog language = (AlertDialog) ShadowDialog.getLatestDialog();
        // The language dialog offers 3 choices and cannot be cancelled.
        assertEquals(3, language.getListView().getAdapter().getCount());
        assertFalse(shadowOf(language).isCancelable());
        language.dismiss();
        menu(main, R.id.cv7);
        assertEquals(Uri.parse("https://reader.example/playstore"), App.next(main).getData());
        menu(main, R.id.cv8);
        Intent share = App.next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://reader.example/playstore"));
        menu(main, R.id.cv9);
        Dialog contact = ShadowDialog.getLatestDialog();
        String[] links = {"https://www.facebook.com/SampleReader", "https://twitter.com/sample_reader",
                "https://www.instagram.com/sample_reader", "https://t.me/SampleReader",
                "https://www.youtube.com/channel/UC0000000000000000000000", "https://reader.example/"};
        int[] buttons = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5};
        // Each of the six contact buttons opens its own link, in the order of the arrays.
        for (int i = 0; i < 6; i++) {
            contact.findViewById(buttons[i]).performClick();
            assertEquals(Uri.parse(links[i]), App.next(main).getData());
        }
        // btn8 sends mail through a chooser and also shows a toast.
        contact.findViewById(R.id.btn8).performClick();
        Intent mail = App.next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@reader.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.mail_toast), ShadowToast.getTextOfLatestToast());
        // Search starts SearchActivity without finishing the main screen, while cv10 finishes it.
        main.appBarSearch.performClick();
        assertEquals(SearchActivity.class.getName(), App.next(main).getComponent().getClassName());
        assertFalse(main.isFinishing());
        menu(main, R.id.cv10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksToRateUntilRatedThenLeaves() throws Exception {
        MainActivity main = App.launchMain();
        // The first back shows the rate dialog; its positive button finishes the activity and
        // leaves RateME true.
        main.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(prefs().getBoolean("RateME", true));
        // The second back shows a new dialog, and its negative button opens the market link and
        // sets RateME to false.
        main.onBackPressed();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rate, again);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=app.obbefen.maktab"), App.next(main).getData());
        assertFalse(prefs().getBoolean("RateME", true));
    }

    @Test
    public void rateOpensTheWebStoreWhenNoAppTakesTheMarketLink() throws Exception {
        MainActivity main = App.launchMain();
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=app.obbefen.maktab");
        // checkActivities(true) makes a start fail when no activity resolves the intent, so the
        // market link fails and the web URL, resolved here to a browser, is opened instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        main.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web, App.next(main).getData());
        assertFalse(prefs().getBoolean("RateME", true));
        // After rating, the activity stays open; with RateME now false, the next back finishes at
        // once and shows no new dialog.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertSame(rate, ShadowDialog.getLatestDialog());
    }
}
