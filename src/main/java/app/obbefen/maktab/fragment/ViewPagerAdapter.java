/*
 * Gives the main pager one Fragment_Main per entry in titles: page i gets "FRG1" = i, which picks
 * its list, and shows titles[i] as its title.
 */
package app.obbefen.maktab.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array length sets getCount, so adding a title adds a page.
     */
    public String[] titles={"0","1","2","3"};

    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("FRG1",i);
        Fragment fragment = new Fragment_Main();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
