/*
 * Pages through one book. The constructor reads the book's docid values in ascending order into
 * flowers and takes pageCount from countAll. It also keeps the display settings, after which
 * getItem can build a Fragment_Book_Page for position i from the i-th docid and those settings.
 * Because position i maps to flowers.get(i).id, pageCount must not exceed the number of docids
 * read.
 */
package app.obbefen.maktab.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.obbefen.maktab.db.DBAdapter_Book_Id;
import app.obbefen.maktab.db.Sh_Flower;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter_Book_Page extends FragmentStatePagerAdapter {

    public String bookName,searchQuery;
    public int pageCount,theme,textSize;
    public Boolean showDiacritics;
    public List<Sh_Flower> flowers;
    public DBAdapter_Book_Id dbAdapter;

    public ViewPagerAdapter_Book_Page(@NonNull FragmentManager fm, Context context, String bookName, boolean showDiacritics, int textSize, int theme, String searchQuery) {
        super(fm);
        dbAdapter=new DBAdapter_Book_Id(context, bookName);
        flowers=new ArrayList<>();

        dbAdapter.open();
        // Sorted by docid, so position 0 is the smallest id: docids 5, 6 and 9 put page 9 at
        // position 2.
        Cursor cursor= dbAdapter.database.query("pagestextsearch_docsize", dbAdapter.columnNames, null,
                null, null, null, "docid");
        if (cursor.getCount()>0) {
            // moveToNext starts from before the first row, so the loop visits each row once.
            while (cursor.moveToNext()) {
                Sh_Flower f = new Sh_Flower();
                f.id = cursor.getInt(cursor.getColumnIndex("docid"));
                flowers.add(f);
            }
        }
        cursor.close();
        pageCount=dbAdapter.countAll();
        dbAdapter.dbHelper.close();
        this.bookName=bookName;
        this.showDiacritics=showDiacritics;
        this.textSize=textSize;
        this.theme=theme;
        this.searchQuery=searchQuery;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("FRG1",i);
        bundle.putString("BookName_webview",bookName);
        bundle.putString("Search",searchQuery);
        // These keys are the ones Fragment_Book_Page reads from its arguments.
        bundle.putInt("int_webview",flowers.get(i).id);
        bundle.putBoolean("tashkil",showDiacritics);
        bundle.putInt("txt_size",textSize);
        bundle.putInt("Theme",theme);
        Fragment fragment = new Fragment_Book_Page();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page fragment from the current field
     * values instead of keeping the old ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
