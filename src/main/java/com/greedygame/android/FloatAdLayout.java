/*
 * Fetches a head ad for a unit id, shows it as a GIF banner inside this FrameLayout, and on click
 * hides itself and opens AdHeadActivity with the banner's path, web URL and unit id. Each
 * fetchHeadAd overload throws unless GreedyGameAgent's init has set a context, and ends in the
 * three-argument version, which reuses the current BannerContent when the unit id matches or else
 * cancels a running request and queues a new AdRequestTask. Its callback posts work to the UI
 * thread that stores the content, creates the banner view once, loads the web URL, positions the
 * layout unless isOveride is set, and shows it. removeAllHeadAd raises a flag that makes a late
 * result be dropped.
 */
package com.greedygame.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.ads_head.BannerContent;
import com.greedygame.android.ads_head.GifImageView;
import com.greedygame.android.ads_head.IFloatAdInterface;
import com.greedygame.android.ads_head.webview.EngageWebView;
import com.greedygame.android.exceptions.AgentInitNotCalledException;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.poolmanager.GGThreadPoolManager;
import com.greedygame.android.tasks.AdRequestTask;

public class FloatAdLayout  extends FrameLayout implements IFloatAdInterface {
	
	/**
	 * Remembers which layout launched AdHeadActivity so that activity's onDestroy can show it
	 * again.
	 */
	public static FloatAdLayout openedFloatAdLayout = null;
	private GifImageView bannerView = null;
	private BannerContent bannerContent = null;
	/**
	 * Set by removeAllHeadAd and cleared by every fetch; a result arriving while it is set is
	 * ignored.
	 */
	private boolean isAttemptRemove = false;
	private String unitId = null;
	private Activity activity = null;
	private AdRequestTask f_task = null;
	/**
	 * When true, the position and size from the fetched content are not applied and the current
	 * layout params are kept.
	 */
	private boolean isOveride = false;
	private FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	
	
	public FloatAdLayout(Context context) {
		super(context);
		bannerContent = new  BannerContent();
		try{
			// A non-Activity context fails the cast and leaves activity null, so setActivity must
			// be called before a result arrives or the banner is clicked.
			activity = (Activity) context;
		}
		catch (Exception ex){
			Utilities.LogE("Please use setActivity(activity)", ex);
		}
	}

