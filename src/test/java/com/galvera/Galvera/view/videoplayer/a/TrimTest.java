package com.galvera.Galvera.view.videoplayer.a;

import static com.greedygame.android.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.galvera.Galvera.communication.PlayerEvents;
import com.galvera.Galvera.view.RangeSeekBar;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {

	private File segment(Activity a, String name, byte[] samples) throws Exception {
		File f = new File(a.getFilesDir(), name);
		// The file's own bytes differ from the track samples. The content checks below therefore
		// show that each segment was rewritten from what the extractor gave.
		Files.write(f.toPath(), new byte[] {9, 9, 9, 9, 9, 9, 9, 9});
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", 16, 16);
		format.setLong(MediaFormat.KEY_DURATION, 1000000L);
		// Each track lasts one second (1000000 microseconds) and carries the given samples.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, samples);
		return f;
	}

	@Test
	public void trimClickTrimsEverySegmentThenEntersTrimmedState() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		List<File> segments = Arrays.asList(segment(a, "s1.mp4", new byte[] {1, 2, 3}), segment(a, "s2.mp4", new byte[] {4, 5}));
		GalveraGenericVideoPlayerView player = new GalveraGenericVideoPlayerView(a, segments);
		Button trim = new Button(a);
		View trimmed = new View(a);
		trimmed.setVisibility(View.GONE);
		RangeSeekBar range = new RangeSeekBar(a);
		// A range narrower than 0..1 marks something to trim. After the trim the range is expected
		// back at 0..1.
		range.setMinValue(0.2f);
		range.setMaxValue(0.8f);
		range.setShowMinMaxButtons(true);
		new TrimController(player, trim, range, trimmed);

		trim.performClick();
		// Trimming finishes off the click, so the test polls until the trimmed view shows.
		await("trimmed state", () -> trimmed.getVisibility() == View.VISIBLE);

		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(segments.get(0).toPath()));
		assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(segments.get(1).toPath()));
		assertEquals(0f, range.getMinValue(), 0f);
		assertEquals(1f, range.getMaxValue(), 0f);
		// After the trim the button is hidden but stays enabled, with its alpha at 0.3.
		assertEquals(View.GONE, trim.getVisibility());
		assertTrue(trim.isEnabled());
		assertEquals(0.3f, trim.getAlpha(), 0f);
		// Playback restarts from the first segment.
		assertEquals(segments.get(0).getPath(), shadowOf((VideoView) player.getChildAt(0)).getVideoPath());
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		assertEquals("enterTrimmedState", sent.get(sent.size() - 1).getStringExtra(PlayerEvents.EXTRA_EVENT));
	}
}
