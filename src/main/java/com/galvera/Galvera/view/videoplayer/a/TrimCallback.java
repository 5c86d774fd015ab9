package com.galvera.Galvera.view.videoplayer.a;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

final class TrimCallback implements com.galvera.Galvera.c.a.TrimListener
{
    final TrimController owner;
    final ArrayList<File> segments;
    final double start;
    final double end;
    
    TrimCallback(TrimController owner, ArrayList<File> segments, double s, double e) {
        super();
        this.owner = owner;
        this.segments = segments;
        this.start = s;
        this.end = e;
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onTrimStarted()
    {
        // Fires only once the segment list is empty; the trim button then stays visible at 0.3
        // alpha and disabled until the finished callback enables it again.
        if(this.segments.size() <= 0)
        {
            this.owner.trimButton.setVisibility(View.VISIBLE);
            this.owner.trimButton.setAlpha(0.3f);
            this.owner.trimButton.setEnabled(false);
        }
    }
    
    @Override
    public void onTrimFinished(final com.galvera.Galvera.c.a.TrimTask task, final String trimmedPath)
    {
        // Segments are consumed one by one; only the last completion resets the slider to 0..1,
        // swaps the trim button for the trimmed view and enters the trimmed state.
        if(this.segments.size() <= 0)
        {
            this.owner.rangeBar.setMinValue(0.0f);
            this.owner.rangeBar.setMaxValue(1.0f);
            this.owner.rangeBar.setShowMinMaxButtons(false);
            this.owner.trimButton.setEnabled(true);
            this.owner.trimButton.setVisibility(View.GONE);
            this.owner.trimmedView.setVisibility(View.VISIBLE);
            this.owner.player.replay();
            com.galvera.Galvera.communication.PlayerEvents.send(this.owner.player, "enterTrimmedState");
        }
        else
        {
            // more segments remain, continue trimming with the next one
            TrimController.trimNext(this.owner, this.segments, this.start, this.end);
        }
    }
    
}
