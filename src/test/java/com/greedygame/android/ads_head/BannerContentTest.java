package com.greedygame.android.ads_head;

import static org.junit.Assert.*;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.helper.GlobalSingleton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BannerContentTest {

	@Before
	public void setUp() {
		GlobalSingleton.getInstance().setAppContext(RuntimeEnvironment.getApplication());
		GreedyGameAgent.ScreenWidth = 1000;
		GreedyGameAgent.ScreenHeight = 500;
	}

	private BannerContent banner(String place) throws Exception {
		return new BannerContent("f1", new JSONObject("{\"url\":\"http://a/p.html\",\"creative\":\"http://a/c.gif\","
				+ "\"localpath\":\"/x/f1.gif\"" + place + "}"));
	}

	@Test
	public void sizeIsInDpAndPlaceIsCentredPercent() throws Exception {
		BannerContent b = banner(",\"width\":50,\"height\":40,\"x\":30,\"y\":50");
		// 50 dp and 40 dp at density 2 give 100 px and 80 px.
		assertEquals(100, b.getWidth());
		assertEquals(80, b.getHeight());
		// x 30% of 1000 is 300 and y 50% of 500 is 250. Subtracting half the size puts the centre
		// there.
		assertEquals(300 - 50, b.getX());
		assertEquals(250 - 40, b.getY());
		assertEquals(BannerContent.CreativeType.GIF, b.ctype);

		// Takes a centre in pixels: 600 - 50 and 100 - 40.
		b.setdiXY(600, 100);
		assertEquals(600 - 50, b.getX());
		assertEquals(100 - 40, b.getY());
	}

	@Test
	public void placeIsClampedOnScreenAndSizeDefaults() throws Exception {
		BannerContent b = banner(",\"x\":0,\"y\":100");
		// With no size given, it defaults to 100 dp, or 200 px.
		assertEquals(200, b.getWidth());
		assertEquals(200, b.getHeight());
		// A centre of 0 gives -100, clamped to 0. A centre of 500 gives 400, clamped to 500 - 200
		// = 300.
		assertEquals(0, b.getX());
		assertEquals(500 - 200, b.getY());
	}
}
