/*
 * Checks how the main screen responds to location and sensor input. It covers GPS readings that
 * set position, distance, bearing and error, and the network-only mode that keeps GPS data apart.
 * It also covers listener registration across pause and resume, and the compass heading from
 * accelerometer and magnetometer readings. Drawing is checked without a magnetometer and at
 * kilometre range. Frames are counted and captured through the ShadowPhoneDisplay shadow on the
 * app's surface view.
 */
package com.ralvalor.gpswaypoints;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import host.ShadowPhoneDisplay;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

public class MainScreenTest extends AppTestBase {

	/**
	 * Each test adds its sensors before start(), so they are present when the app starts.
	 */
	Sensor addSensor(int type) {
		Sensor s = ShadowSensor.newInstance(type);
		shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
		return s;
	}

	@Test
	public void gpsFixSetsPositionDistanceAndBearing() throws Exception {
		saveWaypoint(0, 48.8606f, 2.3376f, "Louvre", 2);
		start();
		assertFalse(app.LocationFound);
		fix(LocationManager.GPS_PROVIDER, 48.8584, 2.2945, 5f);
		assertTrue(app.LocationFound);
		assertEquals(48.8584, app.Latitude, 1e-9);
		assertEquals(2.2945, app.Longitude, 1e-9);
		float[] real = new float[2];
		// The expected distance and bearing come from the platform's distanceBetween on the same
		// float waypoint, allowing 1 m and half a degree.
		Location.distanceBetween(48.8584, 2.2945, 48.8606f, 2.3376f, real);
		assertTrue(app.bearinganddistance_set);
		assertEquals(real[0], app.target_Distance, 1);
		assertEquals(real[1], app.target_Bearing, 0.5);
		// The expected error is √2 times the 5 m accuracy, about 7.07 m.
		assertEquals(1.4142 * 5, app.target_DistanceError, 0.01);
	}

	@Test
	public void gpsFixInNetworkOnlyModeLeavesPosition() throws Exception {
		start();
		assertTrue(app.GPSlocationListernerStarted);
		// LocationMode is set directly, without the settings overlay; in mode 2 the GPS reading
		// fills only the GPS fields, the position stays unset, and the GPS listener is stopped.
		app.LocationMode = 2;
		fix(LocationManager.GPS_PROVIDER, 10, 20, 5f);
		assertTrue(app.GPSPostitionSet);
		assertEquals(10, app.GPSLatitude, 1e-9);
		assertFalse(app.LocationFound);
		assertEquals(0, app.Latitude, 0);
		assertFalse(app.GPSlocationListernerStarted);
	}

	@Test
	public void pauseStopsGpsUpdatesAndResumeStartsOneListener() throws Exception {
		start();
		ShadowLocationManager lm = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
		controller.pause();
		// No GPS listener is left after pause and exactly one after resume, so resuming does not
		// stack a second listener.
		assertEquals(0, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		controller.resume();
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void flatPhoneHeadingFollowsTheField() throws Exception {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		start();
		assertTrue(app.MagneticSensorFound);
		// top of the phone to magnetic north, then to the east
		float[][] fields = { { 0, 20, -40 }, { -20, 0, -40 } };
		// The app reports magnetic north as 90 and east as 180, so MagPhi is compared in that
		// scale.
		float[] headings = { 90, 180 };
		for (int n = 0; n < 2; n++) {
			Thread.sleep(1100);
			for (int i = 0; i < 5; i++) {
				// Gravity acts entirely along +z, as for a phone lying flat and face up, and
				// readings alternate accelerometer then magnetometer.
				sense(acc, 0, 0, 9.81f);
				sense(mag, fields[n]);
			}
			float want = headings[n];
			// want is copied per pass so the lambda captures an effectively final value.
			waitFor(() -> Math.abs(app.MagPhi - want) < 1);
		}
		assertFalse(app.upsidedown);
	}

	@Test
	public void withoutMagnetometerTheArrowGivesWayToAMessage() throws Exception {
		// Only an accelerometer is present, so no magnetometer is found, while the target one
		// degree away still gets a bearing and distance.
		addSensor(Sensor.TYPE_ACCELEROMETER);
		saveWaypoint(0, 1f, 1f, "Target", 1);
		start();
		assertFalse(app.MagneticSensorFound);
		fix(LocationManager.GPS_PROVIDER, 0, 0, 5f);
		assertTrue(app.bearinganddistance_set);
		ShadowPhoneDisplay display = Shadow.extract(app.ourSurfaceView);
		int frames = display.frames();
		// New frames and a live drawing thread show the draw loop goes on without compass data.
		waitFor(() -> display.frames() > frames + 3);
		assertTrue(app.ourSurfaceView.ourThread.isAlive());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void kilometreDistanceIsNotDrawnInTheCloseColour() throws Exception {
		// 0.045° of longitude at the equator is about 5 km, within the 50 m tolerance checked
		// next.
		saveWaypoint(0, 0f, 0.045f, "Five km", 1);
		start();
		fix(LocationManager.GPS_PROVIDER, 0, 0, 5f);
		assertEquals(5000, app.target_Distance, 50);
		ShadowPhoneDisplay display = Shadow.extract(app.ourSurfaceView);
		int frames = display.frames();
		waitFor(() -> display.frames() > frames + 2);
		Bitmap frame = display.lastFrame();
		int close = 0, far = 0;
		// Scans a band one text size tall ending at the distance text's baseline, across the full
		// width, and counts pixels exactly matching each of the two colours.
		int bottom = (int) app.DistanceText_Yb;
		for (int y = bottom - (int) app.DistanceText_Size; y < bottom; y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				int c = frame.getPixel(x, y);
				if (c == Color.rgb(17, 172, 200)) close++;
				if (c == Color.rgb(236, 172, 0)) far++;
			}
		}
		assertEquals(0, close);
		assertTrue(far > 0);
	}
}
