/*
 * Shows one book as a swipeable pager of pages, loaded from the per-book database named by the
 * "book_file" extra, with bottom sheets for settings, bookmarks, contents and full-text search.
 * Reading state (page per book, theme, text size, tashkil, keep-screen-on) lives in the
 * "obbefen_prefs_reading" preferences; onCreate reads it, and each setting change writes it back
 * and calls setupAdapter, which builds a fresh page adapter from the current fields. The field
 * page is the shared current index: the pager's scroll callback sets it, and the bookmark sheet
 * and note dialogs read it. The contents, search and bookmark lists each turn a tapped row into a
 * pager index, call setCurrentItem and close their sheet. LoadSearch shares searching and
 * searchingOffset with the activity to fetch results in batches.
 */
package app.obbefen.maktab.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter_Book_Category;
import app.obbefen.maktab.db.DBAdapter_Book_Id;
import app.obbefen.maktab.db.DBAdapter_Book_Page;
import app.obbefen.maktab.db.DBAdapter_Fav_page;
import app.obbefen.maktab.db.Sh_Flower;
import app.obbefen.maktab.fragment.ViewPagerAdapter_Book_Page;
import app.obbefen.maktab.lib.MaterialColorPalette;
import app.obbefen.maktab.lib.Rtl_ViewPager;
import app.obbefen.maktab.lib.ViewPager_Transformer_Animation;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//صفحه نمایش کتاب ها
@SuppressLint("CommitPrefEdits")
@SuppressWarnings("deprecation")
public class ReadActivity extends AppCompatActivity {
    /**
     * Toolbar buttons; applyTheme tints them, and btnBookmark's icon switches between filled and
     * outline to match the bookmarked flag.
     */
    public ImageView btnSettings,
            btnMenu,
            btnBookmark,
            btnSearch;

    /**
     * txttoolbar holds the book name; textpage shows the one-based counter "current/total".
     */
    public TextView txttoolbar,
            textpage;

    /**
     * Bookmark table adapter; each use opens it and closes its helper right after, so no
     * connection stays open between calls.
     */
    public DBAdapter_Fav_page db;

    /**
     * noteTitle and noteText hold the current page's bookmark note as last read by
     * showBookmarkSheet, and they prefill the update dialog.
     */
    public String noteTitle = "",
            noteText = "",
            bookName,
            mFileName;

    /**
     * showNoor mirrors keep-screen-on, showTashkil goes to the page adapter, bookmarked tells
     * whether the current page has a bookmark row, and searching guards the load-more scroll
     * listener.
     */
    public boolean showNoor,
            showTashkil,
            bookmarked = false,
            searching = false;

    public Toolbar toolbar;

    public CoordinatorLayout drawer;

    public AppBarLayout appbar;
    public FloatingActionButton fab;
    public SharedPreferences prefs;
    public WebView wv;
    /**
     * textSize is stored as seekbar progress times two; theme is 1 to 4; page is the zero-based
     * pager index; searchingOffset is the batch number of the running search.
     */
    public int textSize,
            theme,
            pageNum = 0,
            page = 0,
            scrollPosition = 0,
            bookId = 0,
            searchingOffset = 0;

    public SeekBar seekBarPages;
    public Rtl_ViewPager mPager;

