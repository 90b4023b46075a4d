/*
 * Shows one user's screen as two swipeable tabs, media and direct messages. onCreate reads the
 * user's UUID, string id, name and picture from the launching Intent and builds both fragments
 * with those values. It hands the fragments to a FragmentPagerAdapter on the layout's pager view,
 * and the adapter serves them by position and draws each tab title as an icon followed by text.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.UUID;

public class OUBWTabActivity extends FragmentActivity {
	
	/**
	 * These are the Intent extra keys. The launching Intent must carry EXTRA_BWOUID as a valid
	 * UUID string, because onCreate parses it with no null or format check.
	 */
	public static final String EXTRA_BWOUID = "com.belrefen.android.bwouid";
	public static final String EXTRA_BWOUStringID = "com.belrefen.android.bwoustringid";
	public static final String EXTRA_BWOUSERNAME = "com.belrefen.android.bwouname";
	public static final String EXTRA_BWOUpictures = "com.belrefen.android.bwoupictures";
	public static final String EXTRA_BWOUpicturetitles = "com.belrefen.android.bwoupicturetitles";
	public static final String EXTRA_BWOUpicturetags = "com.belrefen.android.bwoupicturetags";
	public static final String EXTRA_BWOUpicturewidths = "com.belrefen.android.bwoupicturewidths";
	public static final String EXTRA_BWOUpictureheights = "com.belrefen.android.bwoupictureheights";
	public static final String EXTRA_BWOUABOUT = "com.belrefen.android.bwouabout";
    
    private static final String TAG = "OUBWTabActivity";
	private ViewPager mViewPager;
	private FragmentTabHost mTabHost;
	private UUID BWOUID;
	private String BWOUStringID;
	private String BWOUSERNAME;
	private String BWOUpictures;
	private String BWOUpicturetitles;
	private ArrayList<Fragment> tabsFragments = new ArrayList<Fragment>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		mViewPager = new ViewPager(this);
		
        setContentView(R.layout.fragment_oubwtab);
        
        mViewPager.setId(R.id.pager);
        
        // UUID.fromString throws on a missing or malformed extra, which stops the activity from
        // starting.
        BWOUID = UUID.fromString(getIntent().getStringExtra(EXTRA_BWOUID));
        BWOUStringID = getIntent().getStringExtra(EXTRA_BWOUStringID);
        BWOUSERNAME = getIntent().getStringExtra(EXTRA_BWOUSERNAME);
        BWOUpictures = getIntent().getStringExtra(EXTRA_BWOUpictures);
        
        // The pager used from here on comes from the inflated layout; this lookup replaces the
        // ViewPager created above.
        mViewPager = (ViewPager)findViewById(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();
        
		// The list order fixes the positions that getPageTitle labels: 0 is media and 1 is
		// messages.
		tabsFragments = gettabsFragments(BWOUID, BWOUStringID, BWOUSERNAME, BWOUpictures);
        OUBWTabPagerAdapter adapter = new OUBWTabPagerAdapter(fm, tabsFragments);
		mViewPager.setAdapter(adapter);
		PagerTabStrip pagerTabStrip = new PagerTabStrip(this); 
        
		pagerTabStrip.findViewById(R.id.viewPager);
   }
	
	/**
	 * Builds a new list on each call, in the order that getPageTitle's cases expect.
	 */
	private ArrayList<Fragment> gettabsFragments(UUID id, String stringid, String name, String profilepicture) {
		ArrayList<Fragment> fList = new ArrayList<Fragment>();
		
		fList.clear();
		
		Fragment mediaFragment = OUBWMediaListTabFragment.newInstance(id, stringid, name, profilepicture);
		Fragment messageFragment = UMessageListFragment.newInstance(OUBWTabActivity.this, id, stringid, name, profilepicture);
		fList.add(mediaFragment);
		fList.add(messageFragment);
		
		return fList;
	}
	
	private class OUBWTabPagerAdapter extends FragmentPagerAdapter {
		
		Resources res = OUBWTabActivity.this.getResources();
		
		private ArrayList<Fragment> pagerfragments;
		
		/**
		 * These fields are reused and overwritten by every getPageTitle call rather than kept per
		 * tab.
		 */
		Drawable myDrawable;
		String title;
		SpannableStringBuilder sb;
		ImageSpan span;
		
		public OUBWTabPagerAdapter(FragmentManager fm, ArrayList<Fragment> receivedfragments) {
			
			super(fm);
			
			pagerfragments = receivedfragments;
		}

		@Override
		public Fragment getItem(int pos) {
			
			return pagerfragments.get(pos);
		}

		@Override
		public int getCount() {
			
			return pagerfragments.size();
		}
		
		/**
		 * Positions past 1 return null, so a third fragment would also need a new case to get a
		 * title.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			
			switch(position) {
			case 0:
				 
				// Replace the first blank space with an image icon
				myDrawable = res.getDrawable(R.drawable.ic_menu_gallery);
				title = res.getString(R.string.tab_photos_videos);
				// The span covers index 0 to 1, so the icon replaces the first space and the
				// second space separates it from the text; for example, Photos shows as icon,
				// space, Photos.
				sb = new SpannableStringBuilder("  " + title);
				// The bounds set the width the span takes in the title, and using the intrinsic
				// size keeps the icon unscaled.
				myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
				span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
				sb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				return sb;
			case 1:
			
				// Builds the title the same way as position 0, with the send icon and the
				// direct-message title.
				myDrawable = res.getDrawable(R.drawable.ic_menu_send);
				title = res.getString(R.string.tab_direct_message);
				sb = new SpannableStringBuilder("  " + title);
				myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
				span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
				sb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				return sb;
			
			default:
			
				return null;
			
			}
		}
	}
}
