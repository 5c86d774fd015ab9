package com.greedygame.android.helper;

import com.greedygame.android.GreedyGameAgent;

/**
 * The calls a game makes on GreedyGameAgent.
 */
public interface IGreedyGameInterface {

	/**
	 * units are the theme's unit ids or folder paths; fetchType says how they are fetched.
	 */
	void init(String[] units, GreedyGameAgent.FETCH_TYPE fetchType);

	String activeTheme();

	String getActivePath();

	String get_verison();

	void setDebug(boolean b);

	void onResume();

	void onPause();

	void onResume(String name);

	void onPause(String name);

	void onCustomEvent(String eventName);
}
