package com.galvera.Galvera.view.videoplayer.a;

import android.view.View;

import com.galvera.Galvera.c.a.g;
import com.galvera.Galvera.view.RangeSeekBar;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

import java.io.File;
import java.util.ArrayList;

/**
 * The player's trim controller: a click on the trim button trims every segment of the player to
 * the range bar's range, one segment after the other.
 */
public class p
{
    View i;
    RangeSeekBar c;
    View j_2;
    View e_3;

    public p(GalveraGenericVideoPlayerView player, View trimButton, RangeSeekBar rangeBar, View trimmedView) {
        this.e_3 = player;
        this.i = trimButton;
        this.c = rangeBar;
        this.j_2 = trimmedView;
        this.i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList segments = new ArrayList(((GalveraGenericVideoPlayerView) e_3).getSegments());
                if (!segments.isEmpty()) {
                    access$2800(p.this, segments, c.getMinValue(), c.getMaxValue());
                }
            }
        });
    }

    /** Takes the next segment off the list and trims it. */
    static void access$2800(p owner, ArrayList segments, double start, double end) {
        File segment = (File) segments.remove(0);
        new g(segment, start, end, new TrimCallback(owner, segments, start, end)).execute();
    }
}
