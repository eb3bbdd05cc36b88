/*
 * Checks that the info button opens a dialog holding a WebView on the bundled guide page, and that
 * the view beside the guide launches a market link.
 */
package com.ralvalor.gpswaypoints;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import java.io.InputStream;
import org.junit.Test;

public class InfoTest extends AppTestBase {

	/**
	 * Depth-first search of the view tree that returns the first view of the given type, v itself
	 * included, or null when none matches.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void infoShowsTheGuideAndTheLinkOpensTheStore() throws Exception {
		start();
		tap(app.Button_Info_Left + 5, app.Button_Info_Top + 5);
		assertTrue(app.Button_Info_Pressed);
		View content = latestDialog().getWindow().getDecorView();
		assertTrue(latestDialog().isShowing());
		WebView guide = (WebView) find(content, WebView.class);
		assertEquals("file:///android_asset/index_gps_waypoints.html", shadowOf(guide).getLastLoadedUrl());
		// Opening the asset shows that the page the WebView was pointed at exists and is not
		// empty.
		try (InputStream in = app.getAssets().open("index_gps_waypoints.html")) {
			assertTrue(in.read() > 0);
		}
		// The store link is taken as the second child of the guide's parent layout; the intent it
		// starts is read from the activity's shadow.
		LinearLayout ll = (LinearLayout) guide.getParent();
		ll.getChildAt(1).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
	}
}
