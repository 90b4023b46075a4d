package com.belrefen.android;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HandlerThread that downloads thumbnails per handle off the UI thread. It posts each result to
 * the listener through mResponseHandler.
 */
public class ThumbnailDownloader<Handle> extends HandlerThread {
	
	private static final int MESSAGE_DOWNLOAD = 0;
	private static final String TAG = "ThumbnailDownloader";
	
	Handler mHandler;
	/**
	 * Synchronized because it is written on the caller's thread, read here and checked on the
	 * response thread. It holds only the latest URL per handle.
	 */
	Map<Handle,String> requestMap = Collections.synchronizedMap(new HashMap<Handle,String>());
	/** Per handle: video view, controller, media type, video path, width and height of its request. */
	Map<Handle,Object[]> requestExtras = Collections.synchronizedMap(new HashMap<Handle,Object[]>());
	

	Handler mResponseHandler;
	Listener<Handle> mListener;


    private int maxwidth_s;  
    private int maxheight_s;  
    private int width_s; 
    private int height_s; 
	
	
	public interface Listener<Handle> {
		void onThumbnailDownloaded(Handle handle, Bitmap thumbnail, VideoView videoView, CustomVideoController mediaController, String mediaType, String videoPath);
	}
	
	public void setListener(Listener<Handle> listener) {
		mListener = listener;
	}
	
	public ThumbnailDownloader(Handler responseHandler) {
		
		super(TAG);
		mResponseHandler = responseHandler;
		
	}
	
    /**
     * Pending downloads are dropped. A download already running finds no map entry afterwards, so
     * its result is not delivered.
     */
    public void clearQueue() {
    	mHandler.removeMessages(MESSAGE_DOWNLOAD);
    	requestMap.clear();
    	requestExtras.clear();
    }
	
