package com.ralvalor.gpswaypoints;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as the launcher does and drives it with touches, fixes and sensor readings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	ActivityController<GPSwaypoints> controller;
	GPSwaypoints app;

	Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores a waypoint in the saved state that the next start reads. */
	void saveWaypoint(int slot, float lat, float lon, String name, int icon) {
		// The "prefs" file and these key names must match what the app reads on start. commit() is
		// synchronous, so the values are stored before start() builds the activity.
		context().getSharedPreferences("prefs", 0).edit().putBoolean("WAYPOINT_Set" + slot, true)
				.putFloat("WAYPOINT_Latitude" + slot, lat).putFloat("WAYPOINT_Longitude" + slot, lon)
				.putString("WAYPOINT_Name" + slot, name).putInt("WAYPOINT_Icon" + slot, icon).commit();
	}

	GPSwaypoints start() throws InterruptedException {
		controller = Robolectric.buildActivity(GPSwaypoints.class).setup();
		app = controller.get();
		// The graphics load on another thread. The join waits up to 10 s, and the assert fails the
		// test if loading has not finished by then.
		app.loadThread.join(10000);
		assertTrue(app.Graphicsloaded);
		return app;
	}

	/** Pauses the running app and starts a new one, as leaving and coming back does. */
	GPSwaypoints restart() throws InterruptedException {
		// The full teardown runs before a new activity reads the saved state again.
		controller.pause().stop().destroy();
		// Cleared so that leave() does not tear the old activity down twice if start() throws.
		controller = null;
		return start();
	}

	@After
	public void leave() {
		// Null when a restart failed inside start().
		if (controller != null) controller.pause().stop().destroy();
	}

	void touch(int action, float x, float y) {
		// Down time and event time are the same; x and y are view pixels, and the meta state is 0.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		app.ourSurfaceView.dispatchTouchEvent(e);
		// dispatchTouchEvent has returned, so the event can go back to the pool.
		e.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Runs the main looper and waits for the app's threads until cond holds. */
	void waitFor(BooleanSupplier cond) throws InterruptedException {
		// The deadline uses the wall clock because the app's own threads run in real time, not on
		// the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idleFor runs work posted to the main thread; the sleep gives the app's background
			// threads real time. A condition may need either one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Taps the edit button and waits until the second overlay takes touches. */
	void openEditOverlay() throws InterruptedException {
		// the button takes a touch only once the overlay has closed
		waitFor(() -> app.OL2options_PC < 1);
		tap(app.Button_EditWaypoint_Left + 5, app.Button_EditWaypoint_Top + 5);
		waitFor(() -> app.OL2options_PC > 50);
	}

	/** Centre of a row of the second overlay, counted from the top. */
	float overlay2RowY(int row) {
		// The rows are measured upward from the value named as the top: row r is (4.5 − r) rows
		// above it. With 60 px rows and 900 as the top, row 0 is at 630 and row 4 at 870.
		return app.OL2_Options_Top - (4.5f - row) * app.OL2_Options_PixelsPerRow;
	}

	/** Releases on a row of the second overlay: 0 edit, 1 new, 2 import. */
	void chooseOverlay2Row(int row) throws InterruptedException {
		openEditOverlay();
		float x = app.OL2_Options_Left + app.OL2_Options_Width * 0.5f;
		touch(MotionEvent.ACTION_DOWN, x, overlay2RowY(row));
		touch(MotionEvent.ACTION_UP, x, overlay2RowY(row));
	}

	AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	void click(AlertDialog dialog, int which) {
		// idle runs the click handler's posted work before the caller checks.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void fix(String provider, double lat, double lon, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// idle delivers the listener callback before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void sense(Sensor sensor, float... values) {
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}
}
