/*
 * Shows a list of other users fetched from a profile endpoint, each row with a name, a thumbnail
 * and a follow/unfollow button. onAttach reads the signed-in user's id from default preferences
 * and opens the start screen when no usable stored user exists. onCreate loads profile fields from
 * the local user labs, then starts the fetch task and a thumbnail thread. FetchItemsTask builds
 * the query off the main thread and installs BWOUserAdapter, whose rows queue picture downloads
 * and send follow requests. The fragment-wide fields (profile strings, ServerDate, thumbnail size)
 * are read and written by both the task and the adapter.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

public class BWUFollowingFragment extends VisibleListFragment {

	private Intent mIntent;

	private String TAG = "BWUFollowingFragment";
	private String MEDIA_TYPE_PHOTO = "photo";
	private String MEDIA_TYPE_VIDEO = "video";
	private String MEDIA_TYPE_AUDIO = "audio";
	private Activity mActivity;

	private String newMessage;
	private int countnewMessage;

	private String BWUStringID;
	private UUID BWUID;
	private String BWUSERNAME = "";
	private String BWUpictures = "";
	private String BWUabout = "";
	private BWUser mBWUser;

	/**
	 * Static, so these other-user values are shared by every instance of this fragment; each
	 * follow click overwrites three of them with the clicked row's data.
	 */
	private static UUID BWOUID;
	private static String BWOUStringID;
	private static String BWOUSERNAME = "";
	private static String BWOUpictures = "";
	private static String BWOUabout = "";
	private BWOUser mBWOUser;

	private Date uJoinedDate = new Date();
	/**
	 * ServerDate and ServerTime are first formatted when the fragment object is built and
	 * refreshed at each fetch; follow requests send whatever ServerDate the latest fetch left.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String ServerDate = sdf.format(uJoinedDate);
	private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
	private String ServerTime = stf.format(uJoinedDate);

	private static final String GETOPTION = "getOption";
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETUSERDISPLAYNAME = "getUSERDISPLAYNAME";
	private static final String GETOTHERUSERDISPLAYNAME = "getOtherUSERDISPLAYNAME";
	private static final String GETOTHERUSERUN = "getOtherUSERUN";
	private static final String GETUSERPICTURETITLE = "getUSERPICTURETITLE";
	private static final String GETOTHERUSERPICTURETITLE = "getOtherUSERPICTURETITLE";
	private static final String GETUSERABOUT = "getUSERABOUT";
	private static final String GETOTHERUSERABOUT = "getOtherUSERABOUT";
	private static final String PARAMS_OPTION_13 = "13";
	private static final String PARAMS_OPTION_14 = "14";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";
	private static final String PARAMS_OPTION_6 = "6";
	private static final String PARAMS_OPTION_16 = "16";
	private static final String ENDPOINT = "https://server.example/app/MANAGEprofile.php";

	private ArrayList<BWOUser> mBWOUseritems;
	private BitmapDrawable drawable;
	/**
	 * Defaults sent with each thumbnail request; getView replaces them with the placeholder
	 * drawable's size, and a replaced value carries over to later rows.
	 */
	private String thumbnailpicturewidth = "300";
	private String thumbnailpictureheight = "300";
	private Bitmap mBitmap;
	private Drawable BWOUpicturedrawable;
	private int getposition;
	private Button followButton;
	private TextView otheruserdisplaynametextView;
	private String RunUrl;
	private OUBWSearchFetchr mOUBWSearchFetchr;

	private boolean mIsVisibleToUser;
	private boolean isStarted;

	private ThumbnailDownloader<ImageView> mThumbnailThread;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Unread-message count is read once at attach; onPrepareOptionsMenu shows it on the
		// messages item.
		countnewMessage = PreferenceManager.getDefaultSharedPreferences(
				mActivity).getInt("countnewMessage", 0);
		newMessage = PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getString("newMessage", null);

		BWUStringID = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("userName", null);

		// Three cases open the start screen: no stored id, an empty id, or an id with no matching
		// stored user. A non-empty id has to be in UUID form, since UUID.fromString throws
		// IllegalArgumentException otherwise. startActivity does not end this method, so attach
		// still completes.
		if (BWUStringID != null) {
			if (BWUStringID.equals("")) {
				mIntent = new Intent(mActivity, UStartCrimeActivity.class);
				startActivity(mIntent);
			} else {
				BWUID = UUID.fromString(BWUStringID);
				BWUserLab.get(mActivity);
				mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
				if (mBWUser == null) { // No stored user, back to Start Activity
					mIntent = new Intent(mActivity, UStartCrimeActivity.class);
					startActivity(mIntent);
				}
			}
		} else { // No user ID, back to Start Activity
			mIntent = new Intent(mActivity, UStartCrimeActivity.class);
			startActivity(mIntent);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Keeps this instance across configuration changes, so the fetched list, the fields and
		// the thumbnail thread survive a rotation without onCreate running again.
		setRetainInstance(true);

		// Before onStart, handleVisible returns at once and isResumed is false, so this only
		// resets the hint. The title block below runs only if onVisible already set
		// mIsVisibleToUser on this instance.
		setUserVisibleHint(false);
		if (mIsVisibleToUser) {
			mActivity.setTitle(R.string.user_follow_following_otheruser);
			if (mIsVisibleToUser && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
				mActivity.getActionBar().setIcon(
						R.drawable.ic_menu_friendslist);
			}
		}

		BWOUserLab.get(mActivity);
		// BWOUID is the static other-user id; if the lab lookup yields null, the static name,
		// about and picture strings keep their current values.
		mBWOUser = BWOUserLab.get(mActivity).getBWOUser(BWOUID);
		if (mBWOUser != null) {
			if (mBWOUser.getBWOUserName() != null) {
				BWOUSERNAME = mBWOUser.getBWOUserName();
			}
			if (mBWOUser.getBWOUAbout() != null) {
				BWOUabout = mBWOUser.getBWOUAbout();
			}
			if (mBWOUser.getBWOUpictures() != null) {
				BWOUpictures = mBWOUser.getBWOUpictures();
			}
		}

		BWUserLab.get(mActivity);
		// BWUID is only set in onAttach when the stored id is non-empty; each non-null profile
		// field replaces the empty-string default sent in follow requests.
		mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
		if (mBWUser != null) {
			if (mBWUser.getBWUserName() != null) {
				BWUSERNAME = mBWUser.getBWUserName();
			}
			if (mBWUser.getBWUserAbout() != null) {
				BWUabout = mBWUser.getBWUserAbout();
			}
			if (mBWUser.getBWUprofilepictures() != null) {
				BWUpictures = mBWUser.getBWUprofilepictures();
			}
		}

		mOUBWSearchFetchr = new OUBWSearchFetchr();
		// The fetch starts before the thumbnail thread exists, but onPostExecute is posted to the
		// main thread and cannot run until onCreate returns, so the adapter's queueThumbnail calls
		// find the thread started.
		updateItems();
		// new Handler() binds to the current thread's looper, here the main thread, the thread
		// allowed to touch the image views.
		mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
		mThumbnailThread
				.setListener(new ThumbnailDownloader.Listener<ImageView>() {
					@Override
					public void onThumbnailDownloaded(ImageView imageView,
							Bitmap thumbnail, VideoView videoView,
							CustomVideoController mediaController,
							String mediatype, String videourl) {
						// Results arriving while the fragment is not visible are dropped; for any
						// media type other than photo the image view is hidden instead of filled.
						if (isVisible()) {
							if (mediatype.equals(MEDIA_TYPE_PHOTO)) {
								imageView.setImageBitmap(thumbnail);
							} else {
								imageView.setVisibility(View.INVISIBLE);
							}
						}
					}
				});

		mThumbnailThread.start();
		// For a HandlerThread, getLooper waits until the started thread has prepared its looper.
		mThumbnailThread.getLooper();

	}

	public void updateItems() {
		new FetchItemsTask(ENDPOINT).execute();
	}

	private class FetchItemsTask extends
			AsyncTask<Void, Void, ArrayList<BWOUser>> {
		private String mUrl;

		public FetchItemsTask(String url) {
			mUrl = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<BWOUser> doInBackground(Void... params) {
			// Without an attached activity an empty list is returned, so onPostExecute sets an
			// empty adapter if the fragment is attached by then.
			if (mActivity == null) {
				return new ArrayList<BWOUser>();
			}
			// Refreshes the shared date strings; follow and unfollow requests from the adapter
			// reuse this ServerDate.
			uJoinedDate = new Date();
			ServerDate = sdf.format(uJoinedDate);
			ServerTime = stf.format(uJoinedDate);

			// Produces ENDPOINT with getOption=16, getUSERUN set to the user id and
			// getUSERJOINDATE set to ServerDate, each value URL-encoded by appendQueryParameter.
			String RunUrl = Uri.parse(mUrl).buildUpon()
					.appendQueryParameter(GETOPTION, PARAMS_OPTION_16)
					.appendQueryParameter(GETUSERUN, BWUStringID)
					.appendQueryParameter(GETUSERJOINDATE, ServerDate).build()
					.toString();

			BWOUserLab.get(mActivity);
			return new OUBWSearchFetchr().fetchItems(RunUrl);
		}

		@Override
		protected void onPostExecute(ArrayList<BWOUser> bwouseritems) {
			mBWOUseritems = bwouseritems;
			// A null result leaves the current adapter in place; getActivity() is null once the
			// fragment is detached, and the adapter constructor needs it.
			if (mBWOUseritems != null && getActivity() != null) { // none once the screen is left
				BWOUserAdapter adapter = new BWOUserAdapter(mBWOUseritems);
				setListAdapter(adapter);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending requests are cleared before the thread quits, so no queued download runs for
		// views of a finished screen.
		mThumbnailThread.clearQueue();
		// Quits your HandlerThread.
		mThumbnailThread.quit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The thread keeps running here, since a retained fragment can get a new view; only
		// requests for the old row views are dropped.
		mThumbnailThread.clearQueue();
	}

	/**
	 * Rows reuse convertView, so each bind resets the picture and button text from its own item
	 * rather than keeping the recycled row's state.
	 */
	private class BWOUserAdapter extends ArrayAdapter<BWOUser> {

		public BWOUserAdapter(ArrayList<BWOUser> bwousers) {
			super(getActivity(), 0, bwousers);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity()
						.getLayoutInflater()
						.inflate(R.layout.list_item_follow,
								null);
			}
			final BWOUser item = getItem(position);
			// getposition, otheruserdisplaynametextView and followButton are fragment fields that
			// end up holding the most recently built row, not any particular one.
			getposition = position;

			otheruserdisplaynametextView = (TextView) convertView
					.findViewById(R.id.follow_ousername_textView);

			otheruserdisplaynametextView.setText(item.getBWOUserName());

			// A user with an empty display name shows the search-empty hint text instead.
			if (item != null && item.getBWOUserName() != null
					&& item.getBWOUserName().equals("")) {
				otheruserdisplaynametextView
						.setText(R.string.user_search_empty_hint);
			}

			ImageView pictureImageView = (ImageView) convertView
					.findViewById(R.id.follow_profilepic_imageView);
			// The placeholder is set first so a recycled row does not show the previous user's
			// picture while this one downloads; its size also feeds the thumbnail request below.
			pictureImageView
					.setImageResource(R.drawable.ic_no_content_spaceman);

			// No video playback in this list: a null view and controller go to the downloader.
			VideoView videoView = null;
			CustomVideoController mediaController = null;

				followButton = (Button) convertView
						.findViewById(R.id.follow_Button);
				followButton.setEnabled(true);
				// A new listener is set on each bind and captures this row's item, so a click acts
				// on the item now shown, even on a recycled button.
				followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Perform action on click
						if (item != null) {
							// the button acts on its own row's user
							BWOUStringID = item.getBWOUStringID();
							BWOUSERNAME = item.getBWOUserName();
							BWOUabout = item.getBWOUAbout();
							// The flag and text flip before the request, so the row shows the new
							// state whatever the request's outcome. Option 6 is sent when
							// following starts and option 14 when it stops, each with both users'
							// ids, names, about texts and ServerDate.
							if (!item.getFollowing()) {
								item.setFollowing(true);
								((Button) v)
										.setText(R.string.user_follow_unfollow_otheruser);

								try {
									RunUrl = Uri
											.parse(ENDPOINT)
											.buildUpon()
											.appendQueryParameter(GETOPTION,
													PARAMS_OPTION_6)
											.appendQueryParameter(GETUSERUN,
													BWUStringID)
											.appendQueryParameter(
													GETOTHERUSERUN, BWOUStringID)
											.appendQueryParameter(
													GETUSERDISPLAYNAME,
													BWUSERNAME)
											.appendQueryParameter(
													GETOTHERUSERDISPLAYNAME,
													BWOUSERNAME)
											.appendQueryParameter(GETUSERABOUT,
													BWUabout)
											.appendQueryParameter(
													GETOTHERUSERABOUT, BWOUabout)
											.appendQueryParameter(
													GETUSERJOINDATE, ServerDate)
											.build().toString();

									mOUBWSearchFetchr.runUrl(RunUrl);
								} catch (ClientProtocolException ce) {
								} catch (IOException ie) {
								} catch (Exception ce) {
								}

							} else {
								item.setFollowing(false);
								((Button) v)
										.setText(R.string.user_follow_follow_otheruser);

								try {
									RunUrl = Uri
											.parse(ENDPOINT)
											.buildUpon()
											.appendQueryParameter(GETOPTION,
													PARAMS_OPTION_14)
											.appendQueryParameter(GETUSERUN,
													BWUStringID)
											.appendQueryParameter(
													GETOTHERUSERUN, BWOUStringID)
											.appendQueryParameter(
													GETUSERDISPLAYNAME,
													BWUSERNAME)
											.appendQueryParameter(
													GETOTHERUSERDISPLAYNAME,
													BWOUSERNAME)
											.appendQueryParameter(GETUSERABOUT,
													BWUabout)
											.appendQueryParameter(
													GETOTHERUSERABOUT, BWOUabout)
											.appendQueryParameter(
													GETUSERJOINDATE, ServerDate)
											.build().toString();

									mOUBWSearchFetchr.runUrl(RunUrl);
								} catch (ClientProtocolException ce) {
								} catch (IOException ie) {
								} catch (Exception ce) {
								}
							}
						}

					}
				});
				// Sets the text from the item's flag on each bind; the listener above changes it
				// only on click.
				if (item.getFollowing()) {
					followButton
							.setText(R.string.user_follow_unfollow_otheruser);
				} else {
					followButton
							.setText(R.string.user_follow_follow_otheruser);
				}

			// Worked case: a placeholder of intrinsic size 96 by 96 makes both strings "96".
			// Intrinsic values are checked after minimum ones, so they win when positive; a
			// drawable with no positive size leaves the previous row's values.
			drawable = (BitmapDrawable) pictureImageView.getDrawable();
			if (drawable != null) {
				if (drawable.getMinimumWidth() > 0) {
					thumbnailpicturewidth = String.valueOf(drawable
							.getMinimumWidth());
				}
				if (drawable.getIntrinsicWidth() > 0) {
					thumbnailpicturewidth = String.valueOf(drawable
							.getIntrinsicWidth());
				}
				if (drawable.getMinimumHeight() > 0) {
					thumbnailpictureheight = String.valueOf(drawable
							.getMinimumHeight());
				}
				if (drawable.getIntrinsicHeight() > 0) {
					thumbnailpictureheight = String.valueOf(drawable
							.getIntrinsicHeight());
				}
			}
			mThumbnailThread.queueThumbnail(pictureImageView, videoView,
					mediaController, pictureImageView, item.getBWOUmediatype(),
					item.getBWOUvideos(), item.getBWOUpictures(),
					thumbnailpicturewidth, thumbnailpictureheight);

			return convertView;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// isStarted gates handleVisible, so the title and icon are set only once the fragment has
		// started and its hint says visible.
		isStarted = true;
		handleVisible();

	}

	@Override
	public void onStop() {
		super.onStop();
		onInVisible();

	}

	/**
	 * Runs on each hint change, including the call in onCreate; losing visibility while resumed
	 * clears mIsVisibleToUser.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		handleVisible();
		if (isResumed() && !isVisibleToUser) {
			onInVisible();

		}

	}

	@SuppressLint("NewApi")
	public void onVisible() {
		mIsVisibleToUser = true;
		// The action bar icon needs API 11 (HONEYCOMB) or newer, hence the version check.
		mActivity.setTitle(R.string.user_follow_following_otheruser);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mActivity
					.getActionBar()
					.setIcon(
							R.drawable.ic_menu_friendslist);
		}
	}

	public void onInVisible() {

		mIsVisibleToUser = false;

	}

	private void handleVisible() {
		if (!isStarted)
			return;
		if (getUserVisibleHint()) {
			// visible
			onVisible();
		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem toggleMessageItem = menu.findItem(R.id.menu_item_messages);
		// Example: a count of 3 gives the title "3 " and shows the item; a count of 0 leaves the
		// item as the inflated menu defines it.
		if (countnewMessage > 0) {
			toggleMessageItem.setTitle(countnewMessage + " ");
			toggleMessageItem.setVisible(true);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_bw_fragment, menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_feed:
			mIntent = new Intent(mActivity, BWUFeedActivity.class);
			startActivity(mIntent);
			return true;
		case R.id.menu_item_messages:
			// Opening messages switches on the three polling alarms before starting the messages
			// screen.
			PollService.setServiceAlarm(mActivity, true);

			PollInternetService.setServiceAlarm(mActivity, true);

			PollFeedService.setServiceAlarm(mActivity, true);

			mIntent = new Intent(mActivity, UMessageCrimeActivity.class);
			startActivity(mIntent);
			return true;
		case R.id.menu_item_addmedia:
			mIntent = new Intent(mActivity, BWUAddMediaActivity.class);
			startActivity(mIntent);
			return true;
		case R.id.menu_item_search:
			mIntent = new Intent(getActivity(), OUBWListActivity.class);
			startActivity(mIntent);
			return true;

		case R.id.menu_item_preferences:
			mIntent = new Intent(mActivity, UPreferenceStartActivity.class);
			startActivity(mIntent);
			return true;
		case R.id.menu_item_contactus:
			mIntent = new Intent(mActivity, BWUContactUsActivity.class);
			startActivity(mIntent);
			return true;
		case R.id.menu_item_logout:
			mIntent = new Intent(mActivity, ULoginCrimeActivity.class);
			startActivity(mIntent);
			return true;
		// Consumed here without starting another screen.
		case R.id.menu_item_profile:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
