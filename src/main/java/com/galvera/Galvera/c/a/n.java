package com.galvera.Galvera.c.a;

/**
 * Callback of one segment's trim task.
 */
public interface n
{
    /** The trim task starts. */
    void a();

    /** The trim task has finished; uploadId is the trimmed file's path. */
    void a(g task, String uploadId);
}