	/**
	 * mHandler exists only after the looper is prepared, so the thread must be started before
	 * queueThumbnail or clearQueue is called.
	 */
	@SuppressLint("HandleLeak")
	@Override
	protected void onLooperPrepared() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_DOWNLOAD) {
 					@SuppressWarnings("unchecked")
 					Handle handle = (Handle)msg.obj;
					
					try {
						handleRequest(handle);
					} catch (IOException | DeadObjectException e) {

					}
					
				}
			}
		};
	}

	/**
	 * The media type, video path, views and size of each request are kept per handle, as requestMap
	 * keeps its URL.
	 */
	public void queueThumbnail(Handle handle, VideoView videoView, CustomVideoController controller, ImageView imageview, String mediatype , String videourl, String url, String picturewidth, String pictureheight ) {	

			
		
			
			
		    // The ImageView's drawable must be a BitmapDrawable or null, or the cast throws
		    // ClassCastException.
		    BitmapDrawable drawable = (BitmapDrawable) imageview.getDrawable();
		
	        // Without a drawable the size falls back to the defaults below
	        if (drawable != null) {
	        	maxwidth_s = drawable.getIntrinsicWidth();
	        	maxheight_s =  drawable.getIntrinsicHeight();
	        } else {
	        	maxwidth_s = 0;
	        	maxheight_s = 0;
	        }
	        
	        // getIntrinsicWidth/Height return -1 when there is no intrinsic size, so any
	        // non-positive size falls back to 1000x1000.
	        if(maxwidth_s <=0 ||  maxheight_s <=0)
	        {
	        	maxwidth_s = 1000;
	        	maxheight_s = 1000;
	        }
			
	        imageview.requestLayout();
			if(picturewidth != null && pictureheight !=  null)
			{
				// Both strings must parse as integers. Example: max 1000x1000 with 200x300 gives
				// 1000/300 = 3.33, so the size is 667x1000.
				double mediaScalevar = calculateBitmapScaleSize(maxwidth_s,maxheight_s, Integer.parseInt(picturewidth), Integer.parseInt(pictureheight));
				
				width_s = (int) Math.round(Integer.parseInt(picturewidth) * mediaScalevar);
				height_s = (int) Math.round(Integer.parseInt(pictureheight) * mediaScalevar);
			}
			else
			{
				width_s = maxwidth_s;
				height_s = maxheight_s;
				
			}
			
	        // createScaledBitmap rejects sizes of 0 or less. A size that rounds to 0, or a height of
	        // 0 (an endless scale), ends up here as 300x300.
	        if(width_s <= 0 ||  height_s <=0)
	        {
	        	width_s = 300;
	        	height_s = 300;
	        }	
			
	        // url and videourl must both be non-null. Only the height is forced, and only when
	        // both are non-empty.
	        if(!url.equals("") && !videourl.equals(""))
			{
						
				imageview.getLayoutParams().height = height_s;
		
			}
	        
	        imageview.requestLayout();

			requestExtras.put(handle, new Object[] {videoView, controller, mediatype, videourl, width_s, height_s, drawable != null ? drawable.getBitmap() : null});
			requestMap.put(handle, url);
	
			mHandler.obtainMessage(MESSAGE_DOWNLOAD, handle).sendToTarget();
	}
	
		
	
	private void handleRequest(final Handle handle) throws IOException, DeadObjectException {
		final String url = requestMap.get(handle);
		final Object[] extras = requestExtras.get(handle);
		// A null URL means the handle was cleared or already delivered.
		if (url == null || extras == null) {
			return;
		}
		
		Bitmap decodedBitmap = null;

		HttpClient httpclient = new DefaultHttpClient();  
		// Prepare a request object  
		HttpGet httpget = new HttpGet(url);   
	
		try {  
		    // Execute the request on httpget while storing the response on httpResponse
		    HttpResponse httpResponse = httpclient.execute(httpget);  
		    HttpEntity httpEntity = httpResponse.getEntity();
		    
		    // get the original content from httpresponse.
		    BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(httpEntity);
		
		    // BufferedHttpEntity keeps the body in memory, so the stream can be reset for the
		    // second decode.
		    InputStream in = bufferedEntity.getContent(); 

	
	
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = true;
	          
	            /// Temp decode operation to find size(source width/height)
	            BitmapFactory.decodeStream(in, null, options);
	            options.inSampleSize = calculateInSampleSize(options, 10048, 10064);
	            // Second run of in not allowed, therefore .reset is introduce
	            in.reset();
	            // set to false to decode and create bitmap
	            options.inJustDecodeBounds = false;
	          
	            decodedBitmap = BitmapFactory.decodeStream(in,null,options);
				if(decodedBitmap == null)
				{ 
					return;
		
				}
		
		    
		  } catch (FileNotFoundException e) {    
		    //error or do something for thumbnail not available.
			
		  } catch (ClientProtocolException e) {    
		    //error or do something for thumbnail not available.
			  
	      
		  }catch (IOException e) {    
			
		  }catch (Exception e) {    
	
			  
		  }
 
 
		// After a caught exception decodedBitmap is null, and the listener receives the picture this
		// request's view held when it was queued.
		Bitmap delivered = (Bitmap) extras[6];
		if(decodedBitmap != null)
		{
			delivered = Bitmap.createScaledBitmap(decodedBitmap, (Integer) extras[4], (Integer) extras[5], true); 
		}
		final Bitmap thumbnail = delivered;
		
			mResponseHandler.post(new Runnable() {
				public void run()
				{
					// Identity check on the String: a handle re-queued with another URL object, or
					// cleared, drops this result.
					if (requestMap.get(handle) != url) {
						return;
					}
					requestMap.remove(handle);  
					// setListener must have been called before any result is posted.
					mListener.onThumbnailDownloaded(handle, thumbnail, (VideoView) extras[0], (CustomVideoController) extras[1], (String) extras[2], (String) extras[3]);
				}
			});
		
	}
	
    /**
     * Largest power of two keeping both halves at or above the request. Example: 4000x3000 with a
     * request of 1000x1000 gives 2.
     */
    public static int calculateInSampleSize(             
            BitmapFactory.Options options, int reqWidth, int reqHeight) {   

            // Raw height and width of image          
            final int height = options.outHeight;          
            final int width = options.outWidth;          
            int inSampleSize = 1;
            
            if (height > reqHeight || width > reqWidth) {
            	int halfHeight = height / 2;             
            	int halfWidth = width / 2;             
            
            	// Calculate the largest inSampleSize value that is a power of 2 and keeps both             
            	// height and width larger than the requested height and width.             
            	while ((halfHeight / inSampleSize) >= reqHeight                     
                        && (halfWidth / inSampleSize) >= reqWidth) {               
                    inSampleSize *= 2;             
            	} 
            
            }
            
            
            return inSampleSize; 
            
    }	
	
	/**
	 * Only the heights set the factor, which brings the height to the maximum: 1000/400 gives 2.5,
	 * 1000/1200 gives 0.83.
	 */
	public static double calculateBitmapScaleSize(int maxWidth, int maxHeight, int getWidth, int getHeight){
		double mediascaleSize=1;
				
		if(getHeight < maxHeight ){
			mediascaleSize = (double) maxHeight / getHeight; 
		}
		else{
			mediascaleSize = (double) maxHeight / getHeight;
		}

		return mediascaleSize;
	}
	
}
