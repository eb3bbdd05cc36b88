/*
 * Checks that a plain start finishes loading, completes resume and keeps posting frames to the
 * display shadow.
 */
package com.ralvalor.gpswaypoints;

import static org.junit.Assert.*;

import host.ShadowPhoneDisplay;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

public class StartTest extends AppTestBase {

	@Test
	public void startsLoadsGraphicsAndDrawsFrames() throws Exception {
		start();
		assertEquals(GPSwaypoints.maxloadingprogress, app.loadingprogress);
		assertTrue(app.ResumeDone);
		ShadowPhoneDisplay display = Shadow.extract(app.ourSurfaceView);
		int frames = display.frames();
		// More than two new frames show that drawing goes on after start.
		waitFor(() -> display.frames() > frames + 2);
	}
}
