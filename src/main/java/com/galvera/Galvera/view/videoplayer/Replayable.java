package com.galvera.Galvera.view.videoplayer;

/**
 * A player that can show its segments again from the start.
 */
public interface Replayable
{
    /**
     * Restarts playback at the first segment.
     */
    void replay();
}
