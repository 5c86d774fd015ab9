package com.greedygame.android.ads_head;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.greedygame.android.helper.Utilities;

import java.io.File;

/**
 * The banner view: plays an animated GIF with Movie, and shows any other image, or a GIF that
 * Movie can't decode, as a still.
 */
@SuppressWarnings("deprecation")
public class GifImageView extends ImageView {

	private Movie movie = null;
	private long movieStart = 0;

	public GifImageView(Context context) {
		super(context);
	}

	/** Shows the image at path; a null or missing file leaves the view empty. */
	public void setFromFile(String path) {
		// Cleared first, so a previous GIF stops drawing even when the new path fails.
		movie = null;
		movieStart = 0;
		setImageDrawable(null);
		if (path == null || !new File(path).isFile()) {
			Utilities.LogI("GifImageView: no file at " + path);
			return;
		}
		// Only names ending in .gif are tried with Movie; every other file goes to BitmapFactory.
		if (path.toLowerCase().endsWith(".gif"))
			movie = Movie.decodeFile(path);
		// A Movie of zero size counts as undecodable. If BitmapFactory also returns null, the view
		// stays empty.
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			movie = null;
			setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			// Movie draws only on a software layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		// The clock starts on the first draw after a file is set.
		if (movieStart == 0)
			movieStart = now;
		int duration = movie.duration();
		// Loops by wrapping at the duration: with 1000 ms, 2500 ms elapsed shows 500. A duration
		// of 0 holds frame 0.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		// The smaller factor fits the whole frame inside the view and keeps its aspect ratio,
		// drawn from the top left.
		float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Asks for the next frame at once, so a GIF redraws continuously.
		invalidate();
	}
}
