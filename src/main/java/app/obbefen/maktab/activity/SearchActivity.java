/*
 * Searches a local database as the user types and shows the matches in a list, swapping to a
 * placeholder image when nothing matches. Typing, the keyboard search action, the search button
 * and the radio group all call search with the current text. The radio group first changes
 * searchMode, which picks whether books, categories or authors are queried and which list adapter
 * renders them. Each search opens a database adapter, reads the rows, closes the helper and
 * replaces the list's adapter and layout manager. applyLocale reapplies the saved language at
 * creation, start, resume and configuration change.
 */
package app.obbefen.maktab.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter;
import app.obbefen.maktab.db.DBAdapter_Author;
import app.obbefen.maktab.db.DBAdapter_Category;
import app.obbefen.maktab.db.Sh_Flower;
import app.obbefen.maktab.rv.RecyclerViewAdapter;
import app.obbefen.maktab.rv.RecyclerViewAdapter_Authors;
import app.obbefen.maktab.rv.RecyclerViewAdapter_new;
import app.obbefen.maktab.rv.RecyclerViewAdapterbook;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;
import java.util.Locale;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

public class SearchActivity extends AppCompatActivity {

    public EditText searchInput;

    public RecyclerView recyclerView;
    public ImageView searchButton;
    public ImageView photoView;
    /**
     * Chooses the branch in search: the radio group sets 0 for title search through DBAdapter, 1
     * for categories and 2 for authors; any other value reaches the final branch.
     */
    public int searchMode = 0;
    public RadioGroup radioGroup;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on views inflated by
        // this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can reset resources to the device language, so the saved locale
        // is applied again here.
        applyLocale();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        applyLocale();

        searchInput = findViewById(R.id.et_srch);
        recyclerView = findViewById(R.id.recyclerview);
        searchButton = findViewById(R.id.bt_search);
        photoView = findViewById(R.id.recylcerViewz_photo);
        radioGroup = findViewById(R.id.radio);

        // Focus starts in the field so the user can type immediately.
        searchInput.requestFocus();

        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the search action and returning false leaves other keys to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                search(String.valueOf(searchInput.getText()));
                searchInput.clearFocus();

