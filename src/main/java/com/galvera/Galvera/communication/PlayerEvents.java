package com.galvera.Galvera.communication;

import android.content.Intent;

import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

/**
 * Tells the player's host of the player's events, as broadcasts within the app.
 */
public final class PlayerEvents
{
    public static final String ACTION_PLAYER_EVENT = "com.galvera.Galvera.PLAYER_EVENT";
    public static final String EXTRA_EVENT = "event";

    /**
     * setPackage keeps the broadcast inside the view's own app. The event name travels in
     * EXTRA_EVENT.
     */
    public static void send(GalveraGenericVideoPlayerView view, String event) {
        Intent intent = new Intent(ACTION_PLAYER_EVENT);
        intent.setPackage(view.getContext().getPackageName());
        intent.putExtra(EXTRA_EVENT, event);
        view.getContext().sendBroadcast(intent);
    }
}
