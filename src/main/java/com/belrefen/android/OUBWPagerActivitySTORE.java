/*
 * Pages through every post in BWOUserLab's list, one OUBWPagerFragmentSTORE per post, opening on
 * the post whose UUID arrives in the intent. The title follows the selected post's user name.
 * Touch paging is turned off, so the page changes only through next_fragment.
 */
package com.belrefen.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.UUID;

public class OUBWPagerActivitySTORE extends FragmentActivity {
	
	private static final String TAG = "OUBWPagerActivitySTORE";
	private ViewPager mViewPager;
	private ArrayList<BWOUser> mBWOUsers;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);
		
		mViewPager = new OUBWViewPager(this);		
		mViewPager.setId(R.id.fragmentContainer);
		setContentView(mViewPager);
		
		mBWOUsers = BWOUserLab.get(this).getBWOUsers();
		
		FragmentManager fm = getSupportFragmentManager();
		mViewPager.setAdapter(new OUBWPagerAdapter(fm));
		
		UUID BWOUID = (UUID)getIntent()
				.getSerializableExtra(OUBWPagerFragmentSTORE.EXTRA_BWOUID);
		
		// If no UUID matches, the pager stays on item 0 and the title is not set; the listener is
		// attached only after this, so the first title is set here.
		for (int i = 0; i < mBWOUsers.size(); i++) {
			if (mBWOUsers.get(i).getBWOUID().equals(BWOUID)) {

				mViewPager.setCurrentItem(i);
				if (mBWOUsers.get(i).getBWOUserName() != null) {
					setTitle(mBWOUsers.get(i).getBWOUserName());
				}
				break;
			}
		}
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageScrollStateChanged(int pos) {			
			}			
			@Override
			public void onPageScrolled(int pos, float posOffset,
					int posOffsetPixels) {				
			}			
			@Override
			public void onPageSelected(int pos) {
				BWOUser bwouser = mBWOUsers.get(pos);
				// Set the title using the user name
				if (bwouser.getBWOUserName() != null) {
					setTitle(bwouser.getBWOUserName());
				}
			}
		});
		
	}		
	
	/**
	 * Overriding these three methods stops the user from paging by touch while setCurrentItem
	 * still works.
	 */
	private class OUBWViewPager extends ViewPager {
   	 
   	    public OUBWViewPager(Context context) {
   	        super(context);
   	    }
   	 
   	    // Stops every type of touch
   	    @Override
   	    public boolean onTouchEvent(MotionEvent ev) {
   	        return false;
   	    }
   	 
   	    // Never intercepts touch events, so swiping cannot start scrolling
   	    @Override
   	    public boolean onInterceptTouchEvent(MotionEvent event) {
   	        return false;
   	    }
   	    
   	    // Reports that the pager cannot scroll horizontally
   	    @Override
   	    public boolean canScrollHorizontally(int direction) {
   	        return false;
   	    }
   	    
   	}
	
	private class OUBWPagerAdapter extends FragmentStatePagerAdapter {
		
		public OUBWPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int pos) {
			// Each page gets a new fragment holding the post's UUID and the whole list;
			// FragmentStatePagerAdapter destroys fragments that go off screen and keeps only their
			// saved state.
			BWOUser bwouser = mBWOUsers.get(pos);
			return OUBWPagerFragmentSTORE.newInstance(bwouser.getBWOUID(), mBWOUsers);
		}
				
		@Override
		public int getCount() {
			return mBWOUsers.size();			
		}
	}
    
    /**
     * Moves forward by one page; ViewPager clamps a request past the last item to the last one.
     */
    public void next_fragment(){
    	mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
    }
    

}
