/*
 * Three-page pager: the media list, following and followers fragments are built once in that order
 * and handed to a FragmentPagerAdapter, which serves them by position. Each tab title is an icon
 * drawn by an ImageSpan over a space, with no text beside it.
 */
package com.belrefen.android;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.ArrayList;

public class BWUTabActivity extends FragmentActivity {
    private static final String TAG = "BWUTabActivity";
    private FragmentTabHost mTabHost;
    private android.support.v4.view.ViewPager mViewPager;
    private ArrayList<Fragment> tabsFragments = new ArrayList<Fragment>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = new ViewPager(this);

        setContentView(R.layout.fragment_oubwtab);
        mViewPager.setId(R.id.pager);
        // The adapter is attached to the pager from the inflated layout, which replaces the
        // instance created above.
        mViewPager = (ViewPager) findViewById(R.id.pager);

        FragmentManager fm = getSupportFragmentManager();
        tabsFragments =gettabsFragments();
        BWUTabPagerAdapter adapter = new BWUTabPagerAdapter(fm, tabsFragments);
        mViewPager.setAdapter(adapter);
        new PagerTabStrip(this).findViewById(R.id.viewPager);


    }

    /**
     * The list order fixes positions 0, 1 and 2, which must match the icon cases in getPageTitle.
     */
    private ArrayList<Fragment> gettabsFragments() {


        ArrayList<Fragment> fList = new ArrayList<Fragment>();

        Fragment f1 = new BWUMediaListFragment();
        Fragment f2 = new BWUFollowingFragment();
        Fragment f3 = new BWUFollowersFragment();

        fList.add(f1);
        fList.add(f2);
        fList.add(f3);

        return fList;
    }

    /**
     * Returns the same fragment objects passed in, rather than making new ones per position.
     */
    private class BWUTabPagerAdapter extends FragmentPagerAdapter {
        Resources res = getResources();
        /**
         * Always empty, so every title is just two spaces before the icon replaces the first.
         */
        String title = "";

        private ArrayList<Fragment> pagerfragments;
        Drawable myDrawable;
        SpannableStringBuilder sb;
        ImageSpan span;

        public BWUTabPagerAdapter(FragmentManager fm,ArrayList<Fragment> receivedfragments) {
            super(fm);

            this.pagerfragments = receivedfragments;
        }

        @Override
        public Fragment getItem(int pos) {


            // pos runs from 0 to getCount minus one, as called by the pager.
            return pagerfragments.get(pos);
        }



        @Override
        public int getCount() {
            return pagerfragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions past 2 get a null title; adding a fragment needs a new case here.
            switch (position) {
                case 0:
                    myDrawable = res.getDrawable(R.drawable.ic_menu_gallery);
                    // "  " plus the empty title gives two characters; the span over 0 to 1 draws
                    // the icon in place of the first space.
                    sb = new SpannableStringBuilder("  " + title);
                    // Image span showing the tab icon
                    myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
                    span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
                    sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return sb;

                case 1: {
                    myDrawable = res.getDrawable(R.drawable.ic_menu_friendslist);
                    sb = new SpannableStringBuilder("  " + title);
                    // Image span showing the tab icon
                    myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
                    // This local span shadows the field, which only case 0 assigns.
                    ImageSpan span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
                    sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return sb;
                }

                case 2: {
                    myDrawable = res.getDrawable(R.drawable.ic_menu_allfriends);
                    sb = new SpannableStringBuilder("  " + title);
                    // Image span showing the tab icon
                    myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
                    sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return sb;
                }

                default:
                    return null;
            }
        }
    }
}
