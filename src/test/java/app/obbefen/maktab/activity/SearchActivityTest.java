/*
 * Tests SearchActivity as opened from the main screen's search button. Typing filters the list as
 * the text changes, and the radio group decides what is searched. shown() settles pending work,
 * then reads each row's txt1 text through MainActivityTest.rows. assertEmptyPicture checks that
 * the list and the empty picture swap visibility. The tests also check that the keyboard action
 * and the search button each replace the adapter and hide the keyboard, and that a category row
 * opens its sheet.
 */
package app.obbefen.maktab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.App;
import app.obbefen.maktab.AppStart;
import app.obbefen.maktab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;

    /** The search button of the main screen opens the search. */
    @Before
    public void open() throws Exception {
        MainActivity main = App.launchMain();
        main.appBarSearch.performClick();
        // Takes the activity that main started from the button click.
        search = (SearchActivity) AppStart.follow(main);
    }

    private List<String> shown() throws Exception {
        AppStart.settle();
        return MainActivityTest.rows(search.recyclerView, R.id.txt1);
    }

    private void assertEmptyPicture(boolean empty) {
        assertEquals(empty ? View.GONE : View.VISIBLE, search.recyclerView.getVisibility());
        assertEquals(empty ? View.VISIBLE : View.GONE, search.photoView.getVisibility());
    }

    @Test
    public void typingListsMatchingTitlesAndTheKeyAndButtonSearchAndHideTheKeyboard() throws Exception {
        // An empty query lists all 8 titles.
        assertEquals(8, search.recyclerView.getAdapter().getItemCount());
        search.searchInput.setText("Ibn");
        assertEquals(List.of("The Travels of Ibn Battuta"), shown());
        InputMethodManager keyboard = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so its hidden state afterwards proves the search action
        // closed it.
        keyboard.showSoftInput(search.searchInput, 0);
        RecyclerView.Adapter<?> before = search.recyclerView.getAdapter();
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A different adapter instance shows the action ran a new search instead of keeping the
        // list from typing.
        assertNotSame(before, search.recyclerView.getAdapter());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(List.of("The Travels of Ibn Battuta"), shown());
        keyboard.showSoftInput(search.searchInput, 0);
        before = search.recyclerView.getAdapter();
        search.searchButton.performClick();
        assertNotSame(before, search.recyclerView.getAdapter());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        search.searchInput.setText("xyz");
        assertEmptyPicture(true);
        search.searchInput.setText("of");
        assertEmptyPicture(false);
        // "of" matches three titles, and they are expected in this order.
        assertEquals(List.of("The Diwan of al-Mutanabbi", "The Book of Lessons", "The Travels of Ibn Battuta"), shown());
    }

    @Test
    public void radioButtonsSearchCategoriesAndAuthorsWithTheTextAndTheirRowsOpenSheets() throws Exception {
        search.searchInput.setText("Ibn");
        // Checking a radio button reruns the search with the text already typed; with radio2,
        // "Ibn" gives these three rows.
        search.radioGroup.check(R.id.radio2);
        assertEquals(List.of("Ibn Battuta", "Ibn Khaldun", "Ibn al-Muqaffa"), shown());
        search.searchInput.setText("zz");
        assertEmptyPicture(true);
        // Switching to radio1 with "zz" still finds nothing, while clearing the text brings the
        // list back, so an empty query shows rows rather than the empty picture.
        search.radioGroup.check(R.id.radio1);
        assertEmptyPicture(true);
        search.searchInput.setText("");
        assertEmptyPicture(false);
        search.searchInput.setText("t");
        // "t" under radio1 gives four rows in alphabetical order.
        assertEquals(List.of("History", "Poetry", "Tales", "Travel"), shown());
        // All four rows fit on screen, so child 3 is the Travel row.
        search.recyclerView.getChildAt(3).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppStart.settle();
        // Settled first so the sheet has loaded its title and book list.
        assertEquals("Travel", ((TextView) sheet.findViewById(R.id.textcc)).getText().toString());
        assertEquals(List.of("The Travels of Ibn Battuta"),
                MainActivityTest.rows(sheet.findViewById(R.id.recylcerViewz), R.id.txt1));
        search.radioGroup.check(R.id.radio0);
        // radio0 returns to titles, and only the first three are fixed here.
        assertEquals(List.of("The Diwan of al-Mutanabbi", "The Muqaddimah", "The Book of Lessons"), shown().subList(0, 3));
    }
}
