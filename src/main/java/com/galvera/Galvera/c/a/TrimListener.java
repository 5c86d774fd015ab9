package com.galvera.Galvera.c.a;

/**
 * Callback of one segment's trim task.
 */
public interface TrimListener
{
    /** The trim task starts. */
    void onTrimStarted();

    /** The trim task has finished; trimmedPath is the trimmed file's path. */
    void onTrimFinished(TrimTask task, String trimmedPath);
}
