/*
 * Downloads XML over HTTP and turns it into lists of model objects, and also fires background POST
 * requests. Each fetch method downloads a URL through getUrl and getUrlBytes, escapes ampersands,
 * and gives a pull parser to its matching parse method. That parse method walks every start tag of
 * one element name (photo, message, comment or preference) and copies the element's attributes
 * into a new model object. Each object is appended to the caller's list and also handed to the
 * matching static lab store. Download and parse failures are swallowed, so callers get whatever
 * was parsed before the failure, possibly an empty list; runUrl and downloadUrl start AsyncTask
 * subclasses that post to a URL off the main thread and report nothing back.
 */
package com.belrefen.android;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OUBWSearchFetchr {

	public static final String TAG = "OUBWSearchFetchr";
	
	private static final String EXTRA_MSG_USERNAME = "usernames";
	private static final String EXTRA_MSG_DISPLAYNAME = "displaynames";
	private static final String EXTRA_MSG_PROFILEPICTURE = "profilepictures";
	private static final String EXTRA_MSG_MESSAGE = "messages";
	private static final String EXTRA_MSG_MESSAGEDATE = "messagedates";
	private static final String EXTRA_MSG_MESSAGETIME = "messagetimes";
	private static final String EXTRA_MSG_ID = "id";
	private static final String EXTRA_MSG_LASTMESSAGE = "lastmessage";
	private static final String EXTRA_MSG_LASTMESSAGEDATE = "lastmessagedate";
	private static final String EXTRA_MSG_LASTMESSAGETIME = "lastmessagetime";
	private static final String EXTRA_MSG_OTHERDISPLAYNAME = "otherdisplayname";
	private static final String EXTRA_MSG_OTHERPROFILEPICTURE = "otherprofilepicture";
	private static final String EXTRA_MSG_OTHERUSERNAME = "oun";
	private static final String EXTRA_MSG_PRIVACY = "messageprivacy";
	private static final String EXTRA_MSG_NSFW = "messagensfw";
	
	private static final String EXTRA_FARM = "farm";
	private static final String EXTRA_SECRET = "secret";
	private static final String EXTRA_SERVER = "server";
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_OWNER = "owner";
	private static final String EXTRA_OWNER_NAME = "ownername";
	private static final String EXTRA_SMALL_URL = "url_s";
	private static final String EXTRA_LABEL = "label";
	private static final String EXTRA_WIDTH = "width_s";
	private static final String EXTRA_HEIGHT = "height_s";
	private static final String EXTRA_MEDIA = "media";
	private static final String EXTRA_IS_PUBLIC = "ispublic";
	private static final String EXTRA_IS_FRIEND = "isfriend";
	private static final String EXTRA_IS_FAMILY = "isfamily";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_TAGS = "tags";
	private static final String EXTRA_MEDIA_STATUS = "media_status";
	private static final String EXTRA_CMT_ID = "id";
	private static final String EXTRA_CMT_CIDBW = "cidbw";
	private static final String EXTRA_CMT_MIDBW = "midbw";
	private static final String EXTRA_CMT_USERNAME = "usernames";
	private static final String EXTRA_CMT_DISPLAYNAME = "displaynames";
	private static final String EXTRA_CMT_PROFILEPICTURE = "profilepictures";
	private static final String EXTRA_CMT_COMMENT = "comments";
	private static final String EXTRA_CMT_COMMENTDATE = "commentdates";
	private static final String EXTRA_CMT_COMMENTTIME = "commenttimes";
	private static final String EXTRA_CMT_PRIVACY = "commentprivacy";
	private static final String EXTRA_CMT_NSFW = "commentnsfw";

	private static final String EXTRA_PREF_USERNAME = "id";
	private static final String EXTRA_PREF_ID = "preferenceid";
	private static final String EXTRA_PREF_NAME = "preferencename";
	private static final String EXTRA_PREF_PICTURE = "preferencepicture";
	private static final String EXTRA_PREF_TOPIC = "preferencetopic";
	private static final String EXTRA_PREF_SUBTOPIC = "preferencesubtopic";
	private static final String EXTRA_PREF_ISSELECTED ="preferenceisselected";

	
	private String RunUrl;

	
	private static final String PARAMS_EXTRAS = "extras";
	private static final String METHOD_GET_SIZES = "flickr.photos.getSizes";
	private static final String METHOD_GET_RECENT = "flickr.photos.getRecent";
	private static final String XML_PHOTO = "photo";
	private static final String XML_MESSAGE = "message";
	private static final String XML_PREFERENCE = "preference";
	private static final String XML_COMMENT = "comment";
	private static final String XML_SIZES = "size";

	private static final String ENDPOINT = "https://api.flickr.com/services/rest";
	
	/**
	 * Reads the whole response body into memory in 1 KB reads and returns it. The connection is
	 * disconnected in the finally block whether the read succeeds or throws.
	 */
	public byte[] getUrlBytes(String urlSpec) throws IOException {
		URL url = new URL(urlSpec);
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			
			// A status other than 200 is an error, as the callers' catch blocks take it.
			if(connection.getResponseCode() != 
					HttpURLConnection.HTTP_OK){
				throw new IOException(connection.getResponseCode() + " from " + urlSpec);
			}
			
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			// With a 1024-byte buffer, read blocks until at least one byte arrives or returns -1
			// at end of stream, so the > 0 test ends the loop only at end of stream.
			while((bytesRead = in.read(buffer)) > 0) {
				out.write(buffer, 0, bytesRead);
			}
			out.close();
			return out.toByteArray();
			
		} finally {
			connection.disconnect();

		}
		
	}
	
	/**
	 * Decodes with the platform default charset, which on Android is UTF-8.
	 */
	public String getUrl(String urlSpec) throws IOException {
		return new String(getUrlBytes(urlSpec));
	}
	
	/**
	 * Returns as soon as the task is queued. Nothing in the body throws IOException; request
	 * failures happen on the background thread and are dropped there.
	 */
	public void runUrl(String url) throws IOException {
		new FetchItemsTask(url).execute();
	}

	/**
	 * The target path is directory + filename joined with no separator added, so directory must
	 * end with one; for example "/data/x/" and "a.jpg" give "/data/x/a.jpg".
	 */
	public void downloadUrl(String uri, String directory, String filename) throws IOException {
		new FetchDownloadItemsTask(uri, directory, filename).execute();
	}

	/**
	 * Runs on the calling thread and does network IO, so it must not be called from Android's main
	 * thread. A failure before parsing starts returns an empty list, and a failure midway returns
	 * the photos parsed so far.
	 */
	public ArrayList<BWOUser> fetchItems(String urlspec) {
		ArrayList<BWOUser> items = new ArrayList<BWOUser>();
		
		try {
			String xmlString = getUrl(urlspec);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// Every ampersand is escaped before parsing so that raw query strings in attribute
			// values do not stop the pull parser. Text that already arrives as &amp; becomes
			// &amp;amp;, so after parsing it still reads &amp;.
			xmlString = xmlString.replaceAll("&","&amp;");
			parser.setInput(new StringReader(xmlString));
			// parseItems fills items in place, so entries added before an exception are still
			// returned after the catch.
			parseItems(items, parser);
			
		} catch (IOException | XmlPullParserException ioe) {
		} 
						
		return items;
	}
	
	/**
	 * Walks every parser event up to END_DOCUMENT, and each photo start tag at any depth becomes
	 * one BWOUser. An attribute missing from the element comes back as null and is stored as null.
	 */
	void parseItems(ArrayList<BWOUser> items, XmlPullParser parser) 
			throws XmlPullParserException, IOException {
		// next() is called before the first check, so the initial START_DOCUMENT event is passed
		// over.
		int eventType = parser.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			if (eventType == XmlPullParser.START_TAG &&
					XML_PHOTO.equals(parser.getName())) {
				String id = parser.getAttributeValue(null, "id");
				String owner = parser.getAttributeValue(null, "owner");
				String displayname = parser.getAttributeValue(null, "ownername");
				String about = parser.getAttributeValue(null, "secret");
				String tags = parser.getAttributeValue(null, "tags");
				String title = parser.getAttributeValue(null, "title");
				String url = parser.getAttributeValue(null, "url_s");
				String profilepictureUrl = parser.getAttributeValue(null, "server");
				String widths = parser.getAttributeValue(null, "width_s");
				String heights = parser.getAttributeValue(null, "height_s");
				String mediatype = parser.getAttributeValue(null, "media");
				String privacy = parser.getAttributeValue(null, "ispublic");
				String iffollowing = parser.getAttributeValue(null, "isfriend");
				String nsfw = parser.getAttributeValue(null, "isfamily");
				String mediastatus = parser.getAttributeValue(null, "media_status");
				String urlconverted;
				
				// When url_s contains the text flickr, the video link is built from owner, id and
				// secret; for example, owner u1, id 42 and secret ab end the path with
				// u1/42/play/site/ab/. Otherwise the farm attribute is stored as the video link as
				// it stands.
				if(url != null && url.indexOf("flickr") != -1) {
					String secret = parser.getAttributeValue(null, "secret");
					urlconverted = "https://www.flickr.com/photos/" + owner + "/" + id + "/play/site/" + secret + "/";				
				} else {
					urlconverted = parser.getAttributeValue(null, "farm");
				}

				BWOUser item = new BWOUser();

				// The owner attribute becomes the string id and the photo id becomes midbw. The
				// secret attribute feeds the about text and the server attribute feeds the profile
				// picture.
				item.setBWOUStringID(owner);
				item.setBWOUmidbw(id);
				item.setBWOUAbout(about);
				item.setBWOUpictures(url);
				item.setBWOUprofilepictures(profilepictureUrl);
				item.setBWOUvideos(urlconverted);
				item.setBWOUserName(displayname);
				item.setBWOUpicturetags(tags);
				item.setBWOUpicturetitles(title);
				item.setBWOUpicturewidths(widths);
				item.setBWOUpictureheights(heights);
				item.setBWOUmediatype(mediatype);
				item.setBWOUmediaprivacy(privacy);
				// Following is set only for the exact values Following or NotFollowing. Any other
				// value, or no isfriend attribute, leaves the BWOUser's default untouched.
				if("Following".equals(
						iffollowing)) {
					item.setFollowing(true);	
				}
				if("NotFollowing".equals(
						iffollowing)) {
					item.setFollowing(false);
				}
				// The isfamily attribute is what lands in the nsfw field.
				item.setBWOUmediansfw(nsfw);
				item.setBWOUmediastatus(mediastatus);

				items.add(item);
				
				// Each parsed item is also passed to BWOUserLab.addBWOUser on every fetch, in
				// addition to being returned in the list.
				BWOUserLab.addBWOUser(item);
			}
			eventType = parser.next();
		}
	}
	
	/**
	 * No query is built here; urlspec is fetched exactly as given, so any search terms must
	 * already be encoded into it.
	 */
	public ArrayList<BWOUser> searchQuery(String urlspec) {
		return fetchItems(urlspec);
	}

	/**
	 * Uses the same download, escape and parse steps as fetchItems, applied to message elements.
	 */
	public ArrayList<UMessages> fetchMessageItems(String urlspec) {
		ArrayList<UMessages> messageitems = new ArrayList<UMessages>();
		
		try {
			String xmlString = getUrl(urlspec);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			xmlString = xmlString.replaceAll("&","&amp;");
			parser.setInput(new StringReader(xmlString));
			parseMessageItems(messageitems, parser);
			
		} catch (IOException | XmlPullParserException ioe) {
		} 
						
		return messageitems;
	}
	
	/**
	 * Each message element yields one UMessages with fourteen copied attributes. The other user's
	 * username is read from the attribute named oun.
	 */
	void parseMessageItems(ArrayList<UMessages> messagesitems, XmlPullParser parser) 
			throws XmlPullParserException, IOException {
		int eventType = parser.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			if (eventType == XmlPullParser.START_TAG &&
					XML_MESSAGE.equals(parser.getName())) {
				String id = parser.getAttributeValue(null, "id");
				String messageusernames = parser.getAttributeValue(null, "usernames");
				String messagedisplaynames = parser.getAttributeValue(null, "displaynames");
				String messagesprofilepictures = parser.getAttributeValue(null, "profilepictures");
				String messages = parser.getAttributeValue(null, "messages");
				String messagedates = parser.getAttributeValue(null, "messagedates");
				String messagetimes = parser.getAttributeValue(null, "messagetimes");
				String messageotherusername = parser.getAttributeValue(null, "oun");
				String messageotherdisplayname = parser.getAttributeValue(null, "otherdisplayname");
				String messageotherprofilepicture = parser.getAttributeValue(null, "otherprofilepicture");
				String messagelast = parser.getAttributeValue(null, "lastmessage");
				String messagelastdate = parser.getAttributeValue(null, "lastmessagedate");
				String messagelasttime = parser.getAttributeValue(null, "lastmessagetime");
				String messageprivacy = parser.getAttributeValue(null, "messageprivacy");
				String messagensfw = parser.getAttributeValue(null, "messagensfw");
				
				UMessages messagesitem = new UMessages();

				messagesitem.setUMessagesUserNames(messageusernames);
				messagesitem.setUMessagesDisplayNames(messagedisplaynames);
				messagesitem.setUMessagesProfilePictures(messagesprofilepictures);
				messagesitem.setUMessages(messages);
				messagesitem.setUMessagesDates(messagedates);
				messagesitem.setUMessagesTimes(messagetimes);
				messagesitem.setUMessagesOtherUserName(messageotherusername);
				messagesitem.setUMessagesOtherDisplayName(messageotherdisplayname);
				messagesitem.setUMessagesOtherProfilePicture(messageotherprofilepicture);
				messagesitem.setUMessagesLast(messagelast);
				messagesitem.setUMessagesLastDate(messagelastdate);
				messagesitem.setUMessagesLastTime(messagelasttime);
				messagesitem.setUMessagesPrivacys(messageprivacy);
				messagesitem.setUMessagesNSFWs(messagensfw);

				messagesitems.add(messagesitem);
				
				// Mirrors the photo parser, so the message is registered in UMessagesLab as well
				// as returned.
				UMessagesLab.addUMessages(messagesitem);

			}
			eventType = parser.next();
		}
	}

	/**
	 * Mirrors fetchMessageItems for comment elements, returning an empty or partial list on
	 * failure.
	 */
	public ArrayList<UComment> fetchCommentItems(String urlspec) {
		ArrayList<UComment> commentitems = new ArrayList<UComment>();
		
		try {
			String xmlString = getUrl(urlspec);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			xmlString = xmlString.replaceAll("&","&amp;");
			parser.setInput(new StringReader(xmlString));
			parseCommentItems(commentitems, parser);
			
		} catch (IOException | XmlPullParserException ioe) {
		} 
		
		return commentitems;
	}

	/**
	 * Each comment element yields one UComment. The cidbw and midbw attributes are copied as plain
	 * strings with no check that they are present.
	 */
	void parseCommentItems(ArrayList<UComment> commentitems, XmlPullParser parser) 
			throws XmlPullParserException, IOException {
		int eventType = parser.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			if (eventType == XmlPullParser.START_TAG &&
					XML_COMMENT.equals(parser.getName())) {
				String id = parser.getAttributeValue(null, "id");
				String commentcidbw = parser.getAttributeValue(null, "cidbw");
				String commentmidbw = parser.getAttributeValue(null, "midbw");
				String commentusernames = parser.getAttributeValue(null, "usernames");
				String commentdisplaynames = parser.getAttributeValue(null, "displaynames");
				String commentprofilepictures = parser.getAttributeValue(null, "profilepictures");
				String comment = parser.getAttributeValue(null, "comments");
				String commentdates = parser.getAttributeValue(null, "commentdates");
				String commenttimes = parser.getAttributeValue(null, "commenttimes");
				String commentprivacy = parser.getAttributeValue(null, "commentprivacy");
				String commentnsfw = parser.getAttributeValue(null, "commentnsfw");
				
				UComment commentitem = new UComment();

				commentitem.setCIDBW(commentcidbw);
				commentitem.setMIDBW(commentmidbw);
				commentitem.setUCommentUserName(commentusernames);
				commentitem.setUCommentDisplayName(commentdisplaynames);
				commentitem.setUCommentProfilePicture(commentprofilepictures);
				commentitem.setUComment(comment);
				commentitem.setUCommentDate(commentdates);
				commentitem.setUCommentTime(commenttimes);
				commentitem.setUCommentPrivacy(commentprivacy);
				commentitem.setUCommentNSFW(commentnsfw);

				commentitems.add(commentitem);
				
				UCommentLab.addUComment(commentitem);
			}
			eventType = parser.next();
		}
	}

	/**
	 * Mirrors the other fetch methods for preference elements.
	 */
	public ArrayList<UPreference> fetchPreferenceItems(String urlspec) {
		ArrayList<UPreference> preferenceitems = new ArrayList<UPreference>();
		
		try {
			String xmlString = getUrl(urlspec);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			xmlString = xmlString.replaceAll("&","&amp;");
			parser.setInput(new StringReader(xmlString));
			parsePreferenceItems(preferenceitems, parser);
			
		} catch (IOException | XmlPullParserException ioe) {
			
		} 
		
		return preferenceitems;
	}

	/**
	 * preferenceisselected goes through Boolean.valueOf, which gives true only for the text true
	 * in any letter case. A missing attribute (null) or any other text gives false.
	 */
	void parsePreferenceItems(ArrayList<UPreference> preferenceitems, XmlPullParser parser) 
			throws XmlPullParserException, IOException {
		int eventType = parser.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			if (eventType == XmlPullParser.START_TAG &&
					XML_PREFERENCE.equals(parser.getName())) {
				String auth = parser.getAttributeValue(null, "id");
				String id = parser.getAttributeValue(null, "preferenceid");
				String preferencename = parser.getAttributeValue(null, "preferencename");
				String preferencepicture = parser.getAttributeValue(null, "preferencepicture");
				String preferencetopic = parser.getAttributeValue(null, "preferencetopic");
				String preferencesubtopic = parser.getAttributeValue(null, "preferencesubtopic");
				Boolean preferenceisselected = Boolean.valueOf(parser.getAttributeValue(null, "preferenceisselected"));
				
				UPreference preferenceitem = new UPreference();

				// The object's id comes from the preferenceid attribute, not from the id
				// attribute.
				preferenceitem.setStringUPreferenceID(id);
				preferenceitem.setUPreferenceName(preferencename);
				preferenceitem.setUPreferencePicture(preferencepicture);
				preferenceitem.setUPreferenceTopic(preferencetopic);
				preferenceitem.setUPreferenceSubTopic(preferencesubtopic);
				preferenceitem.setUPreferenceisSelected(preferenceisselected);

				preferenceitems.add(preferenceitem);
				
				UPreferenceLab.addUPreference(preferenceitem);
			}
			eventType = parser.next();
		}
	}

	
	/**
	 * Posts to mUrl, then opens a fresh stream on the same URL and copies that stream to
	 * mDirectory + mFileName. The saved bytes come from this second request, not from the POST
	 * reply. Any exception ends the task silently, possibly after a partial file has been written.
	 */
	public class FetchDownloadItemsTask extends AsyncTask<Void,Void,Void> {
		
		/**
		 * All four fields are set up before or inside doInBackground and read only on the
		 * background thread.
		 */
		private String mUrl;
		private File mFolder;
		private String mFileName;
		private String mDirectory;

		public FetchDownloadItemsTask(String url, String directory, String filename) {
			mUrl = url;
			mFileName = filename;
			mDirectory = directory;
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
					// Runs off the main thread. The POST reply sizes the copy buffer (1 KB at least, as
					// an empty reply would give a buffer that reads nothing forever), and nothing is
					// handed back to the UI.
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(mUrl);
			    	HttpResponse response = httpclient.execute(httppost);

					HttpEntity entity = response.getEntity();

					// Buffer the entity to learn the media size for the copy buffer
					BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
			    	int mediaSize = bufferedEntity.getContent().available();
				    URI mUri = URI.create(mUrl);
				    // URI.create throws IllegalArgumentException on a malformed URL, which the
				    // final catch (Exception) absorbs.
				    InputStream in = mUri.toURL().openStream();

				    // mkdir creates only the last path segment. If a parent directory is missing,
				    // it fails and the FileOutputStream below throws FileNotFoundException, ending
				    // the task.
				    mFolder = new File(mDirectory);

					if (mFolder != null) {
						if (!mFolder.exists()) {
							mFolder.mkdir();
						}
					}

				    OutputStream output = new FileOutputStream(mDirectory + mFileName);
				    int bytesRead = 0;
					// A 300-byte reply gives a 1024-byte buffer, and a 50,000-byte reply gives a
					// 50,000-byte buffer.
					byte[] buffer = new byte[Math.max(mediaSize, 1024)];
				    while( ( bytesRead = in.read( buffer ) ) !=-1) {
				        output.write(buffer, 0, bytesRead);
				    }

				    // Close the stream.
				    output.close();
					output.flush();

	            	// The POST entity text is read here and the resulting string is discarded.
	            	EntityUtils.toString(response.getEntity());

	        } catch (FileNotFoundException fnfe){
	   	 	} catch (ClientProtocolException cpe) {
	   	 	} catch (IOException ioe) {
	   	 	} catch (Exception e) {
	   	 	}
			return null;
		}
		
		protected void onPostExecute() {
			
		}
	}

	/**
	 * Sends a POST to mUrl with no request body, reads the reply into a string and drops it. Every
	 * failure is swallowed, so the caller of runUrl never learns the outcome.
	 */
	public class FetchItemsTask extends AsyncTask<Void,Void,Void> {
		
		private String mUrl;
		
		public FetchItemsTask(String url) {
			mUrl = url;
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {    
					// A new DefaultHttpClient is built for each task, so no connection state is
					// shared between runs.
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(mUrl);
	            	HttpResponse response = httpclient.execute(httppost);

	            	EntityUtils.toString(response.getEntity());

	        } catch (FileNotFoundException fnfe){
	   	 	} catch (ClientProtocolException cpe) {
	   	 	} catch (IOException ioe) {
	   	 	} catch (Exception e) {
	   	 	}
			return null;
		}
		
		protected void onPostExecute() {
			
		}
	}

}