                // Hides the soft keyboard once the search has run, using the field's window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                YoYo.with(Techniques.RubberBand).duration(800).playOn(searchButton);
                return true;
            }
            return false;
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) { // search as the user types
                // Runs a full database query on every keystroke; clearing the field reloads every
                // row, because search treats an empty key as load all.
                search(String.valueOf(searchInput.getText()));
            }
        });

        // Repeats the keyboard search path: search, drop focus, hide the keyboard and bounce the
        // button.
        searchButton.setOnClickListener(v -> {

            search(String.valueOf(searchInput.getText()));
            searchInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            YoYo.with(Techniques.RubberBand).duration(800).playOn(searchButton);


        }); //search button listener

        // hide the photo
        recyclerView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);


        // Fills the list before the user types; the empty key takes the loadAll path in the
        // default title mode.
        search("");
        // The mode is set before searching, so the same text is rerun against the newly chosen
        // table and adapter; an unlisted id changes nothing.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio0:
                    searchMode = 0;
                    search(String.valueOf(searchInput.getText()));
                    break;
                case R.id.radio1:
                    searchMode = 1;
                    search(String.valueOf(searchInput.getText()));
                    break;
                case R.id.radio2:
                    searchMode = 2;
                    search(String.valueOf(searchInput.getText()));
                    break;
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        applyLocale();
    }

    @Override
    public void onStart() {
        super.onStart();
        applyLocale();
    }

    /**
     * Each branch opens its own adapter, decides whether to show the photo, loads the results,
     * closes the helper, then toggles list versus photo and installs a new adapter and
     * LinearLayoutManager.
     */
    public final void search(String key) {

/*
Here we need to receive the text that the user typed and send the text to the search function to search in the database and get the result.

 */
        List<Sh_Flower> result;
        boolean emptyResult = false;

        if (searchMode == 0) {
            DBAdapter dataSource = new DBAdapter(this);
            dataSource.open();
            // In title mode emptiness comes from isTitleUnused; when it returns true the photo
            // replaces the list, although the results are still loaded and bound.
            emptyResult = dataSource.isTitleUnused(key);
            // An empty key loads every row instead of searching.
            if (!key.isEmpty())
                result = dataSource.searchByTitle(key);
            else
                result = dataSource.loadAll();
            dataSource.dbHelper.close();

                if(!emptyResult) {

                     recyclerView.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);

                }

                else {
                     recyclerView.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);

                }



            RecyclerViewAdapterbook adapter = new RecyclerViewAdapterbook(this, result);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(adapter);
        } else if (searchMode == 1) {
            DBAdapter_Category dataSource = new DBAdapter_Category(this);
            dataSource.open();
            int empty=0;


            // A distinct query limited to one row only tests whether any category title contains
            // key; key "his" becomes "%his%", which SQLite's LIKE also matches in "History"
            // because it ignores ASCII case, and an empty key becomes "%%", which matches any
            // non-null title.
            Cursor cursor = dataSource.database.query(true, "categories",
                    dataSource.columnNames, "title LIKE ?", new String[]{"%" + key + "%"},
                    null, null, null, "1");

            if(cursor.getCount()!=0){ //not empty
                empty=0;
                cursor.close();

            }

            else{ //empty
                empty=1;
                cursor.close();

            }

            if (!key.isEmpty()) {

                // The listing query orders by title and returns at most 400 rows; a % or _ typed
                // by the user acts as a wildcard here as well.
                Cursor cursor2 = dataSource.database.query(true, "categories",
                        dataSource.columnNames, "title LIKE ?", new String[]{"%" + key + "%"},
                        null, null, "title", "400");
                result = dataSource.readCursor(cursor2);
                cursor2.close();

            } else {
                result = dataSource.loadAll();
            }


            dataSource.dbHelper.close();
            // An empty flag of 0 means the one-row probe found a match, so the list is shown.
            if(empty==0) {

                recyclerView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);

            }

            else{
                recyclerView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);

            }


            RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, result);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(adapter);
        } else if (searchMode == 2) {
            DBAdapter_Author dataSource = new DBAdapter_Author(this);
            dataSource.open();
            int empty=0;

            // Same probe as the category branch, matched against author names.
            Cursor cursor = dataSource.database.query(true, "authors",
                    dataSource.columnNames, "name LIKE ?", new String[]{"%" + key + "%"},
                    null, null, null, "1");

            if(cursor.getCount()!=0){ //not empty
                empty=0;
                cursor.close();

            }

            else{ //empty
                empty=1;
                cursor.close();

            }



            if (!key.isEmpty()) {
                // Author results are ordered by name and limited to 400 rows.
                Cursor cursor2 = dataSource.database.query(true, "authors",
                        dataSource.columnNames, "name LIKE ?", new String[]{"%" + key + "%"},
                        null, null, "name", "400");
                result = dataSource.readCursor(cursor2);
                cursor2.close();

            } else
                result = dataSource.loadAll();

            dataSource.dbHelper.close();

            if(empty==0) {

                recyclerView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);

            }

            else{
                recyclerView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);

            }


            RecyclerViewAdapter_Authors adapter = new RecyclerViewAdapter_Authors(this, result);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(adapter);
        } else {
            DBAdapter dataSource = new DBAdapter(this);
            dataSource.open();
            emptyResult = dataSource.isTitleUnused(key);

            if (!key.isEmpty())
                result = dataSource.searchByTitle(key);
            else
                result = dataSource.loadAll();
            dataSource.dbHelper.close();




                if(!emptyResult) {

                    recyclerView.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);

                }

                else {
                    recyclerView.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);

                }


            RecyclerViewAdapter_new adapter = new RecyclerViewAdapter_new(this, result);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(adapter);
        }
        // The decorator attaches the bounce effect to the list in its constructor, so the effect
        // applies though nothing keeps the decorator.
        new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(recyclerView));
    }

    /**
     * Reads the language code stored under "loc" in obbefen_prefs, defaulting to "en", and sets it
     * as the JVM default locale and on both the base context's and this activity's resources.
     */
    public final void applyLocale() {
        SharedPreferences sharedPreferences = getSharedPreferences("obbefen_prefs", Context.MODE_PRIVATE);
        String loc = sharedPreferences.getString("loc", "en");

        Locale locale = new Locale(loc);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        Configuration configuration = getResources().getConfiguration();
        // On API 17 and later the layout direction follows the locale, so a right-to-left language
        // mirrors the layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(new Locale(loc));
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
