/*
 * Drives the main screen's Previous, Next, Settings and Back controls with simulated taps and
 * reads the app's public fields after each one. Previous and Next step through the waypoint slots,
 * wrap at both ends and repeat while held. Choices made in the first overlay must survive a
 * restart, which rebuilds the app from its saved state.
 */
package com.ralvalor.gpswaypoints;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;

public class ButtonsTest extends AppTestBase {

	/**
	 * The 5 pixel offset from the top-left corner keeps the touch inside the button rather than on
	 * its edge.
	 */
	void tapNext() {
		tap(app.Button_Next_Left + 5, app.Button_Next_Top + 5);
	}

	void tapPrev() {
		tap(app.Button_Prev_Left + 5, app.Button_Prev_Top + 5);
	}

	@Test
	public void previousAndNextStepWrapAndRepeatWhenHeld() throws Exception {
		saveWaypoint(499, 10f, 20f, "Last", 3);
		start();
		assertEquals(0, app.WAYPOINT_PTR);
		tapPrev();
		assertEquals(499, app.WAYPOINT_PTR);
		assertTrue(app.target_ready);
		assertEquals("Last", app.target_Name);
		tapNext();
		assertEquals(0, app.WAYPOINT_PTR);
		// Nothing is saved in slot 0, so wrapping forward onto it leaves no target ready.
		assertFalse(app.target_ready);
		tapNext();
		assertEquals(1, app.WAYPOINT_PTR);
		// A press with no release holds the button, which keeps stepping; the wait needs three
		// more steps past slot 1.
		touch(MotionEvent.ACTION_DOWN, app.Button_Next_Left + 5, app.Button_Next_Top + 5);
		waitFor(() -> app.WAYPOINT_PTR >= 4);
		// Releasing ends the hold so no more steps are taken after the check.
		touch(MotionEvent.ACTION_UP, app.Button_Next_Left + 5, app.Button_Next_Top + 5);
	}

	void openSettings() throws InterruptedException {
		tap(app.Button_Settings_Left + 5, app.Button_Settings_Top + 5);
		waitFor(() -> app.OLoptions_PC > 50);
	}

	/** Taps a row of the first overlay: 0 sound, 1 units, 2 location, 3 coordinates. */
	void tapOption(int row) {
		// Rows count from the top, and the row centre sits (3.5 - row) rows above OL_Options_Top,
		// so that field is the list's bottom edge. For example row 3 is half a row above it and
		// row 0 is 3.5 rows above it.
		tap(app.OL_Options_Left + app.OL_Options_Width * 0.5f, app.OL_Options_Top - (3.5f - row) * app.OL_Options_PixelsPerRow);
	}

	void tapChoice(float left, float top, float perRow, int row) {
		// Choice lists grow downward from their top edge, so row 1 centres 1.5 rows below it; x is
		// 10 pixels in from the left edge.
		tap(left + 10, top + (row + 0.5f) * perRow);
	}

	@Test
	public void settingsChoicesApplyAndAreSaved() throws Exception {
		start();
		openSettings();
		tapOption(1);
		assertEquals(1, app.SelectedOption);
		tapChoice(app.OL_Units_Left, app.OL_Units_Top, app.OL_Units_PixelsPerRow, 1);
		assertEquals(1, app.OL_Units_SelectedOption);
		tapOption(3);
		tapChoice(app.OL_Coordinates_Left, app.OL_Coordinates_Top, app.OL_Coordinates_PixelsPerRow, 2);
		assertEquals(2, app.OPTION_CoordinateMode);
		tapOption(0);
		tapChoice(app.OL_Sound_Left, app.OL_Sound_Top, app.OL_Sound_PixelsPerRow, 1);
		assertFalse(app.soundOn);
		// a touch outside the overlay closes it
		tap(app.CenterX, app.LEVEL_Top + app.LEVEL_Height - 5);
		assertFalse(app.OLoptions_Open);

		// The restart rebuilds the app from the saved state, so matching values show the choices
		// were stored and not only held in memory.
		restart();
		assertEquals(1, app.OL_Units_SelectedOption);
		assertEquals(2, app.OPTION_CoordinateMode);
		assertFalse(app.soundOn);
	}

	@Test
	public void locationModeOfAProviderThatIsOffIsNotPicked() throws Exception {
		start();
		// With no network location, row 2 of the location list is refused and the mode stays 0,
		// while row 1 is taken and starts the GPS listener.
		assertFalse(app.hasNetLoc);
		openSettings();
		tapOption(2);
		tapChoice(app.OL_Location_Left, app.OL_Location_Top, app.OL_Location_PixelsPerRow, 2);
		assertEquals(0, app.LocationMode);
		tapChoice(app.OL_Location_Left, app.OL_Location_Top, app.OL_Location_PixelsPerRow, 1);
		assertEquals(1, app.LocationMode);
		assertTrue(app.GPSlocationListernerStarted);
	}

	@Test
	public void backLeavesTheApp() throws Exception {
		start();
		// A full back press, down then up, ends the activity; the controller does not move the
		// lifecycle on here, so isFinishing is what shows it.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(app.isFinishing());
	}
}
