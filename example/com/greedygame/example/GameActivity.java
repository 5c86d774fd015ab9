package com.greedygame.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.greedygame.android.FloatAdLayout;
import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.IAgentListner;

/**
 * The game's part: builds the agent, asks for the theme's units, records its sessions and holds a
 * floating ad.
 */
public class GameActivity extends Activity implements IAgentListner {
	/**
	 * A unit is an id or a path with folders; each is saved under the incoming theme's folder.
	 */
	static final String[] UNITS = {"sample-boot-static", "sample-boot-logo", "levels/level1.json"};

	GreedyGameAgent agent;
	FloatAdLayout floatAd;
	/**
	 * volatile so a thread polling it, like ExampleGame's waitFor, sees the change.
	 */
	volatile boolean downloaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		floatAd = new FloatAdLayout(this);
		root.addView(floatAd);
		setContentView(root);

		agent = new GreedyGameAgent(this, this);
		agent.init(UNITS, GreedyGameAgent.FETCH_TYPE.DOWNLOAD_BY_PATH);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called after super, so the agent sees every resume and pause of this activity.
		agent.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		agent.onPause();
	}

	@Override
	public void onInit(GreedyGameAgent.OnINIT_EVENT event) {
		System.out.println("[game] onInit " + event);
	}

	@Override
	public void onProgress(float progress) {
		System.out.println("[game] onProgress " + progress);
	}

	@Override
	public void onDownload(boolean completed) {
		System.out.println("[game] onDownload " + completed);
		// Set whatever completed is, so a failed download also ends a wait on it.
		downloaded = true;
	}
}
