package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.GeomagneticField;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;
import java.util.Locale;

/*
 * This file is an excerpt of the GPSwaypoints activity. It holds the touch handling:
 * the start, move, release and cancel of touches, the location-setting dialogs,
 * and the waypoint and options buttons. The members it relies on are declared elsewhere in the class:
 *
 *   private void set_prefs()
 *   public void waypoints_previous()
 *   public void waypoints_next()
 *   public void waypoint_set(int i)
 *   private void action_options_touch(float x, float y, int ttype)
 *   private void action_options_touch2(float x, float y, int ttype)
 *   public void interlink()
 *   private void updateCrossHair()
 */
public class GPSwaypoints extends Activity implements View.OnTouchListener, SensorEventListener {

	float Button_Prev_Top, Button_Prev_Left;
	float Button_Prev_Width, Button_Prev_Height;
	boolean Button_Prev_Pressed, Button_Prev_Released;
	long Button_Prev_Presstime, Button_Prev_Releasetime, Button_Prev_Shifttime;

	float Button_Next_Top, Button_Next_Left;
	float Button_Next_Width, Button_Next_Height;
	boolean Button_Next_Pressed, Button_Next_Released;
	long Button_Next_Presstime, Button_Next_Releasetime, Button_Next_Shifttime;

	float Button_Settings_Top, Button_Settings_Left;
	float Button_Settings_Width, Button_Settings_Height;

	float Button_Info_Top, Button_Info_Left;
	float Button_Info_Width, Button_Info_Height;
	boolean Button_Info_Pressed;
	long Button_Info_Presstime;

	float Button_EditWaypoint_Top, Button_EditWaypoint_Left;
	float Button_EditWaypoint_Width, Button_EditWaypoint_Height;

	SoundPool sp;
	int sound1;
	int sound2;
	int sound3;
	Toast toast;
	boolean soundOn = true;

	int EditWayPointIndex = 0;
	int WAYPOINT_PTR = 0;
	double WAYPOINT_Latitude[] = new double[500];
	double WAYPOINT_Longitude[] = new double[500];
	int WAYPOINT_Icon[] = new int[500];
	String WAYPOINT_Name[] = new String[500];
	boolean WAYPOINT_Set[] = new boolean[500];

	int LocationMode = 0;
	boolean GPSlocationListernerStarted = false;
	boolean NetworklocationListernerStarted = false;

	double CustomLatitude = 0;
	double CustomLongitude = 0;
	int CustomIcon = 0;
	String CustomName = "";
	double CustomAltitude = 0;
	boolean CustomhasAltitude = false;
	float CustomOffset = (float) -5.54;

	boolean GPSPostitionSet = false;
	boolean NetworkPostitionSet = false;

	double GPSLatitude;
	double GPSLongitude;
	boolean GPShasAltitude;
	double GPSAltitude;

	double NetworkLatitude;
	double NetworkLongitude;
	boolean NetworkhasAltitude;
	double NetworkAltitude;

	int OPTION_CoordinateMode =1; // 0=decimal, 1=degrees and decimal minutes, 2=degrees, minutes and seconds

	boolean SetLocationMode = false;
	boolean setlocationdone = false;
	long setlocationfinishtime = 0;
	float SL_IconGrid_Top, SL_IconGrid_Left;
	float SL_IconGrid_Width, SL_IconGrid_Height;
	float SL_IconGrid_Delta;
	float SLButton_Set_Top, SLButton_Set_Top2, SLButton_Set_Top3,
			SLButton_Set_Left;
	float SLButton_Set_Width, SLButton_Set_Height;
	boolean SLButton_Set1_Pressed, SLButton_Set2_Pressed, SLButton_Set3_Pressed;
	long SLButton_Set1_Presstime, SLButton_Set2_Presstime,
			SLButton_Set3_Presstime;
	float SLButton_Done_Top, SLButton_Done_Left;
	float SLButton_Done_Width, SLButton_Done_Height;
	boolean SLButton_Done_Pressed;
	long SLButton_Done_Presstime;
	float SLButton_Cancel_Top, SLButton_Cancel_Left;
	float SLButton_Cancel_Width, SLButton_Cancel_Height;
	boolean SLButton_Cancel_Pressed;
	long SLButton_Cancel_Presstime;
	float SLButton_From_GPS_Top, SLButton_From_GPS_Left;
	float SLButton_From_GPS_Width, SLButton_From_GPS_Height;
	boolean SLButton_From_GPS_Pressed;
	long SLButton_From_GPS_Presstime;
	float SLButton_From_Network_Top, SLButton_From_Network_Left;
	float SLButton_From_Network_Width, SLButton_From_Network_Height;
	boolean SLButton_From_Network_Pressed;
	long SLButton_From_Network_Presstime;

