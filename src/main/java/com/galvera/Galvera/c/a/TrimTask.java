package com.galvera.Galvera.c.a;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Trims one segment, a video file, to the part between start and end (fractions 0..1 of its
 * length). The trimmed file takes the segment file's place. The callback hears of the start and
 * the end on the main thread.
 */
@SuppressWarnings("deprecation")
public class TrimTask extends AsyncTask<Void, Void, String>
{
    private final File segment;
    private final double start;
    private final double end;
    private final TrimListener callback;

    /**
     * start and end are fractions of the longest track's duration. Nothing here checks that they
     * lie in 0..1 or that start <= end.
     */
    public TrimTask(File segment, double start, double end, TrimListener callback) {
        this.segment = segment;
        this.start = start;
        this.end = end;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        this.callback.onTrimStarted();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Writes beside the segment, then renames over it, so the segment is replaced only by a
        // finished file. On failure the partial file is deleted and the segment stays as it was.
        File out = new File(this.segment.getPath() + ".trim");
        try {
            trim(out);
            // renameTo reports failure by returning false, not by throwing.
            if (!out.renameTo(this.segment)) {
                throw new IOException("cannot replace " + this.segment);
            }
            return this.segment.getPath();
        } catch (Exception e) {
            Log.e("Trim", "trimming " + this.segment + " failed", e);
            out.delete();
            // A null path tells the callback that this segment was not trimmed.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        this.callback.onTrimFinished(this, path);
    }

    private void trim(File out) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(this.segment.getPath());
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int count = extractor.getTrackCount();
            int[] tracks = new int[count];
            long durationUs = 0;
            // At least 1 MiB, and larger when a track declares a bigger KEY_MAX_INPUT_SIZE.
            int bufferSize = 1024 * 1024;
            for (int t = 0; t < count; t++) {
                MediaFormat format = extractor.getTrackFormat(t);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    // When no track declares a duration, durationUs stays 0, and startUs and endUs
                    // are both 0.
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                extractor.selectTrack(t);
                tracks[t] = muxer.addTrack(format);
            }
            // Example: 4000000 us with 0.25..0.75 gives startUs 1000000 and endUs 3000000.
            long startUs = (long) (this.start * durationUs);
            long endUs = (long) (this.end * durationUs);

            muxer.start();
            // Starts at the sync sample at or before startUs, so the first written sample can be
            // decoded.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                long sampleTime = extractor.getSampleTime();
                // A negative size marks the end of the stream. The first sample past endUs on any
                // track ends the copy for all tracks.
                if (info.size < 0 || sampleTime > endUs) {
                    break;
                }
                // Times are shifted to start at 0. Samples before startUs, read after the sync
                // seek, are clamped to 0.
                info.presentationTimeUs = Math.max(0, sampleTime - startUs);
                info.flags = extractor.getSampleFlags();
                // Maps the extractor's track index to the index the muxer gave in addTrack.
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
