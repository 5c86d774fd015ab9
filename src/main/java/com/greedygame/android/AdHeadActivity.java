/*
 * Shows a full-screen, dimmed screen that puts an EngageWebView and a close image (or, without a
 * close drawable, the banner GIF) into two layout slots, and finishes on touches outside or on the
 * banner slot. onCreate reads the banner file path, url and unit id from the intent extras and
 * runs the page's gg_open() script; onResume reports gg_adopen, then wires the loader, the views
 * and the outside-touch handling. onPause reports gg_adclose, and onDestroy detaches the web view,
 * runs gg_close(), calls loadIfneeded with the url and shows again the FloatAdLayout stored in
 * FloatAdLayout.openedFloatAdLayout.
 */
package com.greedygame.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.greedygame.android.ads_head.GifImageView;
import com.greedygame.android.ads_head.webview.EngageWebView;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.poolmanager.GGThreadPoolManager;
import com.greedygame.android.tasks.ReportEventTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Intermediate class which acts as the bridge between external landing page and the ad view.
 * User first clicks the ad, and this class is launched which employs engageWebview in full screen
 * to load external url.
 *
 */
@SuppressLint("NewApi")
public class AdHeadActivity extends Activity {


	/**
	 * Built from the "localpath" extra in onCreate; shown in the banner slot only when no close
	 * drawable can be loaded.
	 */
	private GifImageView bannerView = null;
	private FrameLayout headBannerLayout;
	private RelativeLayout headWebLayout;
	/**
	 * Used only in onDestroy, passed to loadIfneeded on the web view.
	 */
	private String url = null;
	/**
	 * Sent as the "unit" parameter with every reported event; stays null when the intent carried
	 * no extras.
	 */
	private String unit_id = null;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.float_main);
		// The window fills the screen, a touch outside it finishes the activity, and what lies
		// behind is dimmed by 0.51.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		setFinishOnTouchOutside(true);
		getWindow().setDimAmount(0.51F);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		bannerView = new GifImageView(this);
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            String localPath =extras.getString("localpath");
			bannerView.setFromFile(localPath);
			url = extras.getString("url");
			unit_id = extras.getString("unit_id");
        }
         engageWebView = EngageWebView.getInstanceWithContext(this);
         engageWebView.loadUrl("javascript:gg_open()");

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		reportClickEvent("gg_adopen");
		// Both slots are looked up on each resume; showWebView and setOutsideFinish need them, and
		// onDestroy uses headWebLayout.
		headWebLayout=(RelativeLayout)findViewById(R.id.gg_head_webview);
		headBannerLayout=(FrameLayout) findViewById(R.id.gg_head_bannerview);
		if(bannerView == null || engageWebView == null){
			Utilities.LogE("Due to low memory on external link, bannerView or engageWebView is null, finishing this activity", null);
			finish();
		}
		else{
			// The loader listener is installed before the web view is placed, so a load that ends
			// after this still hides the spinner.
			showLoader();
			showWebView();
			setOutsideFinish();
			Utilities.LogI("AdHeadActivity onResume, FloatAd.webView.getState() = " + engageWebView.getState());
		}
	}

	private EngageWebView engageWebView;
	private void showWebView(){
		// safeViewAdd detaches the web view from any earlier parent first, since a View with a
		// parent cannot be added again.
		safeViewAdd(headWebLayout, engageWebView);

		// The slot holds one view, so the close image made on an earlier resume goes first.
		headBannerLayout.removeAllViews();
		// null means the close drawable was not found, which selects the banner view as the
		// fallback.
		ImageView closeView = getCloseView();
		if(closeView!=null){
			safeViewAdd(headBannerLayout, closeView);
		}
		else{
			safeViewAdd(headBannerLayout, bannerView);
		}
    }

	private void showLoader(){

		final RelativeLayout  loader_view=(RelativeLayout) findViewById(R.id.loadingPanel);
		engageWebView.setListner(new EngageWebView.WebViewInterface() {
			@Override
			public void onPageLoad(WebView view, String url) {

				loader_view.setVisibility(View.GONE);

			}

		});
		// Covers a page that finished loading before the listener was set, when onPageLoad will
		// not fire again.
		if(engageWebView.getState() == EngageWebView.STATE.LOADED) loader_view.setVisibility(View.GONE);
	}

	private void setOutsideFinish(){
		View outView=findViewById(R.id.gg_head_outside);
		// One listener serves both the outside area and the banner slot; returning true consumes
		// the touch.
		View.OnTouchListener touchListner=new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utilities.LogI("Clicked outside View");
				finish();
				return true;
			}
		};
		outView.setOnTouchListener(touchListner);
		headBannerLayout.setOnTouchListener(touchListner);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is cleared so the web view no longer refers to this activity's loader view
		// once it is gone.
		headWebLayout.removeView(engageWebView);
		engageWebView.setListner(null);
		engageWebView.loadUrl("javascript:gg_close()");
		engageWebView.loadIfneeded(url);
		// Set by FloatAdLayout's click handler just before it hid itself and launched this
		// activity.
		FloatAdLayout.openedFloatAdLayout.show(true);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including when the activity only goes to the background, so each
		// pause reports a close.
		reportClickEvent("gg_adclose");
		
	}

	private Bitmap closeBitMap(){
			Bitmap bmp = null;
			try{
				// The drawable is found by the name "greedy_close" at run time; a missing name
				// makes getDrawable throw NotFoundException, and a non-bitmap drawable fails the
				// cast, so either way bmp stays null.
				Drawable drawable = getResources().getDrawable(getResources().getIdentifier("greedy_close", "drawable", getPackageName()));
				BitmapDrawable d = (BitmapDrawable) drawable;
				bmp = d.getBitmap();
			}
			catch(Resources.NotFoundException e){
				Utilities.LogI("onCloseBmp not found! To use custom close button. Place gg_close.png in drawable");
			}
			catch(Exception e){
				Utilities.LogE("onCloseBmp", e);
			}
		return bmp;
	}
    private ImageView getCloseView(){
    	Bitmap b = closeBitMap();
    	ImageView iv = null;
    	if(b != null){
    		iv = new ImageView(this);
    		iv.setImageBitmap(b);
			iv.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Utilities.LogI("Clicked outside View");
					finish();
					return true;
				}
			});
    	}
    	return iv;
    }
    private void safeViewAdd( ViewGroup l, View v){
    	ViewGroup p = ((ViewGroup)v.getParent());
    	if(p != null){
    		p.removeView(v);
    	}
    	l.addView(v);
    }
    
    /**
     * Sends theme_id and unit as parameters; the task is queued on the background pool, so this
     * returns at once.
     */
    private void reportClickEvent(String event){
  		// tracking ad event
  		GlobalSingleton ggGlobals = GlobalSingleton.getInstance();
  	
  		List<NameValuePair> params = new ArrayList<NameValuePair>();
  		params.add(new BasicNameValuePair("theme_id", ggGlobals.getIncomingTheme()));
  		params.add(new BasicNameValuePair("unit", unit_id));
  		
  		GreedyAPI.API event_api = GreedyAPI.apiEvent(event, params);
  		
  		ReportEventTask task = new ReportEventTask(event_api);
  		GGThreadPoolManager.getInstance().addBackgroundTask(task);
  	}
}
