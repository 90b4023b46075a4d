/*
 * Tests the messaging screens against a backend started before each test. The setup signs up the
 * device user and has a second user send them two messages, so exactly one conversation exists.
 * Helpers open the conversation list, wait for its rows and click the first one to reach the
 * thread screen. Tests then check rows, replies, delete and block, the poll service's count and
 * notification, and the contact form, mostly by polling the backend's recorded state.
 */
package com.belrefen.android;

import static com.belrefen.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MessagesTest {
	/**
	 * me is the device's signed-up user; other is the id that otherUser returns, and otherName is
	 * the name it was given.
	 */
	String me, other, otherName;

	@Before
	public void conversation() throws Exception {
		startBackend();
		me = signUp(unique("me"));
		otherName = unique("other");
		other = otherUser(otherName);
		say(other, me, "hi there");
		say(other, me, "are you around");
	}

	static void say(String from, String to, String text) throws Exception {
		// Sends a message from one user to another through the backend's message endpoint; only
		// the text is encoded with enc, and the date and time are fixed.
		call("http://api.example/service/MANAGEmsgsAcomments.php?getOption=2&getUSERUN=" + from + "&getOtherUSERUN=" + to
				+ "&getUMessage=" + enc(text) + "&getUMessageDate=2026-12-18&getUMessageTime=10:00:00", null);
	}

	ListView conversations(UMessageCrimeActivity list, int count) throws Exception {
		ListView view = list.findViewById(android.R.id.list);
		// Rows arrive after a background fetch, so this polls until the adapter exists and holds
		// exactly count rows.
		waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == count);
		return view;
	}

	UMessageListActivity openConversation() throws Exception {
		UMessageCrimeActivity list = Robolectric.buildActivity(UMessageCrimeActivity.class).setup().get();
		ListView view = conversations(list, 1);
		// Clicking row 0 should start the thread screen, but Robolectric only records the intent,
		// so the test builds that screen itself just below.
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		assertEquals(UMessageListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		return Robolectric.buildActivity(UMessageListActivity.class).setup().get();
	}

	@Test
	public void conversationListShowsEachConversationAndKeepsTheSnapshot() throws Exception {
		UMessageCrimeActivity list = Robolectric.buildActivity(UMessageCrimeActivity.class).setup().get();
		ListView view = conversations(list, 1);
		View row = view.getAdapter().getView(0, null, view);
		assertEquals(otherName, ((TextView) row.findViewById(R.id.msg_ousername_textView)).getText().toString());
		assertEquals("are you around", ((TextView) row.findViewById(R.id.msg_lastmessage_textView)).getText().toString());
		// The list keeps a snapshot of the latest conversation in default preferences: the other
		// user's name followed by a fixed suffix, and the whole stored string is compared.
		assertEquals(otherName + "4oCw1", PreferenceManager.getDefaultSharedPreferences(list).getString("lastMessage", null));
	}

	@Test
	public void conversationShowsBothUsersMessagesAndSendsReplies() throws Exception {
		UMessageListActivity conversation = openConversation();
		ListView view = conversation.findViewById(android.R.id.list);
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("hi there", ((UMessage) view.getAdapter().getItem(0)).getUMessage());
		assertEquals(otherName, ((UMessage) view.getAdapter().getItem(1)).getUMessageDisplayName());
		type(conversation, R.id.user_messages_send_editText, "yes I am");
		conversation.findViewById(R.id.user_messages_send_Button).performClick();
		// The sent message appears in the list at once, before the backend records it, so the
		// count is asserted directly and the backend is polled afterwards.
		assertEquals(3, view.getAdapter().getCount());
		waitFor(() -> backend.conversations.stream().anyMatch(c -> c.msgs.size() == 3 && c.msgs.get(2).sender.equals(me)));
		type(conversation, R.id.user_messages_send_editText, "k"); // one letter is a message too
		conversation.findViewById(R.id.user_messages_send_Button).performClick();
		waitFor(() -> backend.conversations.stream().anyMatch(c -> c.msgs.size() == 4 && c.msgs.get(3).text.equals("k")));
		// A third click with nothing newly typed must show the generic error instead of sending.
		conversation.findViewById(R.id.user_messages_send_Button).performClick();
		assertEquals(conversation.getString(R.string.user_error), shown(conversation, R.id.user_error_textView));
	}

	@Test
	public void aConversationWhoseLastSenderHasNoPictureOpensWhole() throws Exception {
		// The backend's state is shared with its serving thread, so it is changed while holding
		// its lock.
		synchronized (backend) {
			// An empty picture for the last sender must not cut the thread short: both messages
			// still load.
			backend.users.get(other).pic = "";
		}
		ListView view = openConversation().findViewById(android.R.id.list);
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("are you around", ((UMessage) view.getAdapter().getItem(1)).getUMessage());
	}

	@Test
	public void deleteDropsTheConversationAndBlockStopsTheUser() throws Exception {
		UMessageListActivity conversation = openConversation();
		shadowOf(conversation).clickMenuItem(R.id.menu_item_delete);
		// The positive button confirms the dialog that the menu item opened; the screen must then
		// finish.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(conversation.isFinishing());
		// Deletion is checked on the backend rather than on screen, so the test polls until the
		// change arrives.
		waitFor(() -> backend.conversations.stream().filter(c -> c.b.equals(me)).allMatch(c -> c.hiddenFor.contains(me)));

		// A new message brings the conversation back, so it can be opened again to test block.
		say(other, me, "hello again");
		UMessageListActivity again = openConversation();
		shadowOf(again).clickMenuItem(R.id.menu_item_block);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
		// The block is looked for under a key of the form me>other, written in the direction the
		// device user blocked.
		waitFor(() -> backend.blocks.contains(me + ">" + other));
	}

	/** Robolectric registers manifest receivers without their priority: NotificationReceiver gets the manifest's -999, as the platform orders it. */
	static void manifestPriority(android.app.Application app) {
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// The receiver registered from the manifest is dropped before one is added with its
			// priority set, so only one NotificationReceiver answers.
			if (w.broadcastReceiver instanceof NotificationReceiver) app.unregisterReceiver(w.broadcastReceiver);
		}
		android.content.IntentFilter filter = new android.content.IntentFilter(PollService.ACTION_SHOW_NOTIFICATION);
		filter.setPriority(-999);
		app.registerReceiver(new NotificationReceiver(), filter);
	}

	@Test
	public void pollCountsNewMessagesAndNotifiesUnlessAScreenIsResumed() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// This must run before the poll, so that receivers are ordered as on a device.
		manifestPriority(app);
		org.robolectric.android.controller.ActivityController<UMessageCrimeActivity> list = Robolectric.buildActivity(UMessageCrimeActivity.class).setup();
		conversations(list.get(), 1);
		// The list is closed before the new message arrives, so no screen is resumed during the
		// first poll.
		list.pause().stop().destroy();
		say(other, me, "third one");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the device allows background data, as the poll requires
		shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		// handleIntent runs the service's work on this thread; the broadcast it sends is delivered
		// when the main looper idles on the next line.
		Robolectric.buildIntentService(PollService.class, new Intent(app, PollService.class)).handleIntent();
		ShadowLooper.idleMainLooper();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// One message has arrived since the list was seen, so the count is 1 and newMessage holds
		// the same name-plus-suffix string as lastMessage.
		assertEquals(1, prefs.getInt("countnewMessage", 0));
		assertEquals(otherName + "4oCw1", prefs.getString("newMessage", null));
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		OUBWListActivity home = Robolectric.buildActivity(OUBWListActivity.class).setup().get();
		// The home menu shows the unread count as the messages item's title, with a trailing
		// space.
		assertEquals("1 ", shadowOf(home).getOptionsMenu().findItem(R.id.menu_item_messages).getTitle().toString());

		notifications.cancelAll();
		// A resumed screen now exists, so the second poll's broadcast must end in a toast rather
		// than a notification.
		Robolectric.buildActivity(UPreferenceStartActivity.class).setup();
		Robolectric.buildIntentService(PollService.class, new Intent(app, PollService.class)).handleIntent();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.user_messages_new_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void contactUsSendsTheMessageToTheInbox() throws Exception {
		BWUContactUsActivity contact = Robolectric.buildActivity(BWUContactUsActivity.class).setup().get();
		type(contact, R.id.user_contactus_message_editText, "please help " + me);
		contact.findViewById(R.id.user_contactus_send_button).performClick();
		assertEquals(contact.getString(R.string.user_contact_us_success_hint), shown(contact, R.id.user_error_textView));
		// The test expects two inbox entries containing the text for each send, so it waits for
		// both.
		waitFor(() -> backend.inbox.stream().filter(m -> m.contains("please help " + me)).count() == 2);
		type(contact, R.id.user_contactus_message_editText, "?"); // one letter is a message too
		contact.findViewById(R.id.user_contactus_send_button).performClick();
		// The one-letter text is found by the end of each entry, which is "): " followed by the
		// text.
		waitFor(() -> backend.inbox.stream().filter(m -> m.endsWith("): ?")).count() == 2);
		// A click with nothing newly typed shows the generic error.
		contact.findViewById(R.id.user_contactus_send_button).performClick();
		assertEquals(contact.getString(R.string.user_error), shown(contact, R.id.user_error_textView));
	}
}
