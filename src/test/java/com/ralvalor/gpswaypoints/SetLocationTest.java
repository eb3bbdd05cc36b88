/*
 * Drives the set-location screen that is opened from the second overlay. Each Set button opens its
 * own dialog, which setDialog fills before OK is pressed, for degrees, minutes and seconds with a
 * hemisphere choice, or for the name. The icon grid, map taps and drags and the GPS button also
 * change the custom position. Done stores the waypoint and makes it the target, while Cancel and
 * Back leave the slot as it was. Bad input and a full list are reported by toasts.
 */
package com.ralvalor.gpswaypoints;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SetLocationTest extends AppTestBase {

	/** Taps a Set button (top = its top edge) and answers its dialog with these fields. */
	AlertDialog setDialog(float top, String... fields) {
		// Fields go into editText1 to editText3 in order; fewer fields leave the remaining boxes
		// untouched, as the one-field name dialog relies on.
		tap(app.SLButton_Set_Left + 5, top + 5);
		AlertDialog d = latestDialog();
		int[] ids = { R.id.editText1, R.id.editText2, R.id.editText3 };
		for (int i = 0; i < fields.length; i++) {
			((EditText) d.findViewById(ids[i])).setText(fields[i]);
		}
		return d;
	}

	void tapMap(float fx, float fy) {
		// fx and fy are fractions of the map's width and height measured from its top-left corner.
		tap(app.SL_WorldMap_Left + fx * app.SL_WorldMap_Width, app.SL_WorldMap_Top + fy * app.SL_WorldMap_Height);
	}

	@Test
	public void newWaypointIsTypedInAndDoneStoresItInTheFirstFreeSlot() throws Exception {
		saveWaypoint(0, 1f, 2f, "First", 1);
		start();
		chooseOverlay2Row(1);
		assertTrue(app.SetLocationMode);
		// Slot 0 is taken, so the new waypoint gets index 1, the first free slot.
		assertEquals(1, app.EditWayPointIndex);

		// 12° 30' 0" with radioButton2 checked becomes -12.5, so that button gives a southern
		// latitude.
		AlertDialog d = setDialog(app.SLButton_Set_Top, "12", "30", "0");
		((RadioButton) d.findViewById(R.id.radioButton2)).setChecked(true);
		click(d, DialogInterface.BUTTON_POSITIVE);
		// 45° 15.5' with radioButton1 checked gives 45 + 15.5/60 = 45.258333 east.
		d = setDialog(app.SLButton_Set_Top2, "45", "15.5", "0");
		((RadioButton) d.findViewById(R.id.radioButton1)).setChecked(true);
		click(d, DialogInterface.BUTTON_POSITIVE);
		d = setDialog(app.SLButton_Set_Top3, "Camp");
		click(d, DialogInterface.BUTTON_POSITIVE);
		// second row, third icon
		tap(app.SL_IconGrid_Left + 2.5f * app.SL_IconGrid_Delta, app.SL_IconGrid_Top + 1.5f * app.SL_IconGrid_Delta);
		// The tap hits the cell centre 2.5 and 1.5 cell sizes from the grid's corner, and the app
		// reports icon 9 for that cell.
		assertEquals(9, app.CustomIcon);

		tap(app.SLButton_Done_Left + 5, app.SLButton_Done_Top + 5);
		assertEquals(1, app.WAYPOINT_PTR);
		assertTrue(app.target_ready);
		assertEquals("Camp", app.target_Name);
		assertEquals(-12.5, app.target_Latitude, 1e-6);
		assertEquals(45.258333, app.target_Longitude, 1e-5);
		// The screen does not close at once, so the wait comes before the saved keys for slot 1
		// are read.
		waitFor(() -> !app.SetLocationMode);
		SharedPreferences prefs = context().getSharedPreferences("prefs", 0);
		assertTrue(prefs.getBoolean("WAYPOINT_Set1", false));
		assertEquals(9, prefs.getInt("WAYPOINT_Icon1", 0));
		// Storing the new waypoint in slot 1 leaves slot 0 unchanged.
		assertEquals("First", app.WAYPOINT_Name[0]);
	}

	@Test
	public void badLatitudesAreRefusedWithAToast() throws Exception {
		start();
		chooseOverlay2Row(1);
		// 95 exceeds 90, x is not a number and 181 exceeds 180; each is refused with its toast, so
		// the custom position keeps its starting 0.
		click(setDialog(app.SLButton_Set_Top, "95", "0", "0"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Must be between 90\u00B0 S and 90\u00B0 N!", ShadowToast.getTextOfLatestToast());
		click(setDialog(app.SLButton_Set_Top, "12", "x", "0"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Could not covert minutes to a number!", ShadowToast.getTextOfLatestToast());
		click(setDialog(app.SLButton_Set_Top2, "181", "0", "0"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Must be between 180\u00B0 W and 180\u00B0 E!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.CustomLatitude, 0);
		assertEquals(0, app.CustomLongitude, 0);
	}

	@Test
	public void mapTouchesAndGpsButtonSetThePosition() throws Exception {
		start();
		chooseOverlay2Row(1);
		tapMap(0.75f, 0.25f);
		// The map spans -180 to 180 across and 90 to -90 down, so 0.75 across gives -180 + 270 =
		// 90 and 0.25 down gives 90 - 45 = 45; the crosshair follows the tap.
		assertEquals(90, app.CustomLongitude, 1);
		assertEquals(45, app.CustomLatitude, 1);
		assertEquals(app.SL_WorldMap_Left + 0.75f * app.SL_WorldMap_Width, app.SLCrossHair_X, 1);
		// The press lands near the corner, but after the move to 0.25, 0.75 the position reads
		// -90, -45, so it follows the finger and not only the press.
		touch(MotionEvent.ACTION_DOWN, app.SL_WorldMap_Left + 5, app.SL_WorldMap_Top + 5);
		touch(MotionEvent.ACTION_MOVE, app.SL_WorldMap_Left + 0.25f * app.SL_WorldMap_Width, app.SL_WorldMap_Top + 0.75f * app.SL_WorldMap_Height);
		touch(MotionEvent.ACTION_UP, app.SL_WorldMap_Left + 0.25f * app.SL_WorldMap_Width, app.SL_WorldMap_Top + 0.75f * app.SL_WorldMap_Height);
		assertEquals(-90, app.CustomLongitude, 1);
		assertEquals(-45, app.CustomLatitude, 1);

		fix(LocationManager.GPS_PROVIDER, 33.5, -7.6, 5f);
		// network is off: its button does nothing
		tap(app.SLButton_From_Network_Left + 5, app.SLButton_From_Network_Top + 5);
		assertEquals(-45, app.CustomLatitude, 1);
		// The GPS button copies the last GPS reading, 33.5, -7.6, exactly into the custom
		// position.
		tap(app.SLButton_From_GPS_Left + 5, app.SLButton_From_GPS_Top + 5);
		assertEquals(33.5, app.CustomLatitude, 1e-9);
		assertEquals(-7.6, app.CustomLongitude, 1e-9);
	}

	@Test
	public void cancelAndBackLeaveTheSlotAsItWas() throws Exception {
		saveWaypoint(0, 1f, 2f, "Home", 4);
		start();
		// Row 0 edits the current slot and loads its values, such as the name, into the custom
		// fields.
		chooseOverlay2Row(0);
		assertEquals("Home", app.CustomName);
		tapMap(0.75f, 0.25f);
		tap(app.SLButton_Cancel_Left + 5, app.SLButton_Cancel_Top + 5);
		waitFor(() -> !app.SetLocationMode);
		assertEquals(1f, app.WAYPOINT_Latitude[0], 1e-6);
		assertEquals(2f, app.WAYPOINT_Longitude[0], 1e-6);

		chooseOverlay2Row(0);
		tapMap(0.75f, 0.25f);
		// In set-location mode, Back closes only that screen; the activity keeps running and the
		// slot and target stay as they were.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> !app.SetLocationMode);
		assertFalse(app.isFinishing());
		assertEquals(1f, app.WAYPOINT_Latitude[0], 1e-6);
		assertEquals("Home", app.target_Name);
	}

	@Test
	public void newWaypointWithEverySlotSetToasts() throws Exception {
		SharedPreferences.Editor e = context().getSharedPreferences("prefs", 0).edit();
		// Setting only the flags, with no coordinates, is enough for New to find no free slot.
		for (int i = 0; i < GPSwaypoints.max_waypoints; i++) e.putBoolean("WAYPOINT_Set" + i, true);
		e.commit();
		start();
		chooseOverlay2Row(1);
		assertEquals("Max Waypoints Reached!", ShadowToast.getTextOfLatestToast());
		assertFalse(app.SetLocationMode);
	}
}
