package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player view: plays its segment files one after the other.
 */
public class GalveraGenericVideoPlayerView extends FrameLayout implements Replayable, MediaPlayer.OnCompletionListener
{
    private final VideoView videoView;
    /**
     * The caller's list is copied, so later changes to it are not seen here.
     */
    private final ArrayList<File> segments = new ArrayList<File>();
    private int current = 0;

    public GalveraGenericVideoPlayerView(Context context, List<File> segmentFiles) {
        super(context);
        this.segments.addAll(segmentFiles);
        this.videoView = new VideoView(context);
        this.videoView.setOnCompletionListener(this);
        addView(this.videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the live list, so a caller that changes it changes what plays. TrimController works
     * on a copy.
     */
    public ArrayList<File> getSegments() {
        return this.segments;
    }

    /** Plays the segments again from the first. */
    @Override
    public void replay() {
        this.current = 0;
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Each finished segment moves on to the next. After the last one nothing plays until
        // replay resets current.
        this.current++;
        play();
    }

    private void play() {
        // Past the end this does nothing, so an extra completion is harmless.
        if (this.current < this.segments.size()) {
            this.videoView.setVideoPath(this.segments.get(this.current).getPath());
            this.videoView.start();
        }
    }
}
