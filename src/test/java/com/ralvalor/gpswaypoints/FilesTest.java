/*
 * Exercises export, deletion and import of waypoint files through the second overlay and its
 * dialogs, with external storage mounted and files kept in the examplesoft folder. An import is
 * handed to the app's file thread, which answers with a confirm dialog or a toast. For that reason
 * the helpers run the looper until that reply appears before pressing OK. The tests then check the
 * waypoint arrays, the current target and the saved keys.
 */
package com.ralvalor.gpswaypoints;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FilesTest extends AppTestBase {

	File folder;

	@Before
	public void mount() {
		// Set before each test so the export and import paths see mounted storage; folder is where
		// written files are read back and where import files are placed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = new File(Environment.getExternalStorageDirectory(), "examplesoft");
	}

	void writeFile(String name, String text) throws Exception {
		// The folder may not exist yet; mkdirs just returns false when it already does.
		folder.mkdirs();
		Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Picks a file (none when null) in the import dialog and presses Import. */
	void importFile(String name) throws Exception {
		chooseOverlay2Row(2);
		AlertDialog d = latestDialog();
		ListView list = d.findViewById(R.id.list1);
		// A null name skips every row, so Import is pressed with nothing chosen; a name found on
		// several rows would click each of them.
		for (int i = 0; name != null && i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
		}
		click(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for the file thread's confirm dialog and returns its message. */
	String awaitConfirm(AlertDialog before) throws Exception {
		// Comparing against the dialog seen before the import stops an older dialog that is still
		// showing from being taken for the new one.
		waitFor(() -> latestDialog() != before && latestDialog().isShowing());
		return ((TextView) latestDialog().findViewById(R.id.textView1)).getText().toString();
	}

	/** Opens the Export (3) or Delete (4) sub-list and releases on one of its rows. */
	void chooseSubRow(int option, int row) throws Exception {
		openEditOverlay();
		float x = app.OL2_Options_Left + app.OL2_Options_Width * 0.5f;
		tap(x, overlay2RowY(option));
		// Only option 3 picks the export list's position; any other value uses the delete list.
		float left = option == 3 ? app.OL2_Export_Left : app.OL2_Delete_Left;
		float top = option == 3 ? app.OL2_Export_Top : app.OL2_Delete_Top;
		// Sub-list rows grow downward from their top using the second overlay's row height, so row
		// 1 centres 1.5 rows below that top.
		float y = top + (row + 0.5f) * app.OL2_Options_PixelsPerRow;
		touch(MotionEvent.ACTION_DOWN, left + 10, y);
		touch(MotionEvent.ACTION_UP, left + 10, y);
	}

	@Test
	public void exportAllDeleteAllAndImportRestoreTheWaypoints() throws Exception {
		saveWaypoint(0, 48.137154f, 11.576124f, "Marienplatz", 2);
		saveWaypoint(7, -33.856784f, 151.215297f, "Opera House", 11);
		start();
		// Row 1 of Export writes every set slot, and the dialog proposes the file name checked
		// next.
		chooseSubRow(3, 1);
		AlertDialog export = latestDialog();
		assertEquals("Location_File0000.gpx", ((TextView) export.findViewById(R.id.editText1)).getText().toString());
		click(export, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "File saved ok".equals(ShadowToast.getTextOfLatestToast()));
		String gpx = new String(Files.readAllBytes(new File(folder, "Location_File0000.gpx").toPath()), StandardCharsets.UTF_8);
		// Splitting on the tag gives one more piece than there are tags, so 2 means one entry each
		// for slots 0 and 7.
		assertEquals(2, gpx.split("<wpt ").length - 1);
		assertTrue(gpx.contains("<name>Opera House</name>"));

		chooseSubRow(4, 1);
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Row 1 of Delete clears every slot, after its confirmation.
		for (int i = 0; i < GPSwaypoints.max_waypoints; i++) assertFalse(app.WAYPOINT_Set[i]);

		AlertDialog before = latestDialog();
		importFile("Location_File0000.gpx");
		// The import fills from slot 0 up, so the waypoints saved in slots 0 and 7 come back in
		// slots 0 and 1, shown one-based as locations 1 to 2.
		assertEquals("Multiple waypoints. Overwrite locations 1 to 2?", awaitConfirm(before));
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Marienplatz", app.WAYPOINT_Name[0]);
		assertEquals(2, app.WAYPOINT_Icon[0]);
		// Exact float equality holds because the value only makes a float round trip through the
		// file; the cast undoes the widening to double.
		assertEquals(48.137154f, (float) app.WAYPOINT_Latitude[0], 0);
		assertEquals("Opera House", app.WAYPOINT_Name[1]);
		assertEquals(11, app.WAYPOINT_Icon[1]);
		assertEquals(151.215297f, (float) app.WAYPOINT_Longitude[1], 0);
		assertTrue(app.WAYPOINT_Set[1]);

		// leaving the app ends the file thread
		Thread io = app.FileIO_Thread;
		Thread main = Thread.currentThread();
		// If pause blocks on the file thread, this thread interrupts the test thread after 5
		// seconds so the run ends instead of hanging.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(5000);
				main.interrupt();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		controller.pause();
		watchdog.interrupt();
		// Clears any interrupt the watchdog set just before it was stopped, so later waits in this
		// thread are not cut short.
		Thread.interrupted();
		assertFalse(io.isAlive());
	}

	@Test
	public void oneWaypointOverwritesTheCurrentSlotAfterOk() throws Exception {
		// The desc carries the icon number; the Next tap below makes slot 1 current, which the
		// message names as location 2.
		writeFile("one.gpx", "<gpx><wpt lat=\"-1.5\" lon=\"36.8\"><name>Camp</name><desc>Icon=\"5\"</desc></wpt></gpx>");
		start();
		tap(app.Button_Next_Left + 5, app.Button_Next_Top + 5);
		AlertDialog before = latestDialog();
		importFile("one.gpx");
		assertEquals("Overwrite existing location 2?", awaitConfirm(before));
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.WAYPOINT_Set[1]);
		assertEquals("Camp", app.target_Name);
		assertEquals(5, app.target_Icon);
		assertEquals(-1.5, app.target_Latitude, 0);
	}

	@Test
	public void mixedWptAndWaypointTagsGiveOneWaypointEach() throws Exception {
		// One entry puts lat and lon on wpt itself, and the other puts them on a coord child of
		// waypoint; each form yields one waypoint.
		writeFile("mixed.loc", "<wpt lat=\"1\" lon=\"2\"><name>A</name></wpt>\n"
				+ "<waypoint><name>B</name><coord lat=\"3\" lon=\"4\"/></waypoint>\n");
		start();
		AlertDialog before = latestDialog();
		importFile("mixed.loc");
		assertEquals("Multiple waypoints. Overwrite locations 1 to 2?", awaitConfirm(before));
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("A", app.WAYPOINT_Name[0]);
		assertEquals(3, app.WAYPOINT_Latitude[1], 0);
	}

	@Test
	public void importErrorsAreToasted() throws Exception {
		// A wpt with no lat or lon cannot be placed, so the file thread reports it with a toast.
		writeFile("bad.gpx", "<wpt><name>No position</name></wpt>");
		start();
		// The no-file toast is checked right after the click, while the bad file's toast comes
		// later from the file thread and needs waitFor.
		importFile(null);
		assertEquals("No file selected!", ShadowToast.getTextOfLatestToast());
		importFile("bad.gpx");
		waitFor(() -> "Could not interpret Waypoint".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deleteThisWaypointAfterOk() throws Exception {
		saveWaypoint(0, 5f, 6f, "Gone", 1);
		saveWaypoint(1, 7f, 8f, "Kept", 1);
		start();
		// Row 0 of Delete asks only about the current slot, which the message names one-based.
		chooseSubRow(4, 0);
		assertEquals("Delete Waypoint 1?", ((TextView) latestDialog().findViewById(R.id.textView1)).getText().toString());
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(app.WAYPOINT_Set[0]);
		assertFalse(app.target_ready);
		assertTrue(app.WAYPOINT_Set[1]);
		// The default of true means this passes only when the key is stored as false, not when it
		// is missing.
		assertFalse(context().getSharedPreferences("prefs", 0).getBoolean("WAYPOINT_Set0", true));
	}
}
