package com.galvera.Galvera.view.videoplayer.a;

import android.view.View;

import com.galvera.Galvera.c.a.TrimTask;
import com.galvera.Galvera.view.RangeSeekBar;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

import java.io.File;
import java.util.ArrayList;

/**
 * The player's trim controller: a click on the trim button trims every segment of the player to
 * the range bar's range, one segment after the other.
 */
public class TrimController
{
    View trimButton;
    RangeSeekBar rangeBar;
    View trimmedView;
    GalveraGenericVideoPlayerView player;

    public TrimController(GalveraGenericVideoPlayerView player, View trimButton, RangeSeekBar rangeBar, View trimmedView) {
        this.player = player;
        this.trimButton = trimButton;
        this.rangeBar = rangeBar;
        this.trimmedView = trimmedView;
        this.trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy, because trimNext removes from its list; the player's own list stays
                // whole.
                ArrayList<File> segments = new ArrayList<File>(TrimController.this.player.getSegments());
                // trimNext removes index 0, which would throw on an empty list.
                if (!segments.isEmpty()) {
                    // The range is read once, at click time; later moves of the bar do not affect
                    // trims already running.
                    trimNext(TrimController.this, segments, TrimController.this.rangeBar.getMinValue(),
                            TrimController.this.rangeBar.getMaxValue());
                }
            }
        });
    }

    /** Takes the next segment off the list and trims it. */
    static void trimNext(TrimController owner, ArrayList<File> segments, double start, double end) {
        // The list handed on holds only the segments still to trim.
        File segment = segments.remove(0);
        new TrimTask(segment, start, end, new TrimCallback(owner, segments, start, end)).execute();
    }
}