	float SL_WorldMap_Top, SL_WorldMap_Left;
	float SL_WorldMap_Width, SL_WorldMap_Height;
	boolean SL_WorldMapPress = false;

	boolean ResumeDone=false;
	boolean Graphicsloaded=false;

	boolean OLoptions_Open = false;
	float OLoptions_PC = (float) 0.0;
	int SelectedOption = -1;

	int OL_Sound_SelectedOption = 0; // 0 = on, 1 = off
	int OL_Location_SelectedOption = 0;
	int OL_Coordinates_SelectedOption = 0;

	boolean OL2options_Open = false;
	float OL2options_PC = (float) 0.0;

	int SelectedOption2 = -1;
	int OL2_Export_SelectedOption = -1;
	int OL2_Delete_SelectedOption = -1;

	/**
	 * Every touch on the view arrives here and is always consumed (returns true). Touches are
	 * ignored until both graphics and resume have completed, but the 20 ms pause at the end still
	 * runs.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		if (Graphicsloaded == true && ResumeDone == true) {
			
			float x, y;
			// Only the pointer named by getActionIndex is read. For ACTION_MOVE that index is 0,
			// so dragging follows the first finger only, and extra-pointer down/up actions fall
			// through unhandled.
			int actionEvent = event.getActionMasked();
			int actionIndex = event.getActionIndex();
			LayoutInflater linf;
			AlertDialog.Builder alertDialogBuilder;
			EditText dinput;
			EditText minput;
			EditText sinput;
			EditText tinput;
			RadioButton rWest;
			View nnView;
			int latdeg;
			int latmin;
			int londeg;
			int lonmin;
			double lat;
			double lon;
					
			if (actionEvent == MotionEvent.ACTION_DOWN) {
				x = event.getX(actionIndex);
				y = event.getY(actionIndex);

				// Check buttons of the set location screen
				if (SetLocationMode) {

					if (x > SLButton_Set_Left && x < (SLButton_Set_Left + SLButton_Set_Width)) {
						if (y > SLButton_Set_Top && y < (SLButton_Set_Top + SLButton_Set_Height)) {
							if (sound1 != 0 && soundOn) {
								sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}
							SLButton_Set1_Pressed = true;
							SLButton_Set1_Presstime = System.currentTimeMillis();

							// Go in the set latitude mode
							linf = LayoutInflater.from(this);
							nnView = linf.inflate(R.layout.set_latitude, null);
							alertDialogBuilder = new AlertDialog.Builder(this);
							alertDialogBuilder.setView(nnView);

							dinput = (EditText) nnView.findViewById(R.id.editText1);
							minput = (EditText) nnView.findViewById(R.id.editText2);
							sinput = (EditText) nnView.findViewById(R.id.editText3);

							final RadioButton rEast = (RadioButton) nnView.findViewById(R.id.radioButton1);
							rWest = (RadioButton) nnView.findViewById(R.id.radioButton2);

							// Only a strictly positive value checks radioButton1. A latitude of
							// exactly 0 checks the other button, and OK then stores -0.0.
							if (CustomLatitude > 0) {
								rEast.setChecked(true);
							} else {
								rWest.setChecked(true);
							}

							// Fill in the texts for the current latitude:
							lat = Math.abs(CustomLatitude);
							if (OPTION_CoordinateMode == 0) {
								// Decimal notation:
								dinput.setText(String.format(Locale.US,"%.6f", lat));
								minput.setText("0");
								sinput.setText("0");
							} else if (OPTION_CoordinateMode == 1) {
								// degrees and decimal minutes:
								latdeg = (int) Math.floor(lat);
								dinput.setText(String.valueOf(latdeg));
								lat = lat - latdeg;
								minput.setText(String.format(Locale.US,"%.4f", 60 * lat));
								sinput.setText("0");
							} else {
								// degrees, minutes and seconds:
								latdeg = (int) Math.floor(lat);
								dinput.setText(String.valueOf(latdeg));

								lat = lat - latdeg;
								if (lat < 0) {
									lat = 0;
								}
								// The 60.0f and 3600.0f constants mix float with double, but the
								// result is still computed in double.
								latmin = (int) Math.floor(lat * 60.0f);
								minput.setText(String.valueOf(latmin));

								lat = lat - latmin / 60.0f;
								if (lat < 0) {
									lat = 0;
								}

								sinput.setText(String.format(Locale.US,"%.2f", 3600.0f * lat));
							}

							// Final copies let the anonymous OK listener read the fields after
							// this method has returned.
							final EditText text = dinput;
							final EditText text2 = minput;
							final EditText text3 = sinput;

							alertDialogBuilder.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (sound1 != 0 && soundOn) {
												sp.play(sound1, (float) 0.1,
														(float) 0.1, 0, 0,
														(float) 1.0);
											}
											dialog.cancel();
										}
									}).setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (sound1 != 0 && soundOn) {
												sp.play(sound1, (float) 0.1,
														(float) 0.1, 0, 0,
														(float) 1.0);
											}

											// Get the values:
											float degnumber = 0;
											float minnumber = 0;
											float secnumber = 0;

											// Parsing stops at the first bad field, and that
											// field's message is shown. No value is stored unless
											// all three fields parse and the range check passes.
											boolean ok = true;
											String err = "";
											try {
												String s = text.getText()
														.toString();
												if (s.length() > 0) {
													degnumber = Float
															.valueOf(s);
												}
											} catch (NumberFormatException e) {
												err = "Could not covert degrees to a number!";
												ok = false;
												e.printStackTrace();
											}
											if (ok) {
												try {
													String s = text2.getText()
															.toString();
													if (s.length() > 0) {
														minnumber = Float
																.valueOf(s);
													}
												} catch (NumberFormatException e) {
													err = "Could not covert minutes to a number!";
													ok = false;
													e.printStackTrace();
												}
											}
											if (ok) {
												try {
													String s = text3.getText()
															.toString();
													if (s.length() > 0) {
														secnumber = Float
																.valueOf(s);
													}
												} catch (NumberFormatException e) {
													err = "Could not covert seconds to a number!";
													ok = false;
													e.printStackTrace();
												}
											}
											// The range check applies to the unsigned magnitude,
											// which must be 0..90. The hemisphere comes only from
											// the radio button. A negative entry is rejected
											// rather than flipping the sign.
											if (ok) {
												double latitude = degnumber
														+ minnumber / 60.0f
														+ secnumber / 3600.0f;

												if (!(latitude >= 0
														&& latitude <= 90.0f)) {
													err = "Must be between 90° S and 90° N!";
													ok = false;
												}
											}

											// The same sum is recomputed here because the earlier
											// one is scoped to the check block.
											if (ok) {
												double latitude = degnumber
														+ minnumber / 60.0f
														+ secnumber / 3600.0f;

												if (rEast.isChecked()) {
													CustomLatitude = latitude;
												} else {
													CustomLatitude = -latitude;
												}
												// The offset is not recomputed on this path, unlike
												// the map and GPS paths.
												updateCrossHair();
											} else {
												toast = Toast
														.makeText(
																GPSwaypoints.this,
																err,
																Toast.LENGTH_SHORT);
												toast.setGravity(
														Gravity.CENTER,
														0, 0);
												toast.show();
											}

										}
									});

							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.show();
						}
					}

					if (x > SLButton_Set_Left && x < (SLButton_Set_Left + SLButton_Set_Width)) {
						if (y > SLButton_Set_Top2 && y < (SLButton_Set_Top2 + SLButton_Set_Height)) {
							if (sound1 != 0 && soundOn) {
								sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}
							SLButton_Set2_Pressed = true;
							SLButton_Set2_Presstime = System.currentTimeMillis();

							// Go in the set longitude mode
							linf = LayoutInflater.from(this);
							nnView = linf.inflate(R.layout.set_longitude, null);
							alertDialogBuilder = new AlertDialog.Builder(this);
							alertDialogBuilder.setView(nnView);

							dinput = (EditText) nnView.findViewById(R.id.editText1);
							minput = (EditText) nnView.findViewById(R.id.editText2);
							sinput = (EditText) nnView.findViewById(R.id.editText3);

							final RadioButton rEast = (RadioButton) nnView.findViewById(R.id.radioButton1);
							rWest = (RadioButton) nnView.findViewById(R.id.radioButton2);

							// Same sign rule as latitude: exactly 0 checks radioButton2.
							if (CustomLongitude > 0) {
								rEast.setChecked(true);
							} else {
								rWest.setChecked(true);
							}

							// Fill in the texts for the current
							// longitude:
							lon = Math.abs(CustomLongitude);
							if (OPTION_CoordinateMode == 0) {
								// Decimal notation:
								dinput.setText(String.format(Locale.US,"%.6f", lon));
								minput.setText("0");
								sinput.setText("0");
							} else if (OPTION_CoordinateMode == 1) {
								// degrees and decimal minutes:
								londeg = (int) Math.floor(lon);
								dinput.setText(String.valueOf(londeg));
								lon = lon - londeg;
								minput.setText(String.format(Locale.US,"%.4f", 60 * lon));
								sinput.setText("0");
							} else {
								// degrees, minutes and seconds:
								londeg = (int) Math.floor(lon);
								dinput.setText(String.valueOf(londeg));

								lon = lon - londeg;
								if (lon < 0) {
									lon = 0;
								}
								lonmin = (int) Math.floor(lon * 60.0f);
								minput.setText(String.valueOf(lonmin));

								lon = lon - lonmin / 60.0f;
								if (lon < 0) {
									lon = 0;
								}

								sinput.setText(String.format(Locale.US,"%.2f", 3600.0f * lon));
							}

							final EditText text = dinput;
							final EditText text2 = minput;
							final EditText text3 = sinput;

							alertDialogBuilder.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (sound1 != 0 && soundOn) {
												sp.play(sound1, (float) 0.1,
														(float) 0.1, 0, 0,
														(float) 1.0);
											}
											dialog.cancel();
										}
									}).setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (sound1 != 0 && soundOn) {
												sp.play(sound1, (float) 0.1,
														(float) 0.1, 0, 0,
														(float) 1.0);
											}

											// Get the values:
											float degnumber = 0;
											float minnumber = 0;
											float secnumber = 0;

											boolean ok = true;
											String err = "";
											try {
												String s = text.getText()
														.toString();
												if (s.length() > 0) {
													degnumber = Float
															.valueOf(s);
												}
											} catch (NumberFormatException e) {
												err = "Could not covert degrees to a number!";
												ok = false;
												e.printStackTrace();
											}
											if (ok) {
												try {
													String s = text2.getText()
															.toString();
													if (s.length() > 0) {
														minnumber = Float
																.valueOf(s);
													}
												} catch (NumberFormatException e) {
													err = "Could not covert minutes to a number!";
													ok = false;
													e.printStackTrace();
												}
											}
											if (ok) {
												try {
													String s = text3.getText()
															.toString();
													if (s.length() > 0) {
														secnumber = Float
																.valueOf(s);
													}
												} catch (NumberFormatException e) {
													err = "Could not covert seconds to a number!";
													ok = false;
													e.printStackTrace();
												}
											}
											// The magnitude must be 0..180. The direction comes
											// only from the radio button.
											if (ok) {
												double longitude = degnumber
														+ minnumber / 60.0f
														+ secnumber / 3600.0f;

												if (!(longitude >= 0
														&& longitude <= 180.0f)) {
													err = "Must be between 180° W and 180° E!";
													ok = false;
												}
											}

											if (ok) {
												double longitude = degnumber
														+ minnumber / 60.0f
														+ secnumber / 3600.0f;
												if (rEast.isChecked()) {
													CustomLongitude = longitude;
												} else {
													CustomLongitude = -longitude;
												}
												updateCrossHair();
											} else {
												toast = Toast
														.makeText(
																GPSwaypoints.this,
																err,
																Toast.LENGTH_SHORT);
												toast.setGravity(
														Gravity.CENTER,
														0, 0);
												toast.show();
											}

										}
									});

							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.show();
						}
					}

					if (x > SLButton_Set_Left && x < (SLButton_Set_Left + SLButton_Set_Width)) {
						if (y > SLButton_Set_Top3 && y < (SLButton_Set_Top3 + SLButton_Set_Height)) {
							if (sound1 != 0 && soundOn) {
								sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}
							SLButton_Set3_Pressed = true;
							SLButton_Set3_Presstime = System.currentTimeMillis();

							// Go in the set name mode
							linf = LayoutInflater.from(this);
							nnView = linf.inflate(R.layout.set_name, null);
							alertDialogBuilder = new AlertDialog.Builder(this);
							alertDialogBuilder.setView(nnView);

							// A final local is needed because the OK listener reads this field
							// later. The name is stored as typed, and an empty string is accepted.
							tinput = (EditText) nnView.findViewById(R.id.editText1);
							tinput.setText(String.valueOf(CustomName));

							alertDialogBuilder.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											CustomName = tinput.getText()
													.toString();
										}
									});

							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.show();
						}
					}

					if (x > SL_IconGrid_Left
							&& x < (SL_IconGrid_Left + SL_IconGrid_Width)) {
						if (y > SL_IconGrid_Top
								&& y < (SL_IconGrid_Top + SL_IconGrid_Height)) {
							if (sound1 != 0 && soundOn) {
								sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}

							// Icon grid: the column is the x offset divided by cell size. Touches
							// below the first row add 6, then the result is shifted to be 1-based.
							// Example: delta 50, x offset 120, lower row gives 2 + 6 + 1 = 9. Only
							// 1..12 is accepted; anything else leaves CustomIcon unchanged.
							int newso = (int) Math
									.floor((x - SL_IconGrid_Left)
											/ SL_IconGrid_Delta);
							if (y > SL_IconGrid_Top + SL_IconGrid_Delta) {
								// Lower row
								newso = newso + 6;
							}
							newso = newso + 1;
							if (newso > 0 && newso < 13) {
								CustomIcon = newso;
							}
						}
					}

					if (x > SLButton_Done_Left
							&& x < (SLButton_Done_Left + SLButton_Done_Width)) {
						if (y > SLButton_Done_Top
								&& y < (SLButton_Done_Top + SLButton_Done_Height)) {
							if (sound1 != 0 && soundOn) {
								sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}
							// Done and Cancel both end the screen through setlocationdone and its
							// timestamp. Only Done writes a waypoint.
							setlocationdone = true;
							setlocationfinishtime = System.currentTimeMillis();

							SLButton_Done_Pressed = true;
							SLButton_Done_Presstime = System.currentTimeMillis();

							// set the waypoint
							WAYPOINT_PTR = EditWayPointIndex;
							WAYPOINT_Latitude[WAYPOINT_PTR] = CustomLatitude;
							WAYPOINT_Longitude[WAYPOINT_PTR] = CustomLongitude;
							WAYPOINT_Icon[WAYPOINT_PTR] = CustomIcon;
							WAYPOINT_Name[WAYPOINT_PTR] = CustomName;
							WAYPOINT_Set[WAYPOINT_PTR] = true;
							// The waypoint is saved to preferences before waypoint_set is called
							// for the same index.
							set_prefs();
							waypoint_set(WAYPOINT_PTR);
						}
					}

					if (x > SLButton_Cancel_Left
							&& x < (SLButton_Cancel_Left + SLButton_Cancel_Width)) {
						if (y > SLButton_Cancel_Top
								&& y < (SLButton_Cancel_Top + SLButton_Cancel_Height)) {
							if (sound1 != 0 && soundOn) {
								sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}
							setlocationdone = true;
							setlocationfinishtime = System.currentTimeMillis();
							SLButton_Cancel_Pressed = true;
							SLButton_Cancel_Presstime = System
									.currentTimeMillis();
						}
					}

					if (x > SLButton_From_GPS_Left
							&& x < (SLButton_From_GPS_Left + SLButton_From_GPS_Width)) {
						if (y > SLButton_From_GPS_Top
								&& y < (SLButton_From_GPS_Top + SLButton_From_GPS_Height)) {
							// GPS import needs a recorded fix, plus LocationMode 1, or mode 0 with
							// the GPS listener running. Otherwise the touch does nothing, with no
							// sound and no pressed state.
							if (GPSPostitionSet) {
								if (LocationMode == 1
										|| (LocationMode == 0 && GPSlocationListernerStarted == true)) {
									// Import location from GPS
									if (sound1 != 0 && soundOn) {
										sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
									}

									CustomLatitude = GPSLatitude;
									CustomLongitude = GPSLongitude;
									// Without an altitude from the fix, 0 is used for the
									// declination lookup, and the waypoint is marked as having no
									// altitude.
									if (GPShasAltitude) {
										CustomAltitude = GPSAltitude;
										CustomhasAltitude = true;
									} else {
										CustomAltitude = 0;
										CustomhasAltitude = false;
									}
									// Declination is computed for the new position at the current
									// time and stored as the compass offset.
									GeomagneticField field = new GeomagneticField(
											(float) CustomLatitude,
											(float) CustomLongitude,
											(float) CustomAltitude,
											System.currentTimeMillis());
									CustomOffset = field.getDeclination();
									updateCrossHair();

									SLButton_From_GPS_Pressed = true;
									SLButton_From_GPS_Presstime = System
											.currentTimeMillis();
								}
							}
						}
					}

					if (x > SLButton_From_Network_Left
							&& x < (SLButton_From_Network_Left + SLButton_From_Network_Width)) {
						if (y > SLButton_From_Network_Top
								&& y < (SLButton_From_Network_Top + SLButton_From_Network_Height)) {
							// Network import follows the same rule with LocationMode 2, or mode 0
							// with the network listener running.
							if (NetworkPostitionSet) {
								if ((LocationMode == 2 || (LocationMode == 0 && NetworklocationListernerStarted == true))) {
									// Import location from Network
									if (sound1 != 0 && soundOn) {
										sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
									}

									CustomLatitude = NetworkLatitude;
									CustomLongitude = NetworkLongitude;
									if (NetworkhasAltitude) {
										CustomAltitude = NetworkAltitude;
										CustomhasAltitude = true;
									} else {
										CustomAltitude = 0;
										CustomhasAltitude = false;
									}
									GeomagneticField field = new GeomagneticField(
											(float) CustomLatitude,
											(float) CustomLongitude,
											(float) CustomAltitude,
											System.currentTimeMillis());
									CustomOffset = field.getDeclination();
									updateCrossHair();

									SLButton_From_Network_Pressed = true;
									SLButton_From_Network_Presstime = System
											.currentTimeMillis();
								}
							}
						}
					}

					if (x > SL_WorldMap_Left
							&& x < (SL_WorldMap_Left + SL_WorldMap_Width)) {
						if (y > SL_WorldMap_Top
								&& y < (SL_WorldMap_Top + SL_WorldMap_Height)) {
							// Linear map projection: the map's centre is (0, 0), the left and
							// right edges are ±180, and the top and bottom are +90 and -90 (screen
							// y grows downward). Example: left 0, width 400, x 300 gives (300 -
							// 200) / 200 * 180 = 90.
							lon = ((x - (SL_WorldMap_Left + 0.5f * SL_WorldMap_Width)) / (0.5f * SL_WorldMap_Width)) * 180.0f;
							lat = ((SL_WorldMap_Top + 0.5f * SL_WorldMap_Height - y) / (0.5f * SL_WorldMap_Height)) * 90.0f;
							boolean ok=true;
							// Inside the strict hit box these ranges always hold. Altitude keeps
							// its last value.
							if (lon >= -180.0f && lon <= 180.0f) {
								// Longitude set OK
							} else {
								ok = false;
							}

							if (lat >= -90.0f && lat <= 90.0f) {
								// Latitude set OK
							} else {
								ok = false;
							}

							if (ok == true) {
								CustomLongitude = lon;
								CustomLatitude = lat;
								GeomagneticField field = new GeomagneticField(
										(float) CustomLatitude,
										(float) CustomLongitude,
										(float) CustomAltitude,
										System.currentTimeMillis());
								CustomOffset = field.getDeclination();
								updateCrossHair();
							}

							// This flag is set even when the position is rejected, and it is
							// cleared on ACTION_UP or ACTION_CANCEL.
							SL_WorldMapPress = true;
						}
					}

				} else {
					// Previous and Next step on touch-down. The press and shift times start
					// together so later code can measure hold time from either one.
					if (x > Button_Prev_Left
							&& x < (Button_Prev_Left + Button_Prev_Width)) {
						if (y > Button_Prev_Top
								&& y < (Button_Prev_Top + Button_Prev_Height)) {
							Button_Prev_Presstime = Button_Prev_Shifttime = System
									.currentTimeMillis();
							Button_Prev_Pressed = true;
							if (sound1 != 0 && soundOn) {
								sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}

							waypoints_previous();

						}
					}

					if (x > Button_Next_Left
							&& x < (Button_Next_Left + Button_Next_Width)) {
						if (y > Button_Next_Top
								&& y < (Button_Next_Top + Button_Next_Height)) {
							Button_Next_Presstime = Button_Next_Shifttime = System
									.currentTimeMillis();
							Button_Next_Pressed = true;
							if (sound1 != 0 && soundOn) {
								sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}

							waypoints_next();

						}
					}

					// Check buttons from the option overlays
					if (OLoptions_Open) {
						// Check locations specific for this overlay:

						if (x > Button_Settings_Left
								&& x < (Button_Settings_Left + Button_Settings_Width)
								&& y > Button_Settings_Top
								&& y < (Button_Settings_Top + Button_Settings_Height)) {
							// Close the options
							OLoptions_Open = false;
							if (sound3 != 0 && soundOn) {
								sp.play(sound3, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}
						} else if (x > Button_EditWaypoint_Left
								&& x < (Button_EditWaypoint_Left + Button_EditWaypoint_Width)
								&& y > Button_EditWaypoint_Top
								&& y < (Button_EditWaypoint_Top + Button_EditWaypoint_Height)) {
							// Open the options 2
							OLoptions_Open = false;
							// Selections are reset before opening so the second overlay starts
							// with nothing chosen.
							OL2_Export_SelectedOption = -1;
							OL2_Delete_SelectedOption = -1;
							SelectedOption2 = -1;
							OL2options_Open = true;
							if (sound2 != 0 && soundOn) {
								sp.play(sound2, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}
						} else {
							// Other locations of this overlay
							action_options_touch(x, y, 0);
						}
					} else if (OL2options_Open) {
						// Check locations specific for this overlay:

						if (x > Button_EditWaypoint_Left
								&& x < (Button_EditWaypoint_Left + Button_EditWaypoint_Width)
								&& y > Button_EditWaypoint_Top
								&& y < (Button_EditWaypoint_Top + Button_EditWaypoint_Height)) {
							// Close the options 2
							OL2options_Open = false;
							if (sound3 != 0 && soundOn) {
								sp.play(sound3, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}
						} else if (x > Button_Settings_Left
								&& x < (Button_Settings_Left + Button_Settings_Width)
								&& y > Button_Settings_Top
								&& y < (Button_Settings_Top + Button_Settings_Height)) {
							// Return to options main screen
							OL2options_Open = false;

							// The first overlay's selection state is reloaded from the live
							// settings, so it reflects changes made elsewhere.
							if (soundOn) {
								OL_Sound_SelectedOption = 0;
							}
							if (!soundOn) {
								OL_Sound_SelectedOption = 1;
							}
							OL_Location_SelectedOption = LocationMode;
							OL_Coordinates_SelectedOption = OPTION_CoordinateMode;

							SelectedOption = -1;
							OLoptions_Open = true;
							if (sound2 != 0 && soundOn) {
								sp.play(sound2, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}
						} else {
							// Other locations of this overlay
							action_options_touch2(x, y, 0);
						}

					} else {
						// Settings and Info stay active only while the first overlay's progress is
						// below 1.0, that is, while it is not fully shown.
						if (OLoptions_PC < 1.0f) {
							// Main View. Main buttons disabled when overlay is open

							// Settings button:
							if (x > Button_Settings_Left
									&& x < (Button_Settings_Left + Button_Settings_Width)) {
								if (y > Button_Settings_Top
										&& y < (Button_Settings_Top + Button_Settings_Height)) {
									// Open the options
									if (soundOn) {
										OL_Sound_SelectedOption = 0;
									}
									if (!soundOn) {
										OL_Sound_SelectedOption = 1;
									}
									OL_Location_SelectedOption = LocationMode;
									OL_Coordinates_SelectedOption = OPTION_CoordinateMode;

									SelectedOption = -1;
									OLoptions_Open = true;
									if (sound2 != 0 && soundOn) {
										sp.play(sound2, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
									}
								}
							}

							// Info:
							if (x > Button_Info_Left
									&& x < (Button_Info_Left + Button_Info_Width)) {
								if (y > Button_Info_Top
										&& y < (Button_Info_Top + Button_Info_Height)) {
									if (sound1 != 0 && soundOn) {
										sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
									}
									Button_Info_Presstime = System.currentTimeMillis();
									Button_Info_Pressed = true;
									interlink();
								}
							}
						}
						// The Edit button is gated the same way on the second overlay's progress.
						// This check runs even if Settings opened the first overlay on this same
						// touch.
						if (OL2options_PC < 1.0f) {
							// Edit waypoint button is disabled when overlay is
							// closing or while it is opened.
							if (x > Button_EditWaypoint_Left
									&& x < (Button_EditWaypoint_Left + Button_EditWaypoint_Width)) {
								if (y > Button_EditWaypoint_Top
										&& y < (Button_EditWaypoint_Top + Button_EditWaypoint_Height)) {
									// Open the options 2
									OL2_Export_SelectedOption = -1;
									OL2_Delete_SelectedOption = -1;
									SelectedOption2 = -1;
									OL2options_Open = true;
									if (sound2 != 0 && soundOn) {
										sp.play(sound2, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
									}
								}
							}
						}
					}
				}

			} else if (actionEvent == MotionEvent.ACTION_UP) {
				x = event.getX(actionIndex);
				y = event.getY(actionIndex);

				// Any release ends a world-map drag, wherever the finger lifts.
				SL_WorldMapPress = false;

				// Type 2 tells the second overlay that the touch was released. Types 0 and 1 are
				// down and move.
				if (OL2options_Open) {
					action_options_touch2(x, y, 2);
				}

				// Only Previous and Next track release time. Both Pressed and Released are cleared
				// here.
				if (Button_Prev_Pressed) {
					Button_Prev_Pressed = false;
					Button_Prev_Released = false;
					Button_Prev_Releasetime = System.currentTimeMillis();
				}
				if (Button_Next_Pressed) {
					Button_Next_Pressed = false;
					Button_Next_Released = false;
					Button_Next_Releasetime = System.currentTimeMillis();
				}

			} else if (actionEvent == MotionEvent.ACTION_MOVE) {

				x = event.getX(actionIndex);
				y = event.getY(actionIndex);

				// Dragging on the world map moves the custom position continuously, using the same
				// projection as touch-down. It does not depend on SL_WorldMapPress, so a drag that
				// starts outside the map also updates once inside.
				if (SetLocationMode) {
					if (x > SL_WorldMap_Left
							&& x < (SL_WorldMap_Left + SL_WorldMap_Width)) {
						if (y > SL_WorldMap_Top
								&& y < (SL_WorldMap_Top + SL_WorldMap_Height)) {
							lon = ((x - (SL_WorldMap_Left + 0.5f * SL_WorldMap_Width)) / (0.5f * SL_WorldMap_Width)) * 180.0f;
							lat = ((SL_WorldMap_Top + 0.5f * SL_WorldMap_Height - y) / (0.5f * SL_WorldMap_Height)) * 90.0f;
							boolean ok = true;
							
							if (lon >= -180.0f && lon <= 180.0f) {
								// Longitude OK
							} else {
								ok = false;
							}

							if (lat >= -90.0f && lat <= 90.0f) {
								// Latitude OK
							} else {
								ok = false;
							}

							if (ok == true) {
								CustomLongitude = lon;
								CustomLatitude = lat;
								GeomagneticField field = new GeomagneticField(
										(float) CustomLatitude,
										(float) CustomLongitude,
										(float) CustomAltitude,
										System.currentTimeMillis());
								CustomOffset = field.getDeclination();
								updateCrossHair();
							}
						}
					}
				} else {

					if (OLoptions_Open) {
						action_options_touch(x, y, 1);
					}

					if (OL2options_Open) {
						action_options_touch2(x, y, 1);
					}
				}

			} else if (actionEvent == MotionEvent.ACTION_CANCEL) {
				SL_WorldMapPress = false;
			}
		}

		// Each handled event pauses the calling thread for 20 ms, which limits how often touches
		// are processed. This includes events ignored by the guard.
		try {
			Thread.sleep((long) 20);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		return true;
	}

}
