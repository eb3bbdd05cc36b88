package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class GPSwaypoints extends Activity implements View.OnTouchListener,
		SensorEventListener {

	Toast toast;
	Boolean GOOGLE = true;

	boolean KeuwlsoftDirOk = false;
	boolean exporting_gpx = false;
	boolean importing_gpx = false;
	boolean soundOn = true;

	double target_Latitude = 0.00;
	double target_Longitude = 0.00;
	boolean target_ready = false;
	String target_Name = "Home 123456789Home 123456789Home 123456789Home 123456789";
	int target_Icon = 1;
	double target_Bearing = 0.00;
	double target_Distance = 0.00;
	double target_DistanceError = 0.00;
	boolean bearinganddistance_set = false;

	boolean LocationScreenNew = false;
	int EditWayPointIndex = 0;
	int WAYPOINT_PTR = 0;
	boolean LocationFound = false;

	int LocationMode = 0; // 0 = Auto, 1 = GPS, 2= Network
	boolean GPSlocationListernerStarted = false;
	boolean NetworklocationListernerStarted = false;

	long lastLocationTime = 0;

	double CustomLatitude = 0.00;
	double CustomLongitude = 0.00;
	int CustomIcon = 0;
	String CustomName = "";

	boolean GPSPostitionSet = false;
	boolean NetworkPostitionSet = false;

	int OPTION_CoordinateMode = 1;

	boolean SetLocationMode = false; // false = viewing,
										// true=selecting
	long LocationScreenStarttime = 0;

	float NorthOffset = (float) 0.0;

	// OPTIONS MENUS
	// First Options Menu
	boolean OLoptions_Open = false;
	float OLoptions_PC = 0;
	int SelectedOption = -1;
	int OL_Sound_SelectedOption = 0; // 0 = On, 1 = Off
	int OL_Units_SelectedOption = 0;
	int OL_Location_SelectedOption = 0;
	boolean[] OL_Location_Enabled = { true, true, true, true, true };

	int OL_Coordinates_SelectedOption = 0;
	float OL_Sound_Top, OL_Sound_Left, OL_Sound_Width, OL_Sound_PixelsPerRow;
	float OL_Units_Top, OL_Units_Left, OL_Units_Width, OL_Units_PixelsPerRow;
	float OL_Location_Top, OL_Location_Left, OL_Location_Width,
			OL_Location_PixelsPerRow;
	float OL_Coordinates_Top, OL_Coordinates_Left, OL_Coordinates_Width,
			OL_Coordinates_PixelsPerRow;
	float OL_Options_Left, OL_Options_Top;
	float OL_Options_Width;
	int OL_Options_PixelsPerRow;

	// Second Options Menu
	boolean OL2options_Open = false;
	float OL2options_PC = 0;
	int SelectedOption2 = -1;
	int OL2_Export_SelectedOption = -1;
	int OL2_Delete_SelectedOption = -1;
	float OL2_Options_Left, OL2_Options_Top;
	int OL2_Options_PixelsPerRow;

	float OL2_Export_Top, OL2_Export_Left, OL2_Export_Width,
			OL2_Export_PixelsPerRow;
	float OL2_Delete_Top, OL2_Delete_Left, OL2_Delete_Width,
			OL2_Delete_PixelsPerRow;

	boolean ExportAll = false;

	SoundPool sp;
	int sound1;

	Location CurrentLocation, TargetLocation;
	Location lastKnownLocation;
	LocationManager locManager;
	double Latitude, Longitude, Altitude;
	double GPSLatitude, GPSLongitude, GPSAltitude;
	double NetworkLatitude, NetworkLongitude, NetworkAltitude;
	boolean GPShasAltitude;
	boolean NetworkhasAltitude;
	boolean hasGPS, hasNetLoc;

	private void action_options_touch(float x, float y, int ttype) {
		boolean touch_in_menu = false;
		// Touches are ignored until the menu's open fraction passes 50. While the menu is still
		// animating open, a touch falls through to the close-on-down check below.
		if (OLoptions_PC > 50) {

			// Touches left of the right edge of the option column pick a top-level option.
			// Anything further right is tested against the sub-list of the option that is
			// currently selected.
			if (x < OL_Options_Left + OL_Options_Width) {
				if (x > OL_Options_Left && y < OL_Options_Top) {

					// Rows are counted upward from OL_Options_Top, so the bottom row is option 3
					// and the top is option 0. For example, with top 1000 and 100 pixels per row,
					// y=950 gives floor(0.5)=0 and option 3, while y=650 gives floor(3.5)=3 and
					// option 0. A y more than four rows above the top falls outside 0..3 and
					// becomes -1, which clears the selection.
					int newso = 3 - (int) (Math.floor((OL_Options_Top - y)
							/ OL_Options_PixelsPerRow));
					if (newso < 0 || newso >= 4) {
						newso = -1;
					}
					SelectedOption = newso;
					touch_in_menu = true;
				}

			} else {
				// Each sub-list is only hit-tested when its parent option is selected. Its height
				// is the row height times its entry count: 2 for sound and 3 for units, location
				// and coordinates.
				if (SelectedOption == 0 && x > OL_Sound_Left
						&& x < OL_Sound_Left + OL_Sound_Width && y > OL_Sound_Top
						&& y < OL_Sound_Top + OL_Sound_PixelsPerRow * 2) {
					int newso = (int) Math.floor((y - OL_Sound_Top)
							/ OL_Sound_PixelsPerRow);
					if (newso >= 0 && newso < 2) {
						if (newso != OL_Sound_SelectedOption) {
							OL_Sound_SelectedOption = newso;
							// UPDATE Sound Settings!

							if (OL_Sound_SelectedOption == 0) {
								soundOn = true;
							}
							if (OL_Sound_SelectedOption == 1) {
								soundOn = false;
							}

						}
					}

					touch_in_menu = true;
				}
				if (SelectedOption == 1
						&& x > OL_Units_Left
						&& x < OL_Units_Left + OL_Units_Width
						&& y > OL_Units_Top
						&& y < OL_Units_Top + OL_Units_PixelsPerRow * 3) {
					int newso = (int) Math.floor((y - OL_Units_Top)
							/ OL_Units_PixelsPerRow);
					if (newso >= 0 && newso < 3) {
						if (newso != OL_Units_SelectedOption) {
							OL_Units_SelectedOption = newso;
							// UPDATE Units!
						}
					}

					touch_in_menu = true;
				}

				if (SelectedOption == 2
						&& x > OL_Location_Left
						&& x < OL_Location_Left + OL_Location_Width
						&& y > OL_Location_Top
						&& y < OL_Location_Top + OL_Location_PixelsPerRow * 3) {
					int newso = (int) Math.floor((y - OL_Location_Top)
							/ OL_Location_PixelsPerRow);
					if (newso >= 0 && newso < 3) {
						if (newso != OL_Location_SelectedOption) {
							// Entries whose enabled flag is false are never selected, so touching
							// them leaves the current mode unchanged. Only indices 0..2 are
							// reachable here, even though the array holds five flags.
							if (OL_Location_Enabled[newso] == true) {
								OL_Location_SelectedOption = newso;

								// UPDATE Location Mode
								LocationMode = OL_Location_SelectedOption; // 0
																			// =
																			// Auto,
																			// 1
																			// =
																			// GPS,
																			// 2=
																			// Network

								if (LocationMode == 0) {
									// AUTO
									if (hasGPS) {
										lastKnownLocation = locManager
												.getLastKnownLocation("gps");
										// The last known fix may be null on a fresh device. In
										// that case position and LocationFound stay as they were,
										// and only the listener is started.
										if (lastKnownLocation != null) {
											GPSLatitude = Latitude = lastKnownLocation
													.getLatitude();
											GPSLongitude = Longitude = lastKnownLocation
													.getLongitude();
											GPShasAltitude = lastKnownLocation
													.hasAltitude();
											GPSPostitionSet = true;
											if (GPShasAltitude) {
												GPSAltitude = Altitude = lastKnownLocation
														.getAltitude();
											} else {
												// With no altitude in the fix, zero is used both as
												// the shown altitude and as the height for the
												// declination calculation.
												Altitude = 0.00;
												GPSAltitude = 0.00;
											}
											// Magnetic declination depends on position and time.
											// It is recomputed from each new fix so that
											// NorthOffset can turn magnetic headings into true
											// ones.
											GeomagneticField g = new GeomagneticField(
													(float) Latitude,
													(float) Longitude,
													(float) Altitude,
													System.currentTimeMillis());
											NorthOffset = g.getDeclination();
											LocationFound = true;
											lastLocationTime = System
													.currentTimeMillis();
										}
										// The listener is started at most once per provider, which
										// stops repeated mode switches from registering duplicate
										// listeners.
										if (GPSlocationListernerStarted == false) {
											// Start GPS Listerner
											getlocationGPS();
										}
									} else if (hasNetLoc) {
										lastKnownLocation = locManager
												.getLastKnownLocation("network");
										if (lastKnownLocation != null) {
											NetworkLatitude = Latitude = lastKnownLocation
													.getLatitude();
											NetworkLongitude = Longitude = lastKnownLocation
													.getLongitude();
											NetworkhasAltitude = lastKnownLocation
													.hasAltitude();
											NetworkPostitionSet = true;
											if (NetworkhasAltitude) {
												NetworkAltitude = Altitude = lastKnownLocation
														.getAltitude();
											} else {
												Altitude = 0.00;
												NetworkAltitude = 0.00;
											}
											GeomagneticField g = new GeomagneticField(
													(float) Latitude,
													(float) Longitude,
													(float) Altitude,
													System.currentTimeMillis());
											NorthOffset = g.getDeclination();
											LocationFound = true;
											lastLocationTime = System
													.currentTimeMillis();
										}
										if (NetworklocationListernerStarted == false) {
											// start Network Listener
											getlocationNetwork();
										}
									}
								} else if (LocationMode == 1) {
									// GPS
									lastKnownLocation = locManager
											.getLastKnownLocation("gps");
									if (lastKnownLocation != null) {
										GPSLatitude = Latitude = lastKnownLocation
												.getLatitude();
										GPSLongitude = Longitude = lastKnownLocation
												.getLongitude();
										GPShasAltitude = lastKnownLocation
												.hasAltitude();
										GPSPostitionSet = true;
										if (GPShasAltitude) {
											GPSAltitude = Altitude = lastKnownLocation
													.getAltitude();
										} else {
											Altitude = 0.00;
											GPSAltitude = 0.00;
										}
										GeomagneticField g = new GeomagneticField(
												(float) Latitude,
												(float) Longitude,
												(float) Altitude,
												System.currentTimeMillis());
										NorthOffset = g.getDeclination();
										LocationFound = true;
										lastLocationTime = System
												.currentTimeMillis();
									}
									if (GPSlocationListernerStarted == false) {
										// Start GPS Listerner
										getlocationGPS();
									}
								} else if (LocationMode == 2) {
									// Network
									lastKnownLocation = locManager
											.getLastKnownLocation("network");
									if (lastKnownLocation != null) {
										NetworkLatitude = Latitude = lastKnownLocation
												.getLatitude();
										NetworkLongitude = Longitude = lastKnownLocation
												.getLongitude();
										NetworkhasAltitude = lastKnownLocation
												.hasAltitude();
										NetworkPostitionSet = true;
										if (NetworkhasAltitude) {
											NetworkAltitude = Altitude = lastKnownLocation
													.getAltitude();
										} else {
											Altitude = 0.00;
											NetworkAltitude = 0.00;
										}
										GeomagneticField g = new GeomagneticField(
												(float) Latitude,
												(float) Longitude,
												(float) Altitude,
												System.currentTimeMillis());
										NorthOffset = g.getDeclination();
										LocationFound = true;
										lastLocationTime = System
												.currentTimeMillis();
									}
									if (NetworklocationListernerStarted == false) {
										// start Network Listener
										getlocationNetwork();
									}
								}

							}
						}
					}

					touch_in_menu = true;
				}

				if (SelectedOption == 3
						&& x > OL_Coordinates_Left
						&& x < OL_Coordinates_Left + OL_Coordinates_Width
						&& y > OL_Coordinates_Top
						&& y < OL_Coordinates_Top + OL_Coordinates_PixelsPerRow
								* 3) {
					int newso = (int) Math.floor((y - OL_Coordinates_Top)
							/ OL_Coordinates_PixelsPerRow);
					if (newso >= 0 && newso < 3) {
						if (newso != OL_Coordinates_SelectedOption) {
							OL_Coordinates_SelectedOption = newso;
							// UPDATE Coordinate Mode!
							OPTION_CoordinateMode = OL_Coordinates_SelectedOption;
						}
					}

					touch_in_menu = true;
				}
			}
		}
		// Only a touch-down outside the menu closes it. Moves and releases outside leave it open,
		// so a drag that began inside does not dismiss the menu.
		if (touch_in_menu == false) {
			if (ttype == 0) {
				// Touch DOWN
				OLoptions_Open = false;
			}
		}
	}

	private void action_options_touch2(float x, float y, int ttype) {
		boolean touch_in_menu = false;
		if (OL2options_PC > 50) {
			// The second menu sits to the right, so touches right of its left edge select an
			// option. Touches to its left are tested against the export and delete sub-lists.
			if (x > OL2_Options_Left) {
				if (x > OL2_Options_Left && y < OL2_Options_Top) {
					// This is the same upward row count as the first menu but over five rows. The
					// bottom row is 4 (delete) and the top is 0 (edit). Anything outside 0..4
					// becomes -1.
					int newso = 4 - (int) (Math.floor((OL2_Options_Top - y)
							/ OL2_Options_PixelsPerRow));
					if (newso < 0 || newso >= 5) {
						newso = -1;
					}
					SelectedOption2 = newso;
					touch_in_menu = true;
					// Type 2 is the release. Actions run only on release, while down and move just
					// update the highlighted row.
					if (ttype == 2) {
						if (SelectedOption2 == 0) {
							editWaypoint();
							OL2options_Open = false;
						}
						if (SelectedOption2 == 1) {
							newWaypoint();
							OL2options_Open = false;
						}
						if (SelectedOption2 == 2) {
							// The menu is closed before the import dialog opens. The edit and new
							// rows close it after their setup instead, because those calls also
							// reset the menu state.
							OL2options_Open = false;
							importWaypoints();
						}
					}
				}
			} else {
				if (SelectedOption2 == 3
						&& x > OL2_Export_Left
						&& x < OL2_Export_Left + OL2_Export_Width
						&& y > OL2_Export_Top
						&& y < OL2_Export_Top + OL2_Export_PixelsPerRow * 2) {
					int newso = (int) Math.floor((y - OL2_Export_Top)
							/ OL2_Export_PixelsPerRow);
					if (newso >= 0 && newso < 2) {
						if (newso != OL2_Export_SelectedOption) {
							OL2_Export_SelectedOption = newso;
						}
					}
					if (ttype == 2) {
						// Exporting or deleting a single waypoint needs a current target. Without
						// one, releasing on that row only closes the menu.
						if (OL2_Export_SelectedOption == 0 && target_ready) {
							ExportAll = false;
							exportWaypoints();
						}
						if (OL2_Export_SelectedOption == 1) {
							ExportAll = true;
							exportWaypoints();
						}

						OL2options_Open = false;
					}
					touch_in_menu = true;
				}

				if (SelectedOption2 == 4
						&& x > OL2_Delete_Left
						&& x < OL2_Delete_Left + OL2_Delete_Width
						&& y > OL2_Delete_Top
						&& y < OL2_Delete_Top + OL2_Delete_PixelsPerRow * 2) {
					int newso = (int) Math.floor((y - OL2_Delete_Top)
							/ OL2_Delete_PixelsPerRow);
					if (newso >= 0 && newso < 2) {
						if (newso != OL2_Delete_SelectedOption) {
							OL2_Delete_SelectedOption = newso;
						}
					}
					if (ttype == 2) {
						if (OL2_Delete_SelectedOption == 0 && target_ready) {
							// DELETE WAYPOINT
							LayoutInflater dupli = LayoutInflater
									.from(GPSwaypoints.this);
							View nnView = dupli.inflate(R.layout.areyousure,
									null);
							AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(
									GPSwaypoints.this);
							TextView tv1 = (TextView) nnView
									.findViewById(R.id.textView1);
							tv1.setText("Delete Waypoint "
									+ String.valueOf(WAYPOINT_PTR + 1) + "?");
							alertDialogBuilder3.setView(nnView);
							alertDialogBuilder3
									.setCancelable(false)
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												// The dialog is not cancelable, so only these two
												// buttons can dismiss it.
												public void onClick(
														DialogInterface dialog,
														int id) {

													dialog.cancel();
												}
											})
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// The index is read when OK is pressed, not when the
													// dialog was built. If WAYPOINT_PTR changes while
													// the dialog is open, a different waypoint is
													// deleted.
													waypoint_delete(WAYPOINT_PTR);
													set_prefs();
												}
											});
							AlertDialog adchangename = alertDialogBuilder3
									.create();

							adchangename.show();

						}
						if (OL2_Delete_SelectedOption == 1) {
							LayoutInflater dupli = LayoutInflater
									.from(GPSwaypoints.this);
							View nnView = dupli.inflate(R.layout.areyousure,
									null);
							AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(
									GPSwaypoints.this);
							TextView tv1 = (TextView) nnView
									.findViewById(R.id.textView1);
							tv1.setText("Delete All Waypoints?");
							alertDialogBuilder3.setView(nnView);
							alertDialogBuilder3
									.setCancelable(false)
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

													dialog.cancel();
												}
											})
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// DELETE WP AND ALL
													waypoint_delete(WAYPOINT_PTR);
													waypoints_deleteall();
													set_prefs();
												}
											});
							AlertDialog adchangename = alertDialogBuilder3
									.create();

							adchangename.show();
						}
						OL2options_Open = false;
					}
					touch_in_menu = true;
				}
			}
		}
		if (touch_in_menu == false) {
			if (ttype == 0) {
				// Touch DOWN
				OL2options_Open = false;
			}
		}
	}

	/**
	 * This copies the current target into the Custom fields so that the edit screen works on a
	 * copy. The target itself only changes when the edit is saved.
	 */
	public void editWaypoint() {
		CustomLatitude = target_Latitude;
		CustomLongitude = target_Longitude;
		CustomIcon = target_Icon;
		CustomName = target_Name;
		// The edit screen writes back to this slot, which is the waypoint currently pointed at.
		EditWayPointIndex = WAYPOINT_PTR;
		LocationScreenNew = false;
		// The start time is recorded so the location screen can measure time since it opened.
		LocationScreenStarttime = System.currentTimeMillis();
		SetLocationMode = true;
		OLoptions_Open = false;
		// Both menus are fully reset, with their open fraction back to 0, so they do not reappear
		// half open when the location screen closes.
		OLoptions_PC = 0;
		SelectedOption = -1;
		OL2options_Open = false;
		OL2options_PC = 0;
		SelectedOption2 = -1;
	}

	public void newWaypoint() {
		// A negative index means every slot is in use, so no edit screen is opened.
		int index = waypoints_findfirstfree();
		if (index >= 0) {
			// A new waypoint starts at 0,0 with icon 1 and an empty name. LocationScreenNew marks
			// it as a new entry rather than an edit of an existing slot.
			CustomLatitude = 0;
			CustomLongitude = 0;
			CustomIcon = 1;
			CustomName = "";
			LocationScreenNew = true; // NEW Position
			EditWayPointIndex = index;
			LocationScreenStarttime = System.currentTimeMillis();
			SetLocationMode = true;
			OLoptions_Open = false;
			OLoptions_PC = 0;
			SelectedOption = -1;
			OL2options_Open = false;
			OL2options_PC = 0;
			SelectedOption2 = -1;
		} else {
			Toast toast = Toast.makeText(GPSwaypoints.this,
					"Max Waypoints Reached!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public void importWaypoints() {
		createKeuwlsoftDir();
		// Nothing happens, not even the sound, unless the storage directory could be created or
		// already exists.
		if (KeuwlsoftDirOk) {
			// Play a sound?
			if (sound1 != 0 && soundOn == true) {
				sp.play(sound1, 0.1f, 0.1f, 0, 0, 1.0f);
			}

			// IMPORT WAYPOINTS
			if (importing_gpx == false && exporting_gpx == false) {
				fileDialogImport();
			} else {
				String str = "Wait until previous export complete";
				if (importing_gpx == true) {
					str = "Wait until previous import complete";
				}
				Toast toast = Toast.makeText(GPSwaypoints.this, str + "!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	public void exportWaypoints() {

		createKeuwlsoftDir();
		if (KeuwlsoftDirOk) {
			// Play a sound?
			if (sound1 != 0 && soundOn == true) {
				sp.play(sound1, 0.1f, 0.1f, 0, 0, 1.0f);
			}

			// EXPORT WAYPOINTS
			if (importing_gpx == false && exporting_gpx == false) {
				fileDialogExport();
			} else {
				String str = "Wait until previous export complete";
				if (importing_gpx == true) {
					str = "Wait until previous import complete";
				}
				Toast toast = Toast.makeText(GPSwaypoints.this, str + "!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	public void calcDistanceBearing() {
		// The distance and bearing are only refreshed when there is both a fix and a target.
		// Otherwise the old values, and bearinganddistance_set, stay as they were.
		if (LocationFound && target_ready) {
			// The reset clears any stale altitude, speed or accuracy on the reused object before
			// the new target coordinates are set.
			TargetLocation.reset();
			TargetLocation.setLongitude(target_Longitude);
			TargetLocation.setLatitude(target_Latitude);
			TargetLocation.setTime(System.currentTimeMillis());

			// distanceTo returns metres and bearingTo returns degrees east of true north.
			target_Distance = CurrentLocation.distanceTo(TargetLocation); // Meters
			target_Bearing = CurrentLocation.bearingTo(TargetLocation);

			// The error is the fix accuracy scaled by about the square root of two. For example,
			// an accuracy of 10 m gives an error of about 14.1 m.
			target_DistanceError = 1.4142f * CurrentLocation.getAccuracy();

			bearinganddistance_set = true;
		}

	}

	public void interlink() {
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		LinearLayout ll = new LinearLayout(this);
		TextView tv = new TextView(this);
		TextView tv4 = new TextView(this);
		tv.setText("Info");
		tv.setTextSize(20);
		tv.setPadding(4, 0, 4, 2);

		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(tv);

		TextView tv_i_0 = new TextView(this);
		tv_i_0.setText(" Click here for more apps from Fernbrook Apps");
		tv_i_0.setTextColor(Color.rgb(50, 170, 180));
		tv_i_0.setTextSize(12);
		ll.addView(tv_i_0);
		tv_i_0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The store link only opens when GOOGLE is true. Otherwise tapping it does
				// nothing.
				if (GOOGLE) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("market://search?q=pub:fernbrookapps"));
					startActivity(intent);
				}
			}
		});

		tv4.setText("A brief guide to this app follows:");
		tv4.setTextSize(12);
		tv4.setPadding(4, 8, 4, 8);

		WebView wv = new WebView(this);

		ll.addView(tv4);
		ll.addView(wv); // Adds the WebView and its contents to the Layout.
		// The guide is loaded from the app's bundled assets, so it needs no network connection.
		wv.loadUrl("file:///android_asset/index_gps_waypoints.html");

		db.setView(ll);
		AlertDialog db2 = db.create();
		db2.show();
	}

    /**
     * Accuracy changes from the sensors are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }
}
