// The start: plays the phone for the app, not part of the app. It launches GPSwaypoints through
// Robolectric's activity controller, mounts external storage, gives a GPS fix and accelerometer and
// magnetometer readings through Robolectric's shadows, and saves the frame the app drew as
// target/screen.png. Run it as the README says:
//   mvn -q test -Dtest=Start -Dlatitude=LAT -Dlongitude=LON [-Dwaypoint=LAT,LON,NAME] [-Dheading=DEG]
// A waypoint given here is stored as slot 1 in the app's saved state before it starts.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import com.ralvalor.gpswaypoints.GPSwaypoints;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

	@Test
	public void run() throws Exception {
		double latitude = Double.parseDouble(System.getProperty("latitude", "51.4779"));
		double longitude = Double.parseDouble(System.getProperty("longitude", "-0.0015"));
		double heading = Double.parseDouble(System.getProperty("heading", "30"));
		Application context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		String waypoint = System.getProperty("waypoint");
		if (waypoint != null && !waypoint.isEmpty()) {
			String[] w = waypoint.split(",", 3);
			context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
					.putBoolean("WAYPOINT_Set0", true)
					.putFloat("WAYPOINT_Latitude0", Float.parseFloat(w[0]))
					.putFloat("WAYPOINT_Longitude0", Float.parseFloat(w[1]))
					.putString("WAYPOINT_Name0", w.length > 2 ? w[2] : "")
					.putInt("WAYPOINT_Icon0", 1)
					.commit();
		}

		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(acc);
		shadowOf(sensors).addSensor(mag);

		ActivityController<GPSwaypoints> controller = Robolectric.buildActivity(GPSwaypoints.class).setup();
		GPSwaypoints app = controller.get();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		// A phone lying flat, its top turned `heading` degrees east of magnetic north.
		double h = Math.toRadians(heading);
		float[] field = { (float) (-20 * Math.sin(h)), (float) (20 * Math.cos(h)), -40 };
		for (int i = 0; i < 10; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] { 0, 0, 9.81f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
					.setValues(field).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Thread.sleep(500);

		ViewGroup content = app.findViewById(android.R.id.content);
		ShadowPhoneDisplay display = Shadow.extract(content.getChildAt(0));
		Bitmap frame = display.lastFrame();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause().stop().destroy();
		System.out.println("Saved target/screen.png (" + frame.getWidth() + "x" + frame.getHeight() + ")");
	}
}
