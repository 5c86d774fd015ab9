package com.galvera.Galvera.view.videoplayer.a;

import android.annotation.TargetApi;
import android.view.View;

import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

import java.util.ArrayList;

final class TrimCallback implements com.galvera.Galvera.c.a.n
{
    final p owner;
    final ArrayList segments;
    final double start;
    final double end;
    
    TrimCallback(p owner, ArrayList segments, double s, double e) {
        super();
        this.owner = owner;
        this.segments = segments;
        this.start = s;
        this.end = e;
    }
    
    @Override
    @TargetApi(11)
    public void a()
    {
        // Fires only once the segment list is empty; the trim button then stays visible at 0.3
        // alpha and disabled until the finished callback enables it again.
        if(this.segments.size() <= 0)
        {
            this.owner.i.setVisibility(View.VISIBLE);
            this.owner.i.setAlpha(0.3f);
            this.owner.i.setEnabled(false);
        }
    }
    
    @Override
    public void a(final com.galvera.Galvera.c.a.g task, final String uploadId)
    {
        // Segments are consumed one by one; only the last completion resets the slider to 0..1,
        // swaps the trim button for j_2 and enters the trimmed state.
        if(this.segments.size() <= 0)
        {
            String msg = "Trimming finished successfully: " + uploadId;
            this.owner.c.setMinValue(0.0f);
            this.owner.c.setMaxValue(1.0f);
            this.owner.c.setShowMinMaxButtons(false);
            this.owner.i.setEnabled(true);
            this.owner.i.setVisibility(View.GONE);
            this.owner.j_2.setVisibility(View.VISIBLE);
            ((com.galvera.Galvera.view.videoplayer.n) this.owner.e_3).i();
            com.galvera.Galvera.communication.ac.a((GalveraGenericVideoPlayerView) this.owner.e_3, "enterTrimmedState");
        }
        else
        {
            // more segments remain, continue trimming with the next one
            p.access$2800(this.owner, this.segments, this.start, this.end);
        }
    }
    
}
