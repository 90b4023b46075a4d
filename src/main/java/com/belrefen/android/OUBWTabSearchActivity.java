/*
 * Shows a swipeable pager of three fragments, each tab titled with an icon followed by localized
 * text. onCreate reads values from the launching Intent, builds the fragment list with
 * gettabsFragments, and hands it to a FragmentPagerAdapter set on the layout's pager view. The
 * adapter serves pages by list position, reports the list size as its count, and maps positions 0
 * to 2 to fixed icon and string resources for the titles.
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
import java.util.UUID;

public class OUBWTabSearchActivity extends FragmentActivity {
	private static final String TAG = "OUBWTabSearchActivity";
	
	/**
	 * Keys for the launching Intent's extras; onCreate reads only the ID, string ID, user name and
	 * pictures values.
	 */
	public static final String EXTRA_BWOUID = "com.belrefen.android.bwouid";
	public static final String EXTRA_BWOUStringID ="com.belrefen.android.bwoustringid";
	public static final String EXTRA_BWOUSERNAME ="com.belrefen.android.bwouname";
	public static final String EXTRA_BWOUpictures ="com.belrefen.android.bwoupictures";
	public static final String EXTRA_BWOUpictureheights ="com.belrefen.android.bwoupictureheights";
	public static final String EXTRA_BWOUpicturewidths ="com.belrefen.android.bwoupicturewidths";
	public static final String EXTRA_BWOUpicturetags = "com.belrefen.android.bwoupicturetags";
	public static final String EXTRA_BWOUpicturetitles = "com.belrefen.android.bwoupicturetitles";
	public static final String EXTRA_BWOUABOUT = "com.belrefen.android.bwouabout";
	
	
	private UUID BWOUID;
	private String BWOUStringID;
	private String BWOUSERNAME;
	private String BWOUpictures;
	private String BWOUpicturetitles;
	private ViewPager mViewPager;
	private FragmentTabHost mTabHost;
	private ArrayList<Fragment> tabsFragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mViewPager = new ViewPager(this);                 
		setContentView(R.layout.fragment_oubwtab);
		mViewPager.setId(R.id.pager);
		
		// UUID.fromString throws if the extra is absent or not in UUID form, so onCreate needs a
		// valid value under EXTRA_BWOUID.
		BWOUID=UUID.fromString(getIntent().getStringExtra(OUBWTabSearchActivity.EXTRA_BWOUID));
		BWOUStringID=getIntent().getStringExtra(OUBWTabSearchActivity.EXTRA_BWOUStringID);
		BWOUSERNAME=getIntent().getStringExtra(OUBWTabSearchActivity.EXTRA_BWOUSERNAME);
		BWOUpictures=getIntent().getStringExtra(OUBWTabSearchActivity.EXTRA_BWOUpictures);
		
	
		// From here on mViewPager is the view inflated by setContentView, so the adapter is set on
		// the pager the user actually sees.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		tabsFragments = gettabsFragments(BWOUID, BWOUStringID, BWOUSERNAME, BWOUpictures);

		OUBWTabPagerAdapter adapter =
				new OUBWTabPagerAdapter(fm,tabsFragments);
		mViewPager.setAdapter(adapter);
		
		PagerTabStrip strip = new PagerTabStrip(OUBWTabSearchActivity.this);
		  strip.findViewById(R.id.viewPager);
		  
	}
	
	/**
	 * Builds a new list of three fragments in page order, list fragment first; they are created
	 * with no arguments, so the result is the same whatever values are passed.
	 */
	private ArrayList<Fragment> gettabsFragments(UUID getBWOUID, String getBWOUStringID, String getBWOUSERNAME, String getBWOUpictures){
		ArrayList<Fragment> fList = new ArrayList<Fragment>();
		fList.clear();
		Fragment f1 = new OUBWListFragment();
		Fragment f2 = new OUBWListPeopleFragmentUNUSED();
		Fragment f3 = new OUBWListTagsFragmentUNUSED();
		fList.add(f1);
		fList.add(f2);
		fList.add(f3);
		return fList;
	}
	
	
	private class OUBWTabPagerAdapter extends FragmentPagerAdapter {
         private ArrayList<Fragment> pagerfragments;
         Resources res = getResources();
         
         
         /**
          * Scratch fields reassigned on every getPageTitle call; each call creates a new builder,
          * so titles returned earlier are not altered.
          */
         Drawable myDrawable;

       	String title;
       	SpannableStringBuilder sb;
		ImageSpan span;
         
         public OUBWTabPagerAdapter(FragmentManager fm, ArrayList<Fragment> getfragments) {
             super(fm);
             pagerfragments = getfragments;
         }
         @Override
         public Fragment getItem(int pos) {
             // Returns the same instance from the list each time; FragmentPagerAdapter asks for it
             // only when the fragment manager holds no fragment for that position yet.
             return pagerfragments.get(pos);

         }
         @Override
         public int getCount() {
            return pagerfragments.size();
         }
        // Tab title with an icon drawn in front of the text
        @Override
  	  	public CharSequence getPageTitle(int position) {
  	  		
  	  	  switch(position){
  	  	  
  	  	  		case 0:
  	  	  			myDrawable = res.getDrawable(R.drawable.ic_menu_gallery);
  					title = res.getString(R.string.tab_photos_videos);
  					// Two leading spaces: the image span covers the first, the second separates
  					// icon from text; for a title "Tags" the text is "  Tags" and the icon
  					// replaces index 0.
  					sb = new SpannableStringBuilder("  "+title);
  					// ImageSpan draws the drawable inside its bounds, so without setting them to
  					// the intrinsic size the icon would have no area.
  					myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
  					span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
  					// Span over [0,1) only, exclusive at both ends so text inserted beside it does
  					// not join the icon.
  					sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  				    return sb;
  	  	  			
  				case 1:
  				  myDrawable = res.getDrawable(R.drawable.ic_menu_allfriends);
				  title = res.getString(R.string.user_search_people);
				  sb = new SpannableStringBuilder("  "+title);
				  myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
				  span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
				  sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
			      return sb;
			      
				case 2:

		      	  myDrawable = res.getDrawable(R.drawable.ic_menu_friendslist);
		      	  title = res.getString(R.string.user_search_tags);
		      	  sb = new SpannableStringBuilder("  "+title);
		      	  myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
		      	span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
		      	sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		      	return sb; 
  	  	  	}
  	  	  // Reached only for positions outside 0 to 2, which a three-page adapter does not
  	  	  // request.
  	  	  return null;
  	  	}
    }
}
