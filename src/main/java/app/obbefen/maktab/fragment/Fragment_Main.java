/*
 * Fills one tab of the main pager: the "FRG1" argument picks which list the RecyclerView shows.
 * Index 0 uses DBAdapter_Category, 1 DBAdapter_Author, 2 the "books" table, and 3 DBAdapter_Fav;
 * any other index shows the same list as 0. Each branch opens its adapter, loads a List of
 * Sh_Flower, closes the helper, then binds a row adapter under a vertical LinearLayoutManager.
 * onResume reloads only tab 3.
 */
package app.obbefen.maktab.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter;
import app.obbefen.maktab.db.DBAdapter_Author;
import app.obbefen.maktab.db.DBAdapter_Category;
import app.obbefen.maktab.db.DBAdapter_Fav;
import app.obbefen.maktab.db.Sh_Flower;
import app.obbefen.maktab.rv.RecyclerViewAdapter;
import app.obbefen.maktab.rv.RecyclerViewAdapter_Authors;
import app.obbefen.maktab.rv.RecyclerViewAdapterbook;

import java.util.List;

public class Fragment_Main extends Fragment {

    /**
     * Set from "FRG1" in onCreateView, which must run before onResume reads it; ViewPagerAdapter
     * passes values 0 to 3.
     */
    public int tabIndex;
    public RecyclerView recyclerView;
    public Context context;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_layout, container, false);

        // The context is taken from the parent container, so the fragment has to be inflated into
        // one; it is kept for the reload in onResume.
        context=container.getContext();

        getActivity().getSharedPreferences("obbefen",Context.MODE_PRIVATE);

        tabIndex=getArguments().getInt("FRG1");

        recyclerView = view.findViewById(R.id.recyclerview);

        // The list rows are read in full before the helper is closed, so the row adapter works
        // only on the in-memory list.
        if (tabIndex==0){
            DBAdapter_Category dbAdapter_category = new DBAdapter_Category(context);
            dbAdapter_category.open();
            List<Sh_Flower> flowers = dbAdapter_category.loadAll();
            dbAdapter_category.dbHelper.close();
            RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(context,flowers);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(
                    recyclerView.getContext());
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(recyclerViewAdapter);
        }
        else if (tabIndex==1){
            DBAdapter_Author dbAdapter = new DBAdapter_Author(context);
            dbAdapter.open();
            List<Sh_Flower> flowers = dbAdapter.loadAll();
            dbAdapter.dbHelper.close();
            RecyclerViewAdapter_Authors rv = new RecyclerViewAdapter_Authors(context, flowers);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(rv);
        }

        else if (tabIndex==2){
            DBAdapter dbAdapter = new DBAdapter(context);
            dbAdapter.open();
            // All rows from "books", ordered by id descending with the limit "1500": at most 1500
            // rows, highest id first; readCursor turns them into Sh_Flower items.
            Cursor cursor = dbAdapter.database.query("books", dbAdapter.columnNames,null,
                    null, null, null,
                    "id DESC","1500");
            List<Sh_Flower> flowers = dbAdapter.readCursor(cursor);
            dbAdapter.dbHelper.close();
            RecyclerViewAdapterbook rv = new RecyclerViewAdapterbook(context, flowers);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(rv);
        }
        else if (tabIndex==3){
            DBAdapter_Fav dbAdapter = new DBAdapter_Fav(context);
            dbAdapter.open();
            List<Sh_Flower> flowers = dbAdapter.loadAll();
            dbAdapter.dbHelper.close();
            // Tab 3 shows its rows with the same row adapter as tab 2, so both lists look alike.
            RecyclerViewAdapterbook rv = new RecyclerViewAdapterbook(context, flowers);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(rv);
        }

        else {
            DBAdapter_Category dbAdapter_category = new DBAdapter_Category(context);
            dbAdapter_category.open();
            List<Sh_Flower> flowers = dbAdapter_category.loadAll();
            dbAdapter_category.dbHelper.close();
            RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(context,flowers);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(
                    recyclerView.getContext());
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(recyclerViewAdapter);
        }

        return view;
    }

    /**
     * onResume runs after onCreateView and on each return to the foreground, so a fresh adapter
     * rebuilt from DBAdapter_Fav shows rows added or removed elsewhere. The other tabs keep the
     * list loaded when their view was created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (tabIndex==3){
            DBAdapter_Fav dbAdapter = new DBAdapter_Fav(context);
            dbAdapter.open();
            List<Sh_Flower> flowers = dbAdapter.loadAll();
            dbAdapter.dbHelper.close();
            RecyclerViewAdapterbook rv = new RecyclerViewAdapterbook(context, flowers);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(rv);
        }
    }
}
