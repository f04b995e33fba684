/*
 * Shows an image downloaded from a URL inside a LinearLayout, with a progress spinner meant for
 * the wait. init sizes the ImageView in pixels by screen density and hides it. setImageDrawable
 * starts a worker thread that decodes the image into mDrawable and posts a message code. The
 * handler then shows the image on the thread that built the view. The mDrawable field is the only
 * hand-off between the worker and the handler.
 */
package uk.co.dorvodor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlImageView extends LinearLayout {
     private Drawable mDrawable;
     private ImageView mImage;
     private ProgressBar mSpinner;
     private Context mContext;

     public UrlImageView(Context context, AttributeSet attrs) {
          super(context, attrs);
          init(context);
     }

     public UrlImageView(Context context) {
          super(context);
          init(context);
     }

     private void init(Context context) {
          this.mContext = context;
          mImage = new ImageView(mContext);
          
          DisplayMetrics metrics = new DisplayMetrics();
	        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        int densityDPI = metrics.densityDpi;
	        // Fixed pixel sizes per density bucket, e.g. DENSITY_HIGH gives 400x65 px. Densities
	        // not listed, such as DENSITY_TV, fall to the default 640x100.
	        switch(densityDPI)
	        {
	        case DisplayMetrics.DENSITY_LOW:
	        {
	        	mImage.setLayoutParams(new LinearLayout.LayoutParams(
		                240, 35));
	        	break;
	        }
	        case DisplayMetrics.DENSITY_MEDIUM:
	        {
	        	mImage.setLayoutParams(new LinearLayout.LayoutParams(
		                300, 48));
	        	break;
	        }
	        case DisplayMetrics.DENSITY_HIGH:
	        {
	        	mImage.setLayoutParams(new LinearLayout.LayoutParams(
		                400, 65));
	        	break;
	        }
	        case DisplayMetrics.DENSITY_XHIGH:
	        {
	        	mImage.setLayoutParams(new LinearLayout.LayoutParams(
		                650, 110));
	        	break;
	        }
	        case DisplayMetrics.DENSITY_XXHIGH:
	        {
	        	mImage.setLayoutParams(new LinearLayout.LayoutParams(
		                660, 115));
	        	break;
	        }
	        default:
	        {
	        	mImage.setLayoutParams(new LinearLayout.LayoutParams(
		                640, 100));
	        	break;
	        }
	        }
          
          mImage.setVisibility(View.GONE);
          mSpinner = new ProgressBar(mContext);
          mSpinner.setLayoutParams(new LayoutParams(
                  LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
          mSpinner.setIndeterminate(true);
          addView(mImage);
     }

     public void setImageDrawable(String imageUrl) {
          // Cleared so that a drawable from an earlier call is not shown if this load fails.
          mDrawable = null;
          mSpinner.setVisibility(View.VISIBLE);
          mImage.setVisibility(View.GONE);
          new Thread() {
               public void run() {
                    try {
                        // Runs on the worker thread. The field is written before the message is
                        // sent, so the handler reads the finished drawable.
                        mDrawable = getDrawableFromUrl(imageUrl);
                         imageLoadedHandler.sendEmptyMessage(-1);
               } catch (MalformedURLException e) {
                        imageLoadedHandler.sendEmptyMessage(0);
               } catch (IOException e) {
                    imageLoadedHandler.sendEmptyMessage(0);
               }
              }
          }.start();
     }

     // -1: image loaded, 0: loading failed
     private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
          // The Handler is created during construction without a Looper argument, so it uses the
          // constructing thread's Looper, normally the UI thread, where the views may be changed.
          public boolean handleMessage(Message msg) {
               switch (msg.what) {
                    case -1:
                         mImage.setImageDrawable(mDrawable);
                         mImage.setVisibility(View.VISIBLE);
                         mSpinner.setVisibility(View.GONE);
                         break;
                    case 0:
                         // Loading failed: the image stays hidden
                         break;
               }
               // Returning true marks the message as handled.
               return true;
          }
     });

     private static Drawable getDrawableFromUrl(String url)
               throws IOException, MalformedURLException {
          InputStream in = (InputStream) new URL(url).getContent();
          try {
               return Drawable.createFromStream(in, "name");
          } finally {
               // The finally block closes the stream even when decoding throws.
               in.close();
          }
     }
}