	public FloatAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Utilities.LogI("FloatAdLayout(Context context, AttributeSet attrs)");
		bannerContent = new  BannerContent();
		// The XML constructor keeps its layout params from attributes; fetchHeadAd(String) resets
		// this flag to false, while the (String, boolean) overload sets it and the three-argument
		// one leaves it unchanged.
		isOveride = true;
		params = new FrameLayout.LayoutParams(context, attrs);
		try{
			activity = (Activity) context;
		}
		catch (Exception ex){
			Utilities.LogE("Please use setActivity(activity)", ex);
		}
	}
	
	@Override
	public void setActivity(Activity act){
		this.activity = act;
	}
	
	@Override
	public void fetchHeadAd(String _unitId) throws AgentInitNotCalledException{
		isAttemptRemove = false;
		isOveride = false;
		unitId = _unitId;
		
		if(GlobalSingleton.getInstance().getContext() == null) {
             Throwable t = new Throwable("call this function after GreedyGameAgent's init method");
            throw new AgentInitNotCalledException("GreedyGameAgent's init is not called", t);
        }
		
		// -1 for both means no position override, since setdiXY is only called when either value
		// is positive.
		fetchHeadAd(unitId, -1, -1);
	}
	@Override
	public void fetchHeadAd(String _unitId, boolean _isOveride) throws AgentInitNotCalledException{
		isAttemptRemove = false;
		isOveride = _isOveride;
		unitId = _unitId;
		
		if(GlobalSingleton.getInstance().getContext() == null) {
			Throwable t = new Throwable("call this function after GreedyGameAgent's init method");
			throw new AgentInitNotCalledException("GreedyGameAgent's init is not called", t);
		}
		
		fetchHeadAd(unitId, -1, -1);
	}
	
	@Override
	public void fetchHeadAd(String _unitId, final int diX, final int diY) throws AgentInitNotCalledException{
		isAttemptRemove = false;
		unitId=_unitId;
		
		if(GlobalSingleton.getInstance().getContext() == null) {
			 Throwable t = new Throwable("call this function after GreedyGameAgent's init method");
            throw new AgentInitNotCalledException("GreedyGameAgent's init is not called", t);
        }
		
		Utilities.LogI("[4.0] FetchHeadAd - " + unitId + " with "+diX+","+diY+ ", previous unitId=" +   bannerContent.getUnitId());
		
		// The cache key is the unit id of the last delivered content; fetching "A" twice makes the
		// second call only make the layout visible, with no request.
		boolean isCached = (unitId.equals(bannerContent.getUnitId()));
		
		if(isCached){
			Utilities.LogI("[4.1] FetchHeadAd - " + unitId + " isCached");
			if(getVisibility() != VISIBLE) setVisibility(VISIBLE);
		}
		else{
			// A pending or running request for an earlier unit is cancelled before the new one is
			// queued.
			if ((f_task!= null)&&
					(f_task.getStatus() == AdRequestTask.RUNNING||f_task.getStatus() == AdRequestTask.PENDING))
				{
					f_task.cancel();
				}

			f_task= new AdRequestTask(unitId, new AdRequestTask.onUnitTaskDone() {

				@Override
				public void onDone(final BannerContent _bannerContent) {

					// This Thread is never started; runOnUiThread uses it only as a Runnable, so
					// run() executes on the UI thread where views may be changed.
					Thread bannerCreator = new Thread(){
						
							@Override
							public void run() {
					
								if(_bannerContent == null || isAttemptRemove) return;
			                    bannerContent = _bannerContent;
			                    // The banner view is created on the first result and reused for
			                    // later fetches.
			                    if(bannerView == null){
			                    	bannerView = new GifImageView(getContext());
			                    	addView(bannerView,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			                    }
			                    
			                    EngageWebView engageWebView = EngageWebView.getInstanceWithContext(getContext());
			                    engageWebView.loadUrl(bannerContent.getWebUrl());
			                    // For example (-1, -1) leaves the content's coordinates as they
			                    // are, while (0, 50) passes both values to setdiXY.
			                    if(diX > 0 || diY > 0){
			                    	bannerContent.setdiXY(diX, diY);
			                    }
			                    
				            	// Width, height and top-left margins come from the content,
				            	// written into the shared params object.
				            	if(!isOveride){
				            		
				            		params.width = bannerContent.getWidth();
									params.height = bannerContent.getHeight();
									params.gravity = Gravity.TOP | Gravity.LEFT;
				            	
									params.leftMargin = bannerContent.getX();
									params.topMargin =bannerContent.getY();
									setLayoutParams(params);
				            		
				            	}
			                  	
			                  	bannerView.setFromFile(bannerContent.getLocalPath());
			                  	bannerView.setOnClickListener(new OnClickListener() {
			                  		@Override
			                  		public void onClick(View v) {

			                  			// Hidden before launching; AdHeadActivity's onDestroy
			                  			// calls show(true) on openedFloatAdLayout to bring it
			                  			// back.
			                  			show(false);

			                  			openedFloatAdLayout = FloatAdLayout.this;
			                  			Intent i = new Intent(getContext(), AdHeadActivity.class);
			                  			i.putExtra("localpath", bannerContent.getLocalPath());
			                  			i.putExtra("url", bannerContent.getWebUrl());
			                  			i.putExtra("unit_id", bannerContent.getUnitId());
			                  			
			                  			activity.startActivity(i);
			                  			
			                  		}
			                  	});
			                	
			                  	show(true);
						}};
				FloatAdLayout.this.activity.runOnUiThread(bannerCreator);
				}});
			GGThreadPoolManager.getInstance().addForegroundTask(f_task);
		}
		
	}

	@Override
	public void removeAllHeadAd() {
		// Set before cancelling, so a result whose UI-thread work has not yet run is dropped by
		// the check in run().
		isAttemptRemove = true;
		if ((f_task!= null)&&
				(f_task.getStatus() == AdRequestTask.RUNNING||f_task.getStatus() == AdRequestTask.PENDING))
			{
				f_task.cancel();
			}
		show(false);
	}
	
	/**
	 * true makes the layout VISIBLE and false makes it GONE; the checks skip setVisibility when
	 * the state already matches.
	 */
	public void show(boolean b) {
		if(b){
			if(getVisibility() != VISIBLE)setVisibility(VISIBLE);
		}else{
			if(getVisibility() != GONE) setVisibility(GONE);
		}
	}
	
}