    /**
     * Last search query; setupAdapter hands it to the page adapter, and it stays set until back is
     * pressed.
     */
    public String mQueryToHighlight = "";

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that library's inflation interceptors apply to
        // every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // The first back press while a query is stored only drops the highlight and rebuilds the
        // pager; the next back press leaves the screen.
        if (!mQueryToHighlight.isEmpty()) {
            mQueryToHighlight = "";
            setupAdapter();
        }
        else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Reapplies the language saved under "loc", so a configuration change keeps the app's
        // chosen locale and layout direction.
        setLocale();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);

        setLocale();

        // Created once here and reused by the scroll listener and the bookmark sheet, which open
        // and close it around each query.
        db = new DBAdapter_Fav_page(this);

        prefs = this.getSharedPreferences("obbefen_prefs_reading", MODE_PRIVATE);

        Intent intent = getIntent();
        // The file name selects the book's database and also forms the per-book preference key for
        // the saved page.
        mFileName = intent.getStringExtra("book_file");
        bookName = intent.getStringExtra("book_name");
        // A missing "book_id" extra falls back to 1; bookId keys every bookmark query.
        bookId = intent.getIntExtra("book_id", 1);

        // A value stored under one of these keys with another type makes its getter throw; the
        // catch then leaves that field and every later one at their field defaults, false or 0.
        try {
            showTashkil = prefs.getBoolean("save_tashkil", true);
            showNoor = prefs.getBoolean("save_noor", true);
            page = prefs
                    .getInt("ViewPager_int_page_" + mFileName, 0);
            theme = prefs.getInt("Themezz", 1);
            textSize = prefs.getInt("size_text", 20);
        } catch (Exception ignore) {
        }

        // Applies the saved keep-screen-on choice to the window before any view work.
        setKeepScreenOn(showNoor);

        txttoolbar = findViewById(R.id.txttoolbar);
        textpage = findViewById(R.id.textpage);
        wv = findViewById(R.id.webview);

        fab = findViewById(R.id.fabz);
        btnSettings = findViewById(R.id.settingab);
        btnBookmark = findViewById(R.id.bookmarkab);
        btnMenu = findViewById(R.id.menuab);
        btnSearch = findViewById(R.id.searchab);
        toolbar = findViewById(R.id.toolbar);
        appbar = findViewById(R.id.appbar);
        drawer = findViewById(R.id.drawer_layout);
        seekBarPages = findViewById(R.id.seekbar_pages);
        mPager = findViewById(R.id.viewpager);

        txttoolbar.setText(bookName);

        // page count of the book
        DBAdapter_Book_Id dbManagerPage = new DBAdapter_Book_Id(this, mFileName);
        // countAll gives the number of pages; the pager, the counter text and the seekbar range
        // all rely on it.
        dbManagerPage.open();
        pageNum = dbManagerPage.countAll();
        dbManagerPage.dbHelper.close();

        // Seekbar progress maps straight to zero-based page indices: a 120-page book gives the
        // range 0 to 119.
        seekBarPages.setMax(pageNum - 1);

        // Needs pageNum, page, the views and the preference values above, so it must come after
        // all of them.
        setupAdapter();

        // The toolbar settings button and the floating button both open the same settings sheet.
        btnSettings.setOnClickListener(v -> {
            showSettingSheet();
            YoYo.with(Techniques.RubberBand).duration(800).playOn(btnSettings);
        });

        fab.setOnClickListener(v -> {
            showSettingSheet();
            YoYo.with(Techniques.RubberBand).duration(800).playOn(fab);
        });

        btnBookmark.setOnClickListener(v -> {
            showBookmarkSheet();
            YoYo.with(Techniques.RubberBand).duration(800).playOn(btnBookmark);
        });

        btnMenu.setOnClickListener(v -> {
            YoYo.with(Techniques.RubberBand).duration(800).playOn(btnMenu);
            // A parent id of 0 lists the top-level contents; deeper levels reopen this sheet with
            // a row's id.
            showContentSheet(getString(R.string.Content), 0);
        });

        btnSearch.setOnClickListener(v -> {
            YoYo.with(Techniques.RubberBand).duration(800).playOn(btnSearch);
            showSearchSheet();
        });

        // Must follow the findViewById calls because it colors those views; it also writes the
        // theme back to preferences.
        applyTheme(theme);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The locale is reapplied on start and on resume as well, so returning to the screen
        // restores the saved language.
        setLocale();
    }

    @Override
    public void onStart() {
        super.onStart();
        setLocale();
    }

    /**
     * The assignment inside the if stores condition into showNoor and then tests it, so the field
     * always ends equal to the argument; true adds the window's keep-screen-on flag and false
     * clears it.
     */
    public final void setKeepScreenOn(boolean condition) {
        if (showNoor = condition) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Search sheet: the keyboard search action and the search icon both run the same steps, and
     * reopening the sheet with a stored query reruns that search at once.
     */
    public final void showSearchSheet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.bottom_search);

        final RecyclerView mRecyclerView = dialog.findViewById(R.id.recylcerViewz);
        final ImageView Photo = dialog.findViewById(R.id.recylcerViewz_photo);
        final EditText mSearchTxt = dialog.findViewById(R.id.et_srch);
        final ImageView btnSearch = dialog.findViewById(R.id.bt_search);

        mSearchTxt.setText(mQueryToHighlight); // getting old text
        mSearchTxt.requestFocus();

        //add edittext key listener to search on keyboard search press
        mSearchTxt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The query is stored after the search starts, but the pager only shows the
                // highlight once setupAdapter runs again, for example when a result is tapped.
                startSearch(String.valueOf(mSearchTxt.getText()), mRecyclerView, Photo, dialog);
                mQueryToHighlight = String.valueOf(mSearchTxt.getText());
                mSearchTxt.clearFocus();
                // Clearing focus and hiding the soft keyboard exposes the result list under it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchTxt.getWindowToken(), 0);
                YoYo.with(Techniques.RubberBand).duration(800).playOn(btnSearch);
                return true;
            }
            // Returning false for other IME actions leaves them to the default handling.
            return false;
        });

        btnSearch.setOnClickListener(v -> {
            startSearch(String.valueOf(mSearchTxt.getText()), mRecyclerView, Photo, dialog);
            mQueryToHighlight = String.valueOf(mSearchTxt.getText());
            mSearchTxt.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchTxt.getWindowToken(), 0);
            YoYo.with(Techniques.RubberBand).duration(800).playOn(btnSearch);
        });

        dialog.show();

        if (mQueryToHighlight.isEmpty()) {    // if we have taken search earlier show the data of it.
            mRecyclerView.setVisibility(View.GONE);
            Photo.setVisibility(View.VISIBLE);
        } else {
            startSearch(mQueryToHighlight, mRecyclerView, Photo, dialog);
        }
        // Set before LoadSearch finishes; onPostExecute later sets it again from whether any rows
        // matched.
        searching = true;
    }

    /**
     * Settings sheet: each control writes its preference, updates the matching field and closes
     * the sheet.
     */
    public final void showSettingSheet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.bottom_setting);

        Switch btnKeepScreenOn = dialog.findViewById(R.id.btn_noor);

        Switch btnTashkil = dialog.findViewById(R.id.btn_tashkil);

        SeekBar seekBarTextSize = dialog.findViewById(R.id.seekbar_txt_size);

        CardView btnTheme1 = dialog.findViewById(R.id.theme_1);
        CardView btnTheme2 = dialog.findViewById(R.id.theme_2);
        CardView btnTheme3 = dialog.findViewById(R.id.theme_3);
        CardView btnTheme4 = dialog.findViewById(R.id.theme_4);
        CardView btnSearch = dialog.findViewById(R.id.search);
        ImageView btnBack = dialog.findViewById(R.id.appbar_back);

        // Each theme card recolors the chrome, then rebuilds the pager so the pages get the new
        // theme number, then closes the sheet.
        btnTheme1.setOnClickListener(v -> {
            applyTheme(1);
            setupAdapter();
            dialog.dismiss();
        });

        btnTheme2.setOnClickListener(v -> {
            applyTheme(2);
            setupAdapter();
            dialog.dismiss();
        });

        btnTheme3.setOnClickListener(v -> {
            applyTheme(3);
            setupAdapter();
            dialog.dismiss();
        });

        btnTheme4.setOnClickListener(v -> {
            applyTheme(4);
            setupAdapter();
            dialog.dismiss();
        });

        btnBack.setOnClickListener(v -> dialog.dismiss());

        // Opens the search sheet and closes this one, so only one sheet stays on screen.
        btnSearch.setOnClickListener(v -> {
            showSearchSheet();
            dialog.dismiss();
        });

        // Progress holds half the text size: the default 20 shows as 10, and a max of 40 allows
        // sizes up to 80 in steps of 2.
        seekBarTextSize.setProgress(textSize / 2);
        seekBarTextSize.setMax(40);

        // The switches are set before their listeners are attached, so showing the saved state
        // does not fire a write or close the sheet.
        if (showNoor) {
            btnKeepScreenOn.setChecked(true);
        } else {
            btnKeepScreenOn.setChecked(false);
        }

        if (showTashkil) {
            btnTashkil.setChecked(true);
        } else {
            btnTashkil.setChecked(false);
        }

        // Stores the choice, applies the window flag straight away through setKeepScreenOn and
        // closes the sheet.
        btnKeepScreenOn.setOnCheckedChangeListener((buttonView, b) -> {
            if (b) {
                prefs.edit().putBoolean("save_noor", true)
                        .apply();
                setKeepScreenOn(true);
            } else {
                prefs.edit().putBoolean("save_noor", false)
                        .apply();
                setKeepScreenOn(false);
            }
            dialog.dismiss();
        });

        // Tashkil only affects page rendering, so the new value is saved and the pager is rebuilt
        // to show it.
        btnTashkil.setOnCheckedChangeListener((buttonView, b) -> {
            if (b) {
                prefs.edit().putBoolean("save_tashkil", true)
                        .apply();
                showTashkil = true;
                setupAdapter();
            } else {
                prefs.edit().putBoolean("save_tashkil", false)
                        .apply();
                showTashkil = false;
                setupAdapter();
            }
            dialog.dismiss();
        });

        // Size is tracked while dragging and committed only when the finger lifts, so a drag
        // rebuilds the pager once instead of on every step.
        seekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public int size;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 12 becomes text size 24.
                size = progress * 2;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved under "size_text", the key onCreate reads, so the size carries over to the
                // next book opened.
                prefs.edit().putInt("size_text", size).apply();
                textSize = size;
                setupAdapter();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the whole pager from the current fields: book file, tashkil, text size, theme and
     * highlight query. Every setting change goes through here.
     */
    @SuppressLint("SetTextI18n")
    public final void setupAdapter() {
        // A new adapter each call means existing page fragments are replaced by ones built with
        // the new settings.
        ViewPagerAdapter_Book_Page adapter = new ViewPagerAdapter_Book_Page(getSupportFragmentManager(), this,
                mFileName, showTashkil, textSize, theme, mQueryToHighlight);

        mPager.setAdapter(adapter);
        // Restores the pager to page, the zero-based index kept by the scroll listener and the
        // saved preference.
        mPager.setCurrentItem(page);
        mPager.setPageTransformer(true, new ViewPager_Transformer_Animation());
        // The listener of an earlier adapter goes, so each rebuild leaves one.
        mPager.clearOnPageChangeListeners();
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {

            }

            public void onPageScrollStateChanged(int state) {

            }

            // Runs on every scroll callback, not only when a page settles; it updates the counter
            // (position 4 shows "5/120"), the seekbar and page, saves the page and rechecks the
            // bookmark.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                textpage.setText(position + 1 + "/" + pageNum);
                seekBarPages.setProgress(position);
                page = position;
                SharedPreferences.Editor editor;
                editor = prefs.edit();
                // Same per-book key onCreate reads, so the book reopens at the last page seen.
                editor.putInt(
                        "ViewPager_int_page_" + mFileName,
                        position);

                editor.apply();

                // set bookmark image
                db.open();
                // This flag decides which rows showBookmarkSheet shows for the current page.
                bookmarked = db.exists(bookId, page);
                db.dbHelper.close();
                if (!bookmarked) {
                    btnBookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                } else {
                    btnBookmark.setImageResource(R.drawable.ic_bookmark_black_24dp);
                }
            }
        });

        // The page seekbar only jumps on release; the pager's scroll callback then updates the
        // activity's page field and saved preference.
        seekBarPages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Shadows the activity's page field inside this listener and holds the dragged
            // position until release.
            public int page;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                page = progress;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPager.setCurrentItem(page);
            }
        });

        //Text bottom
        textpage.setText(mPager.getCurrentItem() + "/" + pageNum);

        //SeekBar bottom
        seekBarPages.setProgress(mPager.getCurrentItem());
    }

    /**
     * Bookmark sheet: its rows depend on whether the current page is bookmarked and has a note,
     * and its list shows every bookmark of the book.
     */
    @SuppressLint("SetTextI18n")
    public final void showBookmarkSheet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.bottom_bookmark);

        RecyclerView rvBookmark = dialog.findViewById(R.id.recylcerViewz);
        TextView textBookmark = dialog.findViewById(R.id.textcc);

        LinearLayout bookmarkAdd1 = dialog.findViewById(R.id.bookmark_1);
        LinearLayout bookmarkAdd2 = dialog.findViewById(R.id.bookmark_2);
        LinearLayout bookmarkRem1 = dialog.findViewById(R.id.bookmark_3);
        LinearLayout bookmarkRem2 = dialog.findViewById(R.id.bookmark_4);
        LinearLayout bookmarkUpdate1 = dialog.findViewById(R.id.bookmark_5);
        LinearLayout bookmarkUpdate2 = dialog.findViewById(R.id.bookmark_6);
        CardView bookmarkCard = dialog.findViewById(R.id.bookmark_card);
        TextView bookmarkTitle = dialog.findViewById(R.id.note_1);
        TextView bookmarkText = dialog.findViewById(R.id.note_2);

        final ImageView Photo = dialog.findViewById(R.id.recylcerViewz_photo);

        //set layouts visible or gone
        if (!bookmarked) {
            // No bookmark on this page: only the two add rows show, and the note card stays
            // hidden.
            bookmarkAdd1.setVisibility(View.VISIBLE);
            bookmarkAdd2.setVisibility(View.VISIBLE);
            bookmarkRem1.setVisibility(View.GONE);
            bookmarkRem2.setVisibility(View.GONE);
            bookmarkUpdate1.setVisibility(View.GONE);
            bookmarkUpdate2.setVisibility(View.GONE);
            bookmarkCard.setVisibility(View.GONE);
        } else {
            // Bookmarked page: the remove rows and note card show first, and the note lookup below
            // may swap the remove rows for update rows.
            bookmarkAdd1.setVisibility(View.GONE);
            bookmarkAdd2.setVisibility(View.GONE);
            bookmarkRem1.setVisibility(View.VISIBLE);
            bookmarkRem2.setVisibility(View.VISIBLE);
            bookmarkUpdate1.setVisibility(View.GONE);
            bookmarkUpdate2.setVisibility(View.GONE);
            bookmarkCard.setVisibility(View.VISIBLE);

            db.open();

            // note title of the current page
            Cursor titleCursor = db.database.query(true, "page", db.columnNames,
                    "id == " + bookId + " AND fav == " + page, null, null, null, null, null);
            // Reads the title from the first row whose id is this book and whose fav is the
            // current page index.
            String title;
            if (titleCursor != null) {
                titleCursor.moveToFirst();
                title = titleCursor.getString(titleCursor.getColumnIndex("title"));
            } else {
                title = null;
            }
            titleCursor.close();
            noteTitle = title;

            // note text of the current page
            Cursor moreCursor = db.database.query(true, "page", db.columnNames,
                    "id == " + bookId + " AND fav == " + page, null, null, null, null, null);
            // A second query over the same rows reads the note text from the "more" column.
            String more;
            if (moreCursor != null) {
                moreCursor.moveToFirst();
                more = moreCursor.getString(moreCursor.getColumnIndex("more"));
            } else {
                more = null;
            }
            moreCursor.close();
            noteText = more;

            db.dbHelper.close();

            // A bookmark added without a note keeps empty title and text, so the card hides and
            // the remove rows stay; any note text shows the update rows in their place.
            if (noteTitle.isEmpty() && noteText.isEmpty()) {
                bookmarkCard.setVisibility(View.GONE);
            } else {
                bookmarkRem1.setVisibility(View.GONE);
                bookmarkRem2.setVisibility(View.GONE);
                bookmarkUpdate1.setVisibility(View.VISIBLE);
                bookmarkUpdate2.setVisibility(View.VISIBLE);
            }

            bookmarkTitle.setText(noteTitle);
            bookmarkText.setText(noteText);
        }

        //Add or remove bookmak without notes
        bookmarkAdd1.setOnClickListener(v -> {
            // Toggles the row with empty note fields, then re-reads existence so the icon and
            // toast follow what the database now holds, not what was expected.
            db.open();
            db.toggleFav(bookId, "", "", page);
            bookmarked = db.exists(bookId, page);
            db.dbHelper.close();
            if (!bookmarked) {
                btnBookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                Toast.makeText(this, R.string.bookmark_removed, Toast.LENGTH_SHORT).show();
            } else {
                btnBookmark.setImageResource(R.drawable.ic_bookmark_black_24dp);
                Toast.makeText(this, R.string.bookmark_added, Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });

        //Add bookmak notes
        bookmarkAdd2.setOnClickListener(v -> {
            // The dialog can't be cancelled by tapping outside, so only its two buttons close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(ReadActivity.this);
            builder.setTitle(R.string.add_note);
            builder.setCancelable(false);
            // Inflated with no parent because the builder owns the dialog's root view.
            View dialogLayout = getLayoutInflater().inflate(R.layout.alart_edit_note, null);
            builder.setView(dialogLayout);
            EditText txtAddBookmarkTitle = dialogLayout.findViewById(R.id.et_note_1);
            EditText txtAddBookmarkText = dialogLayout.findViewById(R.id.et_note_2);
            builder.setPositiveButton(R.string.save_note, (dialog1, id) -> {
                db.open();
                // The typed title and text go into toggleFav together with the page captured when
                // save is pressed.
                db.toggleFav(bookId, String.valueOf(txtAddBookmarkTitle.getText()), String.valueOf(txtAddBookmarkText.getText()), page);
                bookmarked = db.exists(bookId, page);
                db.dbHelper.close();
                if (!bookmarked) {
                    btnBookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                    Toast.makeText(this, R.string.bookmark_removed, Toast.LENGTH_SHORT).show();
                } else {
                    btnBookmark.setImageResource(R.drawable.ic_bookmark_black_24dp);
                    Toast.makeText(this, R.string.bookmark_added, Toast.LENGTH_SHORT).show();
                }
                dialog1.dismiss();
            });
            builder.setNegativeButton(R.string.cancel, (dialog1, id) -> dialog1.dismiss());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The sheet closes at once while the alert stays open; the alert's callbacks use only
            // activity fields, not the sheet.
            dialog.dismiss();
        });

        //Remove bookmak
        bookmarkRem1.setOnClickListener(v -> {
            // The page is bookmarked in this branch, so toggling removes the row; the icon and
            // toast still follow the re-read state.
            db.open();
            db.toggleFav(bookId, "", "", page);
            bookmarked = db.exists(bookId, page);
            db.dbHelper.close();
            if (!bookmarked) {
                btnBookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                Toast.makeText(this, R.string.bookmark_removed, Toast.LENGTH_SHORT).show();
            } else {
                btnBookmark.setImageResource(R.drawable.ic_bookmark_black_24dp);
                Toast.makeText(this, R.string.bookmark_added, Toast.LENGTH_SHORT).show();
            }

            YoYo.with(Techniques.RubberBand).duration(800).playOn(btnBookmark);

            dialog.dismiss();
        });

        //Update bookmak notes
        bookmarkRem2.setOnClickListener(v -> {
            // Opens with empty fields; saving calls updatePage for this book and page, then
            // reopens the sheet so the new note is read back.
            AlertDialog.Builder builder = new AlertDialog.Builder(ReadActivity.this);
            builder.setTitle(R.string.add_note);
            builder.setCancelable(false);
            View dialogLayout = getLayoutInflater().inflate(R.layout.alart_edit_note, null);
            builder.setView(dialogLayout);
            EditText txtAddBookmarkTitle = dialogLayout.findViewById(R.id.et_note_1);
            EditText txtAddBookmarkText = dialogLayout.findViewById(R.id.et_note_2);
            builder.setPositiveButton(R.string.save_note, (dialog12, id) -> {
                Toast.makeText(getApplicationContext(), R.string.save_note, Toast.LENGTH_SHORT).show();
                db.open();
                db.updatePage(bookId, String.valueOf(txtAddBookmarkTitle.getText()), String.valueOf(txtAddBookmarkText.getText()), page);
                db.dbHelper.close();
                // Reopening the sheet reloads noteTitle and noteText from the database, so the
                // update dialog starts from the saved values.
                showBookmarkSheet();
                dialog12.dismiss();
            });
            builder.setNegativeButton(R.string.cancel, (dialog12, id) -> dialog12.dismiss());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            dialog.dismiss();
        });

        //update
        bookmarkUpdate1.setOnClickListener(v -> {
            // Prefilled with the note last loaded into noteTitle and noteText, so editing starts
            // from the saved values.
            AlertDialog.Builder builder = new AlertDialog.Builder(ReadActivity.this);
            builder.setTitle(R.string.add_note);
            builder.setCancelable(false);
            View dialogLayout = getLayoutInflater().inflate(R.layout.alart_edit_note, null);
            builder.setView(dialogLayout);
            EditText txtAddBookmarkTitle = dialogLayout.findViewById(R.id.et_note_1);
            EditText txtAddBookmarkText = dialogLayout.findViewById(R.id.et_note_2);
            txtAddBookmarkTitle.setText(noteTitle);
            txtAddBookmarkText.setText(noteText);
            builder.setPositiveButton(R.string.save_note, (dialog13, id) -> {
                Toast.makeText(getApplicationContext(), R.string.save_note, Toast.LENGTH_SHORT).show();
                db.open();
                db.updatePage(bookId, String.valueOf(txtAddBookmarkTitle.getText()), String.valueOf(txtAddBookmarkText.getText()), page);
                db.dbHelper.close();
                showBookmarkSheet();
                dialog13.dismiss();
            });
            builder.setNegativeButton(R.string.cancel, (dialog13, id) -> dialog13.dismiss());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            dialog.dismiss();
        });

        //Delete
        bookmarkUpdate2.setOnClickListener(v -> {
            // Deletes by toggling the existing row, the same call the add and remove rows use.
            db.open();
            db.toggleFav(bookId, "", "", page);
            bookmarked = db.exists(bookId, page);
            db.dbHelper.close();
            if (!bookmarked) {
                btnBookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                Toast.makeText(this, R.string.bookmark_removed, Toast.LENGTH_SHORT).show();
            } else {
                btnBookmark.setImageResource(R.drawable.ic_bookmark_black_24dp);
                Toast.makeText(this, R.string.bookmark_added, Toast.LENGTH_SHORT).show();
            }

            YoYo.with(Techniques.RubberBand).duration(800).playOn(btnBookmark);

            dialog.dismiss();
        });

        // Set data in recyclerview
        db.open();
        // All bookmark rows of this book, distinct and ordered by fav, so the list runs in page
        // order.
        Cursor cursor = db.database.query(true, "page", db.columnNames, "id == '" + bookId + "'",
                null, null, null, "fav", null);
        Sh_Flower s2 = null;
        List<Sh_Flower> flowers = new ArrayList<>();

        if (cursor.getCount() > 0) {
            // The cursor starts before the first row, so moveToNext both advances and stops after
            // the last.
            while (cursor.moveToNext()) {
                s2 = new Sh_Flower();
                s2.id = cursor.getInt(cursor.getColumnIndex("id"));
                s2.title = cursor.getString(cursor.getColumnIndex("title"));
                s2.more = cursor.getString(cursor.getColumnIndex("more"));
                s2.fav = cursor.getInt(cursor.getColumnIndex("fav"));
                flowers.add(s2);
            }
        }
        cursor.close();

        // Queried again only to test whether any bookmark exists for the book.
        cursor = db.database.query("page", db.columnNames, "id == " + bookId, null, null, null, null);
        boolean noBookmark;
        if (cursor.getCount() == 0) {
            noBookmark = true;
            cursor.close();
        } else {
            noBookmark = false;
            cursor.close();
        }

        db.dbHelper.close();

        // With no bookmarks the list hides and the empty-state image shows instead.
        if (noBookmark) {
            rvBookmark.setVisibility(View.GONE);
            Photo.setVisibility(View.VISIBLE);
        } else {
            rvBookmark.setVisibility(View.VISIBLE);
            Photo.setVisibility(View.GONE);

            // adapter
            RecyclerViewAdapter_Bookmark cursorAdapter = new RecyclerViewAdapter_Bookmark(
                    this, flowers, dialog, mPager);

            // manager lineare
            rvBookmark.setLayoutManager(new LinearLayoutManager(rvBookmark.getContext()));
            // The adapter gets the sheet and the pager so a tapped row can jump to its page and
            // close the sheet.
            rvBookmark.setAdapter(cursorAdapter);

        }

        dialog.show();
    }

    /**
     * Reads the language under "loc" in "obbefen_prefs", default "en", and sets it as the JVM
     * default and on the base context resources.
     */
    public final void setLocale() {
        SharedPreferences pref = getSharedPreferences("obbefen_prefs", MODE_PRIVATE);
        String lang = pref.getString("loc", "en");
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // A fresh Configuration carrying only the locale goes to the base context; the second
        // update starts from the activity's current configuration and adds the layout direction on
        // API 17 and above.
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Configuration config1 = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config1.setLayoutDirection(new Locale(lang));
        }
        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());
    }

    /**
     * Saves the theme, stores it in theme, and colors the bars, background, seekbar, floating
     * button and toolbar icons. Values 1 to 4 each have a palette.
     */
    public final void applyTheme(int t) {  //تنظیم تم ها

        prefs.edit().putInt("Themezz", t)
                .apply();
        theme = t;

        if (t == 1) {
            txttoolbar.setTextColor(getResources().getColor(R.color.textcolor));
            textpage.setTextColor(getResources().getColor(R.color.textcolor));
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar1));
            drawer.setBackgroundColor(getResources().getColor(R.color.toolbar1));
            appbar.setBackgroundColor(getResources().getColor(R.color.toolbar1));
            // SRC_IN paints the drawable's shape in one solid color, so the track and thumb take
            // the text color.
            seekBarPages.getProgressDrawable().setColorFilter(getResources().getColor(R.color.textcolor), PorterDuff.Mode.SRC_IN);
            seekBarPages.getThumb().setColorFilter(getResources().getColor(R.color.textcolor), PorterDuff.Mode.SRC_IN);
            mPager.setBackgroundColor(getResources().getColor(R.color.toolbar1));
            // The floating button swaps colors: its icon takes the background color and its fill
            // takes the text color.
            fab.setColorFilter(getResources().getColor(R.color.toolbar1));
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.textcolor)));
            btnSettings.setColorFilter(getResources().getColor(R.color.textcolor));
            btnMenu.setColorFilter(getResources().getColor(R.color.textcolor));
            btnSearch.setColorFilter(getResources().getColor(R.color.textcolor));
            btnBookmark.setColorFilter(getResources().getColor(R.color.textcolor));

            // Status and navigation bar colors can only be set from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar1));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.toolbar1));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The light status bar flag, API 23 and above, draws dark status icons to suit the
                // light bar color.
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else if (t == 2) {
            txttoolbar.setTextColor(getResources().getColor(R.color.txt2));
            textpage.setTextColor(getResources().getColor(R.color.txt2));
            appbar.setBackgroundColor(getResources().getColor(R.color.toolbar2));
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar2));
            drawer.setBackgroundColor(getResources().getColor(R.color.toolbar2));
            seekBarPages.getProgressDrawable().setColorFilter(getResources().getColor(R.color.txt2), PorterDuff.Mode.SRC_IN);
            seekBarPages.getThumb().setColorFilter(getResources().getColor(R.color.txt2), PorterDuff.Mode.SRC_IN);
            mPager.setBackgroundColor(getResources().getColor(R.color.toolbar2));
            fab.setColorFilter(getResources().getColor(R.color.toolbar2));
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.txt2)));
            btnSettings.setColorFilter(getResources().getColor(R.color.txt2));
            btnMenu.setColorFilter(getResources().getColor(R.color.txt2));
            btnSearch.setColorFilter(getResources().getColor(R.color.txt2));
            btnBookmark.setColorFilter(getResources().getColor(R.color.txt2));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar2));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.toolbar2));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else if (t == 3) {
            txttoolbar.setTextColor(getResources().getColor(R.color.txt3));
            textpage.setTextColor(getResources().getColor(R.color.txt3));
            appbar.setBackgroundColor(getResources().getColor(R.color.toolbar3));
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar3));
            drawer.setBackgroundColor(getResources().getColor(R.color.toolbar3));
            seekBarPages.getProgressDrawable().setColorFilter(getResources().getColor(R.color.txt3), PorterDuff.Mode.SRC_IN);
            seekBarPages.getThumb().setColorFilter(getResources().getColor(R.color.txt3), PorterDuff.Mode.SRC_IN);
            mPager.setBackgroundColor(getResources().getColor(R.color.toolbar3));
            // Theme 3 fills the floating button with siah and tints its icon txt3, unlike the
            // other themes' swap.
            fab.setColorFilter(getResources().getColor(R.color.txt3));
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.siah)));
            btnSettings.setColorFilter(getResources().getColor(R.color.txt3));
            btnMenu.setColorFilter(getResources().getColor(R.color.txt3));
            btnSearch.setColorFilter(getResources().getColor(R.color.txt3));
            btnBookmark.setColorFilter(getResources().getColor(R.color.txt3));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar3));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.toolbar3));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Theme 3 clears the light status bar bit, while the other themes set it with OR.
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else if (t == 4) {
            txttoolbar.setTextColor(getResources().getColor(R.color.txt4));
            textpage.setTextColor(getResources().getColor(R.color.txt4));
            appbar.setBackgroundColor(getResources().getColor(R.color.toolbar4));
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar4));
            drawer.setBackgroundColor(getResources().getColor(R.color.toolbar4));
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.txt4)));
            seekBarPages.getProgressDrawable().setColorFilter(getResources().getColor(R.color.txt4), PorterDuff.Mode.SRC_IN);
            seekBarPages.getThumb().setColorFilter(getResources().getColor(R.color.txt4), PorterDuff.Mode.SRC_IN);
            mPager.setBackgroundColor(getResources().getColor(R.color.toolbar4));
            fab.setColorFilter(getResources().getColor(R.color.toolbar4));
            btnSettings.setColorFilter(getResources().getColor(R.color.txt4));
            btnMenu.setColorFilter(getResources().getColor(R.color.txt4));
            btnSearch.setColorFilter(getResources().getColor(R.color.txt4));
            btnBookmark.setColorFilter(getResources().getColor(R.color.txt4));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar4));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.toolbar4));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            // Any value other than 1 to 4 gets the same colors as theme 1, while that value still
            // stays in theme and preferences.
            txttoolbar.setTextColor(getResources().getColor(R.color.textcolor));
            textpage.setTextColor(getResources().getColor(R.color.textcolor));
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar1));
            drawer.setBackgroundColor(getResources().getColor(R.color.toolbar1));
            appbar.setBackgroundColor(getResources().getColor(R.color.toolbar1));
            seekBarPages.getProgressDrawable().setColorFilter(getResources().getColor(R.color.textcolor), PorterDuff.Mode.SRC_IN);
            seekBarPages.getThumb().setColorFilter(getResources().getColor(R.color.textcolor), PorterDuff.Mode.SRC_IN);
            mPager.setBackgroundColor(getResources().getColor(R.color.toolbar1));
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.textcolor)));
            fab.setColorFilter(getResources().getColor(R.color.toolbar1));
            btnSettings.setColorFilter(getResources().getColor(R.color.textcolor));
            btnMenu.setColorFilter(getResources().getColor(R.color.textcolor));
            btnSearch.setColorFilter(getResources().getColor(R.color.textcolor));
            btnBookmark.setColorFilter(getResources().getColor(R.color.textcolor));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar1));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.toolbar1));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Resets the offset so a new query starts at the first batch; every call creates a new
     * LoadSearch task.
     */
    public final void startSearch(String query, RecyclerView mRecyclerView, ImageView Photo
            , BottomSheetDialog openingDialog) {
        searchingOffset = 0;
        new LoadSearch(this, query, mRecyclerView, Photo, openingDialog, mFileName).execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadSearch extends AsyncTask {

        public List<Sh_Flower> items = new ArrayList<>();
        public RecyclerViewAdapter_book_Search adapter;
        public ProgressDialog progressDialog;
        public String query;
        /**
         * Total matching pages; the scroll listener compares it with searchingOffset times 30 to
         * decide whether more batches remain.
         */
        public int totalCount = 0;
        public boolean hasNoResult;
        public DBAdapter_Book_Page pageAdapter;
        public Context mContext;
        public LinearLayoutManager lmSearch;
        public RecyclerView mRecyclerView;
        public ImageView Photo;
        public BottomSheetDialog openingDialog;

        public LoadSearch(Context context, String query, RecyclerView mRecyclerView, ImageView Photo, BottomSheetDialog openingDialog
                , String mFileName) {
            // Each task gets its own page database adapter, opened and closed inside the task and
            // the scroll listener.
            this.pageAdapter = new DBAdapter_Book_Page(context, mFileName);
            this.query = query;
            this.hasNoResult = false;
            this.mRecyclerView = mRecyclerView;
            this.Photo = Photo;
            this.openingDialog = openingDialog;
            this.mContext = context;

            // Detaching the old adapter clears the previous results from the list while the new
            // search loads.
            items.clear();
            this.mRecyclerView.setAdapter(null);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Not cancellable, so it stays until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.Searching));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {

            pageAdapter.open();
            // Fetches the batch for searchingOffset, which startSearch set to 0.
            items = pageAdapter.searchPage(query, searchingOffset);

            // is there at least one matching page
            Cursor firstMatch = pageAdapter.database.query(true, "pages", pageAdapter.columnNames, "page LIKE ?",
                    new String[]{"%" + query + "%"}, null, null, null, "1");
            if (firstMatch.getCount() != 0) {
                firstMatch.close();
                hasNoResult = false;
            } else {
                firstMatch.close();
                hasNoResult = true;
            }

            // total number of matching pages
            Cursor allMatches = pageAdapter.database.query(true, "pages", pageAdapter.columnNames, "page LIKE ?",
                    new String[]{"%" + query + "%"}, null, null, null, null);
            // Counts every matching row; only the count is kept.
            totalCount = allMatches.getCount();
            allMatches.close();
            pageAdapter.dbHelper.close();

            return items;   //Return stuff you want to be passed to onPostExecute
        }

        @Override
        public void onPostExecute(Object result) {
            // The result is the items list returned by doInBackground, the same object the scroll
            // listener later grows with addAll.
            List<Sh_Flower> fetchStuff = (List<Sh_Flower>) result;
            super.onPostExecute(fetchStuff);

            // No match: the list hides, the empty image shows, and searching goes false so the
            // scroll listener loads nothing.
            if (hasNoResult) {
                mRecyclerView.setVisibility(View.GONE);
                Photo.setVisibility(View.VISIBLE);
                searching = false;
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                Photo.setVisibility(View.GONE);
                searching = true;

                // The adapter holds that list itself, so the rows items.addAll appends later show
                // after notifyDataSetChanged.
                adapter = new RecyclerViewAdapter_book_Search(mContext
                        , fetchStuff, openingDialog, mPager);
                lmSearch = new LinearLayoutManager(mRecyclerView.getContext());
                mRecyclerView.setLayoutManager(lmSearch);
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            // Detect if the end of the cursor list is reached.
            // Add a scroll listener to the recycler view, in place of an earlier search's.
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // dy is copied from the callback so the restored scroll offset can use it;
                // lastVisiblePosition is the first visible row before a reload.
                public int dy, lastVisiblePosition = 0;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    this.dy = dy;

                    // Only the sign of the direction matters to canScrollVertically, so FOCUS_DOWN
                    // means "can it scroll further down". Together with dy > 0 this fires only when
                    // a downward scroll hits the bottom.
                    if (dy > 0 && !recyclerView.canScrollVertically(View.FOCUS_DOWN)) {

                        // End of results page so add offset and load more elements into the items list.
                        if (searching) {
                            // The flag works as a guard: it is cleared before a load and set again
                            // only after the new rows are added. Repeated scroll callbacks at the
                            // bottom therefore start at most one load; a search with no results
                            // clears it and a search with results sets it.
                            searching = false;
                            // Remembered so the view can return to this row after the adapter is
                            // reattached.
                            lastVisiblePosition = lmSearch.findFirstVisibleItemPosition();

                            // With 75 matches: offsets 0, 1 and 2 pass (75 > 0, 30, 60) and load,
                            // while offset 3 fails at 75 > 90 and stops loading.
                            if (totalCount > (searchingOffset * 30)) { // Continue only while results remain after the current offset.
                                searchingOffset = searchingOffset + 1;

                                // This extra batch is read on the main thread inside the scroll
                                // callback, not in the background task.
                                pageAdapter.open();

                                // Add the newly fetched data to the results list.
                                LoadSearch.this.items.addAll(pageAdapter.searchPage(LoadSearch.this.query, searchingOffset));
                                pageAdapter.dbHelper.close();
                                // Reattaching the adapter resets the scroll position, so the next
                                // steps notify and scroll back.
                                mRecyclerView.setAdapter(adapter);

                                // Notify that items in the adapters datachanged.
                                adapter.notifyDataSetChanged();

                                // Set scroll position on the recylerview same as it was before
                                // fetching data.
                                lmSearch.scrollToPositionWithOffset(lastVisiblePosition, this.dy);
                                // Set again only after the rows are in, so the next bottom hit can
                                // load the following batch.
                                searching = true;
                            } else {
                                // No batches remain; the flag stays false, so further bottom
                                // scrolls do nothing.
                                searching = false;
                            }
                        }
                    }
                }
            });

            // Cancel if progress dialog is running.
            if (progressDialog != null && progressDialog.isShowing()) { // dismiss only if displaying.
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Search results: each row shows a title rendered from HTML and the page's id, and a tap moves
     * the pager to that page and closes the search sheet.
     */
    public class RecyclerViewAdapter_book_Search extends RecyclerView.Adapter {

        /**
         * Resolves the theme's selectableItemBackground once, and every row uses it as its press
         * background.
         */
        public final TypedValue mTypedValue = new TypedValue();
        public int mBackground;
        public List<Sh_Flower> flowers;
        public BottomSheetDialog openingDialog;
        public ViewPager mViewPager;

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the row's id, not its adapter position.
             */
            public int position;
            public final View mView;
            public final ImageView avatar;
            public final TextView textLine1;
            public final TextView textLine2;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                avatar = view.findViewById(R.id.avatar);
                textLine1 = view.findViewById(R.id.txt1);
                textLine2 = view.findViewById(R.id.txt2);
            }

            @NonNull
            @Override
            public String toString() {
                return super.toString() + " '" + textLine1.getText();
            }
        }

        public RecyclerViewAdapter_book_Search(Context context, List<Sh_Flower> items
                , BottomSheetDialog openingDialog, ViewPager viewPager) {

            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;

            flowers = items;
            this.openingDialog = openingDialog;
            this.mViewPager = viewPager;
        }

        @Override
        public int getItemCount() {
            return flowers.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_search_text, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder
                , int position) {
            ViewHolder vh = (ViewHolder) holder;
            vh.position = flowers.get(position).id;
            // The title goes through Html.fromHtml twice. The first pass turns escaped markup such
            // as &lt;b&gt;x&lt;/b&gt; into <b>x</b>, and the second renders it as bold x.
            String mWord = Html.fromHtml(flowers.get(position).title).toString();
            vh.textLine1.setText(Html.fromHtml(mWord));
            // The second line shows the raw id of the matching page.
            vh.textLine2.setText(String.valueOf(flowers.get(position).id));

            // Every row icon gets the palette's "300" shade.
            vh.avatar.setColorFilter(MaterialColorPalette.getShadeColor("300"));

            vh.mView.setOnClickListener(v -> {

                // entry = position of docId of searched item
                DBAdapter_Book_Id db = new DBAdapter_Book_Id(ReadActivity.this, mFileName);
                db.open();

                // The returned count is used directly as the zero-based pager index for this id.
                int entry = db.countBeforeDocId(flowers.get(position).id);
                db.dbHelper.close();

                // The pager is rebuilt first so its pages carry the stored query; since
                // setupAdapter returns to page, the jump to entry must come after it.
                setupAdapter();

                // The jump fires onPageScrolled, which updates page, the counter, the saved page
                // and the bookmark icon.
                mViewPager.setCurrentItem(entry);

                // close this bottomsheet
                openingDialog.cancel();

            });
        }
    }

    /**
     * Contents sheet: lists the "titles" rows whose parentid equals docIdParent, 0 being the top
     * level. A tapped category opens a nested sheet with its id, and a leaf jumps the pager.
     */
    public final void showContentSheet(final String sParent, final int docIdParent) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.bottom_recycler_view);

        ImageView btnBack = dialog.findViewById(R.id.appbar_back);

        RecyclerView rvContents = dialog.findViewById(R.id.recylcerViewz);
        TextView textContent = dialog.findViewById(R.id.textcc);
        // The heading is the parent's title, or the "Content" string at the top level.
        textContent.setText(sParent);

        //Set data in recyclerview
        DBAdapter_Book_Category db = new DBAdapter_Book_Category(ReadActivity.this, mFileName);

        Sh_Flower s2;

        // Gets the database straight from the helper and closes the helper after reading.
        db.database = db.dbHelper.getWritableDatabase();
        // docIdParent is an int, so the concatenated selection is a plain number comparison.
        Cursor cursor = db.database.query(true, "titles", db.columnNames, "parentid == "
                + docIdParent, null, null, null, null, null);

        final List<Sh_Flower> flowers = new ArrayList<>();

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                s2 = new Sh_Flower();
                s2.id = cursor.getInt(cursor.getColumnIndex("id"));
                s2.title = cursor.getString(cursor.getColumnIndex("title"));
                // fav holds parentid here and pay holds pageid; the content adapter uses pay as
                // the target page.
                s2.fav = cursor.getInt(cursor.getColumnIndex("parentid"));
                s2.pay = cursor.getInt(cursor.getColumnIndex("pageid"));
                flowers.add(s2);
            }
        }
        cursor.close();

        db.dbHelper.close();

        // adapter
        RecyclerViewAdapter_book_Content adapter2 = new RecyclerViewAdapter_book_Content(
                this, flowers, dialog, mPager);

        // manager lineare
        LinearLayoutManager lm = new LinearLayoutManager(rvContents.getContext());
        rvContents.setLayoutManager(lm);
        rvContents.setAdapter(adapter2);

        // only the top level list remembers its scroll position
        if (docIdParent == 0) {
            // restore scroll position
            lm.scrollToPositionWithOffset(scrollPosition, 0);

            //Save scroll position
            dialog.setOnCancelListener(dialog1 -> scrollPosition = lm.findFirstVisibleItemPosition());
        }

        // Uses cancel rather than dismiss, so the top-level sheet's cancel listener saves its
        // scroll position.
        btnBack.setOnClickListener(v -> dialog.cancel());
        dialog.show();
    }

    /**
     * Contents rows: each bind counts the row's children to pick a folder or a page icon, and the
     * same count decides what a tap does.
     */
    public class RecyclerViewAdapter_book_Content extends RecyclerView.Adapter {

        public final TypedValue mTypedValue = new TypedValue();
        public int mBackground;
        public List<Sh_Flower> flowers;
        public BottomSheetDialog openingDialog;
        public ViewPager mViewPager;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public int position;
            public final View mView;
            public final ImageView avatar;
            public final TextView textLine1;
            public final TextView textLine2;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                avatar = view.findViewById(R.id.avatar);
                textLine1 = view.findViewById(R.id.txt1);
                textLine2 = view.findViewById(R.id.txt2);
            }

            @NonNull
            @Override
            public String toString() {
                return super.toString() + " '" + textLine1.getText();
            }
        }

        public RecyclerViewAdapter_book_Content(Context context, List<Sh_Flower> items,
                                         BottomSheetDialog openingDialog, ViewPager viewPager) {

            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;

            flowers = items;
            this.openingDialog = openingDialog;
            this.mViewPager = viewPager;
        }

        @Override
        public int getItemCount() {
            return flowers.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_content, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder vh = (ViewHolder) holder;
            vh.position = flowers.get(position).id;
            vh.textLine1.setText(flowers.get(position).title);

            // Each bind runs its own child-count query, so the database is queried once per row
            // shown.
            DBAdapter_Book_Category db = new DBAdapter_Book_Category(ReadActivity.this, mFileName);

            int count;
            db.database = db.dbHelper.getWritableDatabase();

            Cursor ex = db.database.query("titles", db.columnNames, "parentid == " + flowers.get(position).id
                    , null, null, null, null);

            // A row with 0 or 1 child counts as a leaf; only 2 or more children make it a
            // category.
            count = ex.getCount();
            ex.close();

            db.dbHelper.close();

            vh.avatar.setColorFilter(MaterialColorPalette.getShadeColor("300"));// set color to icon

            if (count > 1) { // isCategory
                vh.avatar.setImageResource(R.drawable.ic_folder_open_black_24dp);
            } else {    // is a leaf
                vh.avatar.setImageResource(R.drawable.ic_assignment_black_24dp);
            }

            vh.mView.setOnClickListener(v -> {
                // A category opens a new sheet with its id as parent before this one is cancelled;
                // cancelling the top level also stores its scroll position.
                if (count > 1) {
                    showContentSheet(flowers.get(position).title, flowers.get(position).id);
                    openingDialog.cancel();
                } else {

                    DBAdapter_Book_Id dbaBook = new DBAdapter_Book_Id(ReadActivity.this, mFileName);
                    dbaBook.open();

                    // Uses pay, the row's pageid, not its id, to find the pager index.
                    int entry = dbaBook.countBeforeDocId(flowers.get(position).pay);
                    dbaBook.dbHelper.close();
                    mViewPager.setCurrentItem(entry);
                    openingDialog.cancel();
                }
            });
        }
    }

    /**
     * Bookmark rows: each shows its one-based page number and note, and a tap jumps to the
     * bookmarked index and closes the sheet.
     */
    public class RecyclerViewAdapter_Bookmark extends RecyclerView.Adapter {

        public final TypedValue mTypedValue = new TypedValue();
        public int mBackground;
        public List<Sh_Flower> flowers;
        public BottomSheetDialog openingDialog;
        public ViewPager mViewPager;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public int position;
            public final View mView;
            public final ImageView avatar;
            public final TextView textLine1;
            public final TextView textLine2;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                avatar = view.findViewById(R.id.avatar);
                textLine1 = view.findViewById(R.id.txt1);
                textLine2 = view.findViewById(R.id.txt2);
            }

            @NonNull
            @Override
            public String toString() {
                return super.toString() + " '" + textLine1.getText();
            }
        }

        public RecyclerViewAdapter_Bookmark(Context context, List<Sh_Flower> items, BottomSheetDialog openingDialog
                , ViewPager viewPager) {

            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;

            flowers = items;

            this.openingDialog = openingDialog;
            this.mViewPager = viewPager;
        }

        @Override
        public int getItemCount() {
            return flowers.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_bookmark, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder
                , int position) {
            ViewHolder vh = (ViewHolder) holder;
            vh.position = flowers.get(position).id;

            // fav holds the zero-based page index, so it shows one higher: fav 0 reads as page 1.
            int favPage = flowers.get(position).fav + 1;
            vh.textLine2.setText(String.valueOf(favPage));

            String bookmaktitle = flowers.get(position).title;
            String bookmakMore = flowers.get(position).more;

            // An empty or null title leaves the line blank even when note text exists; otherwise
            // it reads "title - text".
            if (bookmaktitle == null || bookmaktitle.isEmpty())
                vh.textLine1.setText("");
            else
                vh.textLine1.setText(String.format("%s - %s", bookmaktitle, bookmakMore));
            vh.avatar.setColorFilter(MaterialColorPalette.getShadeColor("100"));// set color to icon
            vh.avatar.setImageResource(R.drawable.ic_bookmark_border_black_24dp);

            vh.mView.setOnClickListener(v -> {
                // fav is already a pager index, so no database lookup is needed before the jump.
                mViewPager.setCurrentItem(flowers.get(position).fav);
                openingDialog.cancel();
            });
        }
    }
}
