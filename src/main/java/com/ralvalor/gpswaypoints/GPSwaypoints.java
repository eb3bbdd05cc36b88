/*
 * Runs a waypoint compass: a tilt-compensated magnetometer heading turns a compass ring, and an
 * arrow turned by the location bearing points to the selected one of 500 stored waypoints, with
 * distance and coordinates printed around it. Waypoints live in parallel arrays that init_prefs
 * and set_prefs mirror into SharedPreferences; a second screen edits them, and a polling file
 * thread moves them to and from GPX files. The UI thread handles touches, dialogs, location
 * updates and a Handler runnable that calls sensor_Calcs, while the GraphicsSurface thread calls
 * calcAngle and draws each frame, all sharing plain fields without locks. onTouch responds only
 * after the load thread and onResume have finished.
 */
package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * The activity is its own touch and sensor listener. Almost all state sits in plain fields read
 * and written by the UI thread, the render thread inside GraphicsSurface, the load thread and the
 * file thread. The only coordination is the anglecalcs and sensorread spin flags between
 * onSensorChanged and calcAngle.
 */
@SuppressWarnings("deprecation")
public class GPSwaypoints extends Activity implements View.OnTouchListener,SensorEventListener {
	
	/**
	 * Length of the magnetometer ring buffer. At the 25 ms sampling period requested in
	 * GetMagSensorDetails it holds about 5.5 s of readings, more than the 1000 ms window that
	 * sensor_Calcs averages over.
	 */
	static final int mags_historylength = 220;

	/**
	 * Length of the accelerometer ring buffer. At the requested 25 ms period it spans about 2.5 s,
	 * which covers the 1200 ms that calcAngle looks back.
	 */
	static final int g_historylength = 100;

	/**
	 * Number of waypoint slots. It sizes every WAYPOINT_ and ImportWAYPOINT_ array and bounds the
	 * wrap-around in waypoints_next and waypoints_previous. It also sets how many per-slot
	 * preference keys init_prefs and set_prefs handle: five per slot, so 2500.
	 */
	static final int max_waypoints = 500;

	/**
	 * Row counts of the two overlay menus, equal to the lengths of OptionTitles and OptionTitles2.
	 * The hit tests reverse the row order with the constants 3 and 4, which are these counts minus
	 * one, so changing a count means changing those constants as well.
	 */
	static final int OptionRootCount=4;
	static final int OptionRootCount2=5;

	/**
	 * Root rows of the settings overlay. The index is SelectedOption, and each row opens the
	 * sub-list whose text array follows.
	 */
	static final String[] OptionTitles = {"Sound", "Units", "Location", "Coordinates"};
	static final String[] OL_Sound_Text = {"On", "Off"};
	static final String[] OL_Units_Text = {"meters / km", "feet / miles", "meters / miles"};
	/**
	 * The row index equals LocationMode: 0 takes either provider, 1 only GPS, 2 only network.
	 * OL_Location_Enabled greys out and blocks the rows whose provider was off at start.
	 */
	static final String[] OL_Location_Text = {"GPS/Network", "GPS", "Network"};
	/**
	 * The row index equals OPTION_CoordinateMode. It picks decimal degrees, degrees with decimal
	 * minutes, or degrees, minutes and seconds for every coordinate readout and edit dialog.
	 */
	static final String[] OL_Coordinates_Text = {"Degrees", "Degrees Minutes", "Deg Min Sec"};

	/**
	 * Rows of the waypoint overlay, indexed by SelectedOption2. Rows 0 to 2 act when the finger
	 * lifts; rows 3 and 4 open the Export and Delete sub-lists to their left.
	 */
	static final String[] OptionTitles2 = {"Edit Waypoint", "New Waypoint", "Import", "Export", "Delete"};

	static final String[] OL2_Export_Text = {"This Waypoint", "All Waypoints"};
	static final String[] OL2_Delete_Text = {"This Waypoint", "All Waypoints"};

	/**
	 * Row count of each sub-list, matching its text array. The hit tests and the drawing loops
	 * both stop at these bounds.
	 */
	static final int OL_Sound_Options = 2;
	static final int OL_Units_Options = 3;
	static final int OL_Location_Options = 3;
	static final int OL_Coordinates_Options = 3;

	static final int OL2_Export_Options = 2;
	static final int OL2_Delete_Options = 2;

	/**
	 * Geometry of the settings overlay, set in init_graphics. OL_Options_Top is the bottom edge of
	 * the root list, which extends OptionRootCount rows upward from it.
	 */
	float OL_Options_Top,
	OL_Options_Left,
	OL_Options_Width,
	OL_Options_TextSze,
	OL_Options_TextStartX;

	/**
	 * Overlay heights, recomputed each frame as row height times row count.
	 */
	float OLHeight;
	float OL2Height;
	
	
	float OL2_Options_Top,
	OL2_Options_Left,
	OL2_Options_Width,
	OL2_Options_TextSze,
	OL2_Options_TextStartX;

	/**
	 * Each settings sub-list opens to the right of the root list, with its top aligned to the root
	 * row that opens it.
	 */
	float OL_Sound_Top,
	OL_Sound_Left,
	OL_Sound_Width,
	OL_Sound_PixelsPerRow,
	OL_Sound_TextStartX;

	float OL_Units_Top,
	OL_Units_Left,
	OL_Units_Width,
	OL_Units_PixelsPerRow,
	OL_Units_TextStartX;

	float OL_Location_Top,
	OL_Location_Left,
	OL_Location_Width,
	OL_Location_PixelsPerRow,
	OL_Location_TextStartX;

	float OL_Coordinates_Top,
	OL_Coordinates_Left,
	OL_Coordinates_Width,
	OL_Coordinates_PixelsPerRow,
	OL_Coordinates_TextStartX;

	/**
	 * Opening speed in percent per second. The render loop applies the same rate as 0.2 per
	 * millisecond of frame time, so OLoptions_PC goes from 0 to 100 in 500 ms.
	 */
	static final float OLoptions_PCperSec = 200;

	/**
	 * Row height in whole pixels, 90/1600 of the level height; on a 1920-pixel level that is 108.
	 */
	int OL_Options_PixelsPerRow;

	/**
	 * The Export and Delete sub-lists sit to the left of the waypoint overlay, aligned with its
	 * rows 3 and 4.
	 */
	float OL2_Export_Top,
	OL2_Export_Left,
	OL2_Export_Width,
	OL2_Export_PixelsPerRow,
	OL2_Export_TextStartX;

	float OL2_Delete_Top,
	OL2_Delete_Left,
	OL2_Delete_Width,
	OL2_Delete_PixelsPerRow,
	OL2_Delete_TextStartX;

	static final float OL2options_PCperSec = 200;

	int OL2_Options_PixelsPerRow;
	
	/**
	 * Times in milliseconds: the info button stays highlighted 2000 ms after a press, next and
	 * previous 400 ms after release; held, they step every 200 ms.
	 */
	static final int Button_Info_PressDuration = 2000;
	static final int Button_Next_PressDuration = 400;
	static final int Button_Prev_PressDuration = 400;
	static final int Button_Next_ShiftInterval = 200;
	static final int Button_Prev_ShiftInterval = 200;
	/**
	 * Sum of the loadingprogress increments made by the load thread: one after init_graphics, one
	 * after init_paints and 32 in generateBitmaps. The loading ring draws loadingprogress*360/34
	 * degrees, so a changed bitmap list needs this total kept in step.
	 */
	static final int maxloadingprogress = 34;


	/**
	 * Slot range chosen by import_gpx on the file thread and read later, on the UI thread, by the
	 * OK listener of the confirm dialog.
	 */
	int ImportStart;
	int ImportEnd;

	/**
	 * Created on the main thread in onResume, so the runnable runs there; onPause removes the
	 * pending callback.
	 */
	Handler myHandler;

	/**
	 * Current position, taken from whichever provider LocationMode accepts. It feeds the position
	 * readout and the GeomagneticField declination.
	 */
	double Latitude;
	double Longitude;
	double Altitude;
	double GPSAltitude;
	boolean	GPShasAltitude;
	/**
	 * The Location whose distanceTo, bearingTo and getAccuracy give the target values in
	 * calcDistanceBearing. Each accepted location update or cached location replaces it.
	 */
	Location CurrentLocation;
	/**
	 * Device tilt angles in degrees, written by calcAngle on the render thread. Phi also turns the
	 * Loading caption while bitmaps are being built.
	 */
	float Roll;
	float Pitch;
	float Theta;
	float Phi;	
	float Beta_ic;
	float Gamma_ic;
	float Epsilon_ic;
    GeomagneticField GeoMagField;
	/**
	 * Display size in pixels, read from the display metrics in onCreate; init_graphics fits the
	 * 1080 by 1920 design area into it.
	 */
	float	DISPLAY_Width;
	float	DISPLAY_Height;
	/**
	 * Bitmaps decoded and scaled by generateBitmaps on the load thread to sizes computed in
	 * init_graphics. The render thread draws them only once Graphicsloaded is true.
	 */
	Bitmap bm_background;
	Bitmap bm_compass_ring;
	Bitmap bm_compass_ring_r;
	Bitmap bm_compass_ring_cover;
	Bitmap bm_arrow;
	Bitmap bm_settings;
	Bitmap bm_info;
	Bitmap bm_editwaypoint;
	Bitmap bm_set;
	Bitmap bm_next;
	Bitmap bm_prev;
	Bitmap bm_done;
	Bitmap bm_cancel;
	Bitmap bm_ti1;
	Bitmap bm_ti2;
	Bitmap bm_ti3;
	Bitmap bm_ti4;
	Bitmap bm_ti5;
	Bitmap bm_ti6;
	Bitmap bm_ti7;
	Bitmap bm_ti8;
	Bitmap bm_ti9;
	Bitmap bm_ti10;
	Bitmap bm_ti11;
	Bitmap bm_from_gps;
	Bitmap bm_from_network;
	Bitmap bm_worldmap;

	/**
	 * Canvas locked by the render thread for the current frame. draw_icon draws into it, so it is
	 * usable only between lockCanvas and unlockCanvasAndPost.
	 */
	Canvas canvas;

	/**
	 * The compass ring is a square as wide as the level area, centred on CenterX and CenterY, and
	 * the half size is its rotation pivot. The cover bitmap is drawn unrotated at the square's
	 * top-left corner.
	 */
	float	CompassRingSize;
	float	CompassRingCover_X;
	float	CompassRingCover_Y;
	/**
	 * The arrow square is 620/1080 of the level width and rotates about its own centre.
	 */
	float	ArrowSize;
	float	CompassRinghalfSize;
	float	ArrowhalfSize;


	/**
	 * All paints are built by init_paints on the load thread; their text sizes come from fields
	 * that init_graphics computes first.
	 */
	Paint p_background;
	Paint p_OL2_Background;
	Paint p_OL2_Text;
	Paint p_OL2_Text_hl;
	Paint p_OL2_Text_dis;
	Paint p_OL2_Text_Arrow;
	Paint p_OL2_Text_Arrow_hl;
	Paint p_OL2Line;
	Paint p_SLIcon_hl2;


	Paint p_OL_Background;
	Paint p_OL_Text;
	Paint p_OL_Text_hl;
	Paint p_OL_Text_dis;
	Paint p_OL_Text_Arrow;
	Paint p_OL_Text_Arrow_hl;
	Paint p_OLLine;

	Paint p_DistanceText1,p_DistanceText2,p_DistanceText,
	p_DistanceErrorText1,p_DistanceErrorText2,p_DistanceErrorText;
	Paint p_TargetGPS_Text1,p_TargetGPS_Text2,p_TargetGPS_Name,p_TargetGPS_No;
	Paint p_GPS_Text1,p_GPS_Text2,p_GPS_agoText,p_GPS_agoText2;
	Paint p_LocationText3;

	Paint p_SL_LocationText;
	Paint p_SL_TitleText,p_SL_TitleText2;
	Paint p_SL_NameText;


	Paint p_Info_hl;
	Paint p_PrevNext_hl;
	Paint p_SLIcon_Background;
	Paint p_SLIcon_hl;
	Paint p_SLButtons_hl;
	Paint p_editwaypoint_hl;
	Paint p_arrow_hl1,p_arrow_hl2;


	Paint p_CrossHair;
	Paint p_CrossHair_hl;

	Paint p_CAL_Title;
	Paint p_CALText_nh;
	Paint p_CALText_h;
	Paint p_CALText_b;
	Paint p_ClearCALText;
	Paint p_ClearCALText_h;
	Paint p_clear;
	Paint p_clear_h;
	Paint p_cancel;
	Paint p_cancel_h;
	Paint p_cancelText;
	Paint p_cancelText_h;

	Paint p_fadeintocal;
	Paint p_ProgressRing;

	Paint p_dividingline;
	
	


	/**
	 * Positions of the target readout at the top of the main screen. Name text past the overflow x
	 * is masked with a black rectangle each frame.
	 */
	float TargetGPSText_Size;
	float TargetGPSText_X;
	float TargetGPSText_Y;
    float	 TargetGPSText_X_No;
    float	 TargetGPSText_OverflowX;
    float	 TargetGPSText_OverflowY;
    float	 TargetGPSText_OverflowHeight;

	float	DistanceErrorText_X;
	float	DistanceErrorText_Y;
	float	DistanceErrorText_Size;

	float	DistanceText_X;
	float	DistanceText_Y;
	float	DistanceText_Yb;
	float	DistanceText_Size;

	float	GPSText_Loc_X;
	float	GPSText_Loc_Y;
	float	GPSText_Loc_Y2;
	float	GPSText_Loc_Y3;
	float	GPSText_Loc_Y4;

	float	GPSText_Size;
	float	LocationTextSize2;
	float	TargetGPSText_Lat_Y;
	float	TargetGPSText_Lon_Y;

	float	GPSText_Loc_X2;

	/**
	 * Letterboxed 9:16 area that every other coordinate is measured from. A design coordinate c on
	 * the 1080 by 1920 grid becomes LEVEL_Left + c*LEVEL_Width/1080 horizontally, and the same
	 * rule with height applies vertically.
	 */
	float	LEVEL_Top;
	float	LEVEL_Left;
	float	LEVEL_Width;
	float	LEVEL_Height;

	/**
	 * Crosshair position on the world map, kept in step with CustomLatitude and CustomLongitude by
	 * updateCrossHair.
	 */
	float	SLCrossHair_X;
	float	SLCrossHair_Y;

	float	SL_TitleTextSize;
	float	SL_LocationTextSize;
	float	SL_Title_TextY;
	float	SL_Latitude_TextY;
	float	SL_Longitude_TextY;
	float	SL_Name_TextY;

	float	SL_Latitude_TextX;
	float	SL_Longitude_TextX;
	float	SL_Elevation_TextX;

	float	Icon_Width;
	float	Icon_Height;

	float	SLButton_Set_Top;
	float	SLButton_Set_Top2;
	float	SLButton_Set_Top3;
	float	SLButton_Set_Left;
	float	SLButton_Set_Width;
	float	SLButton_Set_Height;

	float	SLButton_From_GPS_Top;
	float	SLButton_From_GPS_Left;
	float	SLButton_From_GPS_Width;
	float	SLButton_From_GPS_Height;

	float	SLButton_From_Network_Top;
	float	SLButton_From_Network_Left;
	float	SLButton_From_Network_Width;
	float	SLButton_From_Network_Height;

	float	SLButton_Cancel_Top;
	float	SLButton_Cancel_Left;
	float	SLButton_Cancel_Width;
	float	SLButton_Cancel_Height;

	float	SLButton_Done_Top;
	float	SLButton_Done_Left;
	float	SLButton_Done_Width;
	float	SLButton_Done_Height;

	float	Button_Settings_Top;
	float	Button_Settings_Left;
	float	Button_Settings_Width;
	float	Button_Settings_Height;

	float	Button_Info_Top;
	float	Button_Info_Left;
	float	Button_Info_Width;
	float	Button_Info_Height;

	float	Button_EditWaypoint_Top;
	float	Button_EditWaypoint_Left;
	float	Button_EditWaypoint_Width;
	float	Button_EditWaypoint_Height;

	float	Button_Next_Top;
	float	Button_Next_Left;
	float	Button_Next_Width;
	float	Button_Next_Height;

	float	Button_Prev_Top;
	float	Button_Prev_Left;
	float	Button_Prev_Width;
	float	Button_Prev_Height;

	/**
	 * Icon picker: two rows of six cells spaced SL_IconGrid_Delta apart, with icons 1 to 6 on top
	 * and 7 to 12 below.
	 */
	float	SL_IconGrid_Top;
	float	SL_IconGrid_Left;
	float	SL_IconGrid_Width;
	float	SL_IconGrid_Height;

	float	SL_IconGridStartX;
	float	SL_IconGridStartY;
	float	SL_IconGrid_Delta;

	/**
	 * World map rectangle, treated as an equirectangular picture: longitude runs from -180 to 180
	 * left to right and latitude from 90 to -90 top to bottom. The touch mapping and
	 * updateCrossHair both use this rule.
	 */
	float	SL_WorldMap_Top;
	float	SL_WorldMap_Left;
	float	SL_WorldMap_Width;
	float	SL_WorldMap_Height;

	float	TargetIcon_X;
	float	TargetIcon_Y;

	/**
	 * Centre of the level area, the shared pivot of the ring and the arrow.
	 */
	float	CenterX;
	float	CenterY;

	/**
	 * Frame timestamps of the render loop; their difference is the frame time that drives the
	 * overlay animations.
	 */
	long currenttime;
	long lasttime;

	SensorManager SensorM;
	Sensor magSensor;
	Sensor accSensor;

	/**
	 * Set in onResume from the sensor lists. They decide whether onPause unregisters the listener,
	 * and whether the arrow or a missing-sensor message is drawn.
	 */
	boolean AccSensorFound;
	boolean MagneticSensorFound;
	String MagSensorVendor;
	String MagSensorName;
	int MagSensorVersion;
	float MagSensorResolution;
	float MagSensorPower;
	float MagSensorRange;


	/**
	 * Position of the two-line message drawn when there is no magnetometer.
	 */
	float NMF_X,NMF_Y,NMF_Y2;

	String[] fileList;
	/**
	 * Set true by sensor_Calcs only when Z is the largest gravity component and is not positive.
	 * It selects the mirrored ring bitmap and makes the arrow subtract the bearing instead of
	 * adding it.
	 */
	boolean	upsidedown;
	/**
	 * Mirrors OL_Sound_SelectedOption (0 on, 1 off) and is persisted; every click sound checks it.
	 */
	boolean	soundOn = true;

	/**
	 * Copy of the selected slot, made by waypoint_set. target_ready mirrors the slot's
	 * WAYPOINT_Set flag and gates the distance calculation and the this-waypoint rows of Export
	 * and Delete.
	 */
	double target_Latitude;
	double target_Longitude;
	boolean	target_ready;

	/**
	 * Replaced from the selected slot by waypoint_set in onResume.
	 */
	String target_Name = "Home 123456789Home 123456789Home 123456789Home 123456789";
	int target_Icon = 1;
	/**
	 * Results of calcDistanceBearing: the bearing in degrees east of true north, the distance in
	 * metres, and an error estimate of 1.4142 times the location accuracy.
	 */
	double target_Bearing;
	double target_Distance;
	double target_DistanceError;

	/**
	 * True only after calcDistanceBearing has succeeded for the current target. waypoint_set
	 * clears it, which hides the arrow and distance until both a position and a set target exist.
	 */
	boolean bearinganddistance_set;

	SharedPreferences prefs;

	GraphicsSurface ourSurfaceView;

	/**
	 * Chooses the edit screen title: New Waypoint when true, Edit Waypoint otherwise.
	 */
	boolean LocationScreenNew;


	//EditWayPoint Screen
	int EditWayPointIndex;
	/**
	 * Selected slot, 0 to 499. It is persisted so the app resumes on the same waypoint, and the
	 * next and previous buttons wrap it at both ends.
	 */
	int WAYPOINT_PTR;
	/**
	 * Parallel arrays indexed by slot. A slot counts as a waypoint only while its WAYPOINT_Set
	 * entry is true; cleared slots hold 0, 0, icon 0 and an empty name.
	 */
	double [] WAYPOINT_Latitude = new double[max_waypoints];
	double [] WAYPOINT_Longitude = new double[max_waypoints];
	int [] WAYPOINT_Icon = new int[max_waypoints];
	String [] WAYPOINT_Name = new String[max_waypoints];
	boolean [] WAYPOINT_Set = new boolean[max_waypoints];


	/**
	 * Milliseconds a tapped edit-screen button stays highlighted before the render thread clears
	 * its pressed flag.
	 */
	static final int SLButtons_PressDuration = 500;

	//Import Waypoints

	double [] ImportWAYPOINT_Latitude = new double[max_waypoints];
	/**
	 * Staging arrays filled by import_gpx on the file thread. Nothing reaches the WAYPOINT_ arrays
	 * until the user confirms the overwrite dialog.
	 */
	double [] ImportWAYPOINT_Longitude = new double[max_waypoints];
	int [] ImportWAYPOINT_Icon = new int[max_waypoints];
	String [] ImportWAYPOINT_Name = new String[max_waypoints];
	boolean [] ImportWAYPOINT_Set = new boolean[max_waypoints];

	/**
	 * Becomes true with the first accepted location update or cached location; onResume resets it.
	 * The distance and the arrow both need it.
	 */
	boolean	LocationFound;
	/**
	 * Location source 0, 1 or 2 as in OL_Location_Text. It is persisted and switched from the
	 * settings overlay.
	 */
	int	LocationMode;
	LocationManager locManager;
	LocationListener locationListenerGPS;
	LocationListener locationListenerNetwork;

	/**
	 * Whether each provider was enabled when onCreate ran; the code does not check again later.
	 */
	boolean hasGPS;
	boolean hasNetLoc;
	/**
	 * True while the matching LocationListener is registered. The listeners clear them when they
	 * remove themselves, and in auto mode the From GPS and From Network buttons depend on them.
	 */
	boolean GPSlocationListernerStarted;
	boolean NetworklocationListernerStarted;
	/**
	 * Time of the last accepted location update, used for the seconds-ago readout. lastknown marks
	 * a position taken from getLastKnownLocation, which is labelled last known instead of showing
	 * an age.
	 */
	long lastLocationTime;
	boolean lastknown;

	/**
	 * Working copy edited on the set-location screen. Done copies it into slot EditWayPointIndex;
	 * Cancel and Back discard it.
	 */
	boolean CustomPostitionSet;
	double CustomLatitude;
	double CustomLongitude;
	int CustomIcon;
	String CustomName = "";
	double CustomAltitude;
	boolean CustomhasAltitude;
	/**
	 * Declination at the custom point, recomputed whenever that point is set from GPS, network or
	 * the map.
	 */
	float CustomOffset = -5.54f;
	/**
	 * Distance thresholds in metres: nearer than 10 m the arrow and distance use the first
	 * highlight colours, nearer than 30 m the second.
	 */
	float CloseDistance = 10.0f;
	float MedDistance = 30.0f;

	/**
	 * True once the provider has delivered any position; the matching From button on the edit
	 * screen works only after that.
	 */
	boolean GPSPostitionSet;
	boolean NetworkPostitionSet;
	/**
	 * Default coordinate format, degrees with decimal minutes, until the preferences override it.
	 */
	int OPTION_CoordinateMode = 1;




	/**
	 * lastKnownLocation holds a provider's cached location while the position is seeded;
	 * TargetLocation is one Location reused by calcDistanceBearing for every target.
	 */
	Location lastKnownLocation,TargetLocation;

	/**
	 * While true, the render thread draws the set-location screen and onTouch tests its buttons.
	 * editWaypoint and newWaypoint set it; the render thread clears it when the fade-out ends.
	 */
	boolean SetLocationMode;
	/**
	 * Start of the 400 ms fade-in from black when the edit screen opens.
	 */
	long LocationScreenStarttime;
	int LocationFadeTime = 400;
	/**
	 * When set, the render thread fades to black and enters SetLocationMode after 260 ms, which is
	 * 0.65 of LocationFadeTime.
	 */
	boolean SetLocationPressed;
	long SetLocationPressTime;
	/**
	 * Done, Cancel and Back set setlocationdone with a finish time. The render thread then fades
	 * out for 400 ms, leaves edit mode and starts fadebackin.
	 */
	boolean setlocationdone;
	long setlocationfinishtime;

	/**
	 * Pressed flag and press time for each edit-screen button. The render thread draws the
	 * highlight and clears the flag after SLButtons_PressDuration.
	 */
	boolean SLButton_Set1_Pressed;
	long SLButton_Set1_Presstime;
	boolean SLButton_Set2_Pressed;
	long SLButton_Set2_Presstime;
	boolean SLButton_Set3_Pressed;
	long SLButton_Set3_Presstime;

	boolean SLButton_From_GPS_Pressed;
	long SLButton_From_GPS_Presstime;
	boolean SLButton_From_Network_Pressed;
	long SLButton_From_Network_Presstime;

	boolean SLButton_Cancel_Pressed;
	long SLButton_Cancel_Presstime;
	boolean SLButton_Done_Pressed;
	long SLButton_Done_Presstime;

	/**
	 * Info highlight, cleared by the render thread after Button_Info_PressDuration.
	 */
	boolean Button_Info_Pressed;
	long Button_Info_Presstime;

	/**
	 * Hold state of Prev and Next: Pressed while the finger is down, plus the press time and the
	 * last auto-step time that the render thread uses for repeating.
	 */
	boolean Button_Next_Pressed,Button_Next_Released;
	long Button_Next_Presstime;
	long Button_Next_Shifttime;

	boolean Button_Prev_Pressed,Button_Prev_Released;
	long Button_Prev_Presstime;
	long Button_Prev_Shifttime;
	long Button_Next_Releasetime;
	long Button_Prev_Releasetime;
	/**
	 * True while a finger is down on the world map, which makes the crosshair draw thicker.
	 * ACTION_UP and ACTION_CANCEL clear it.
	 */
	boolean SL_WorldMapPress;

	/**
	 * Latest GPS position, kept in every mode and read by the From GPS button.
	 */
	double GPSLatitude;
	double GPSLongitude;

	/**
	 * The runnable skips sensor_Calcs until the first magnetometer sample has been stored, so the
	 * average always has data.
	 */
	boolean firstMagMeasurementdone;


	/**
	 * Age limit in milliseconds for magnetometer samples in the moving average, and the span over
	 * which their linear weight falls.
	 */
	float	MagSensortime_const = 1000.0f;

	/**
	 * Magnetometer results of sensor_Calcs in microtesla: the averaged and tilt-compensated
	 * components and their magnitude R. MagTheta is the angle from Z, MagPhi the horizontal
	 * heading from 0 to 360, and NorthOffset the GeomagneticField declination that the ring
	 * rotation subtracts.
	 */
	float	uTESLAvalueR;
	float	uTESLAvalueX;
	float	uTESLAvalueY;
	float	uTESLAvalueZ;
	float	MagTheta;
	float	MagPhi;
	float	Inclination;
	float	NorthOffset;


	/**
	 * Magnetometer ring buffer with components and wall-clock time per sample; mags_history_ptr is
	 * the next slot written. Unwritten slots keep time 0 and so always fall outside the averaging
	 * window.
	 */
	float[] mags_0 = new float[mags_historylength];
	float[] mags_1 = new float[mags_historylength];
	float[] mags_2 = new float[mags_historylength];
	long[] mags_t = new long[mags_historylength];
	int mags_history_ptr;


	/**
	 * Accelerometer ring buffer with sample times; ghistory_ptr is the next slot written.
	 */
	float[] xArray = new float[g_historylength];
	float[] yArray = new float[g_historylength];
	float[] zArray = new float[g_historylength];
	long[] timeArray = new long[g_historylength];
	int ghistory_ptr;
	/**
	 * Stages of the gravity vector in calcAngle: aX, aY, aZ are the time-weighted average, the C
	 * set is its copy, and the 2 set is the result after the Beta and Gamma rotation. aXC2, aYC2
	 * and aZC2 are snapshots taken before the Epsilon turn, and sensor_Calcs reads them for tilt
	 * compensation.
	 */
	float aX,aY,aZ,aXC,aYC,aZC;
	float aX2,aY2,aZ2,aXC2,aYC2,aZC2;

	/**
	 * Per-axis scale factors used in calcAngle; at 1.0 they leave readings unchanged.
	 */
	float Xmf = 1.0f,Ymf = 1.0f,Zmf = 1.0f,Xmf_ic,Ymf_ic,Zmf_ic;
	float Xmax,Ymax,Zmax;
	/**
	 * Path reused for the Loading caption, which is drawn along a line.
	 */
	Path path,path2; 

	/**
	 * Count of stored accelerometer samples. calcAngle walks back no further than this, and
	 * sensor_Calcs skips tilt compensation while it is zero.
	 */
	long readingCount;
	/**
	 * Display rotation in degrees, set in onCreate; onSensorChanged uses it to turn the
	 * magnetometer axes to match the screen.
	 */
	float deviceRotation;
	
	float originaloffsetPhi,offsetPhi,targetoffsetPhi,Rmag;
	/**
	 * Persisted rotation angles in degrees used by calcAngle. With Beta and Gamma both zero the
	 * calibration rotation is skipped; Epsilon then turns the result about Z.
	 */
	float Beta,Gamma,originalEpsilon,Epsilon;	
	float aXCal1,aXCal2,aXCal3,aYCal1,aYCal2,aYCal3,aZCal1,aZCal2,aZCal3;
	/**
	 * Handshake between onSensorChanged and calcAngle. Each side sleeps 1 ms at a time while the
	 * other's flag is set, to keep buffer writes and the averaging pass apart.
	 */
	boolean anglecalcs,calcalcs,sensorread;
	/**
	 * Set at the end of onResume. Together with Graphicsloaded it gates onTouch, because the hit
	 * tests need the geometry and sounds created by then.
	 */
	boolean ResumeDone;
	/**
	 * Set last by the load thread; until then the render thread draws only the loading ring.
	 */
	boolean Graphicsloaded;
	/**
	 * Fade from black after leaving the edit screen, lasting fadebackinduration, which is 300 ms.
	 */
	boolean fadebackin;
	double NetworkLatitude;

	long fadebackinstarttime;
	int fadebackinduration = 300;
	Thread FileIO_Thread;
	/**
	 * Progress of the load thread, from 0 to maxloadingprogress.
	 */
	int loadingprogress; 
	/**
	 * OLoptions_Open is the requested state of the settings overlay and OLoptions_PC its animation
	 * from 0 to 100 percent. Taps inside the menu count only above 50, and the sub-lists show from
	 * 90.
	 */
	boolean OLoptions_Open;
	float OLoptions_PC;
	long deltatime;
	/**
	 * -1 means no root row is selected.
	 */
	int SelectedOption = -1;
	int OL_Sound_SelectedOption;
	int OL_Units_SelectedOption;
	int OL_Location_SelectedOption;
	/**
	 * Enabled state of the location rows; indices 0 to 2 are used. onCreate disables GPS or
	 * network when that provider is off, and disables the auto row only when both are.
	 */
	boolean OL_Location_Enabled[] = { true,true,true,true,true };
	int OL_Coordinates_SelectedOption;
	
	/**
	 * The same pair for the waypoint overlay; its sub-selections restart at -1 each time it opens.
	 */
	boolean OL2options_Open;
	float OL2options_PC;
	long deltatime2;
	int SelectedOption2 = -1;
	int OL2_Export_SelectedOption = -1;
	int OL2_Delete_SelectedOption = -1;
	/**
	 * Chosen in the Export sub-list: true writes every set slot, false only the selected one. The
	 * dialog title and, later, export_gpx read it.
	 */
	boolean ExportAll;

	double NetworkLongitude;
	double NetworkAltitude;
	boolean	NetworkhasAltitude;

	/**
	 * Reused on every frame to rotate and place the ring and arrow bitmaps.
	 */
	Matrix ringMatrix = new Matrix();
	Matrix arrowMatrix = new Matrix();

	// Repeats the sensor calculations about every 100 ms, the delay kept between 20 and 1000 ms
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			
			long ntime;
			long startcalcstime = System.currentTimeMillis();
			// sensor_Calcs reads the magnetometer ring buffer, so it waits for the first sample.
			if (firstMagMeasurementdone)
			{
				sensor_Calcs();
			}
			ntime = System.currentTimeMillis();

			int ndeltatime = (int)(ntime-startcalcstime);
		
			// Posting after 100 ms minus the time spent keeps about ten runs a second; for
			// example, a 30 ms calculation gives a 70 ms delay. The 20 ms floor leaves the main
			// thread time for other work when a pass runs long.
			int delay = 100-ndeltatime;
			if (delay<20)
				delay = 20;
			if (delay>1000)
				delay = 1000;
		     myHandler.postDelayed(this, delay);
			
		}
	};

	/**
	 * Requests to the file thread, which polls them every 200 ms. The UI sets one and the thread
	 * clears it after the work. importWaypoints and exportWaypoints refuse to start while either
	 * is set.
	 */
	boolean	exporting_gpx;
	boolean	importing_gpx;

	/**
	 * When false, the link line in the info dialog does nothing.
	 */
	Boolean GOOGLE = true;
	/**
	 * Folder on external storage that the file dialogs list; createKeuwlsoftDir creates it before
	 * each import or export.
	 */
	File filePath = new File(Environment.getExternalStorageDirectory() + "/examplesoft");

	/**
	 * File names chosen in the dialogs on the UI thread and read by the file thread.
	 */
	String fileNameExport = "";
	String fileNameImport = "";
			
	/**
	 * FileCount numbers the suggested export file name. It rises after every export attempt and is
	 * persisted.
	 */
	boolean KeuwlsoftDirOk;
	int	FileCount	;
	/**
	 * Loop flag of the file thread. It is set inside the thread's run method and cleared by
	 * onPause to end the loop.
	 */
	boolean IO_Thread_started;

	int dpi;
	/**
	 * Joined in onPause so that bitmap building does not continue while the activity is paused.
	 */
	Thread loadThread;
	Toast toast;
	/**
	 * Recreated in onResume and released in onPause. Every play call checks that its sound id is
	 * not 0.
	 */
	SoundPool sp;
	int sound1;
	int sound2;
	int sound3;


	/**
	 * Sets up a title-less window that keeps the screen on, reads the display size and rotation,
	 * checks which location providers are enabled, starts the load thread and installs the drawing
	 * surface as content. Sensors, listeners and preferences wait for onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		
		dpi = getResources().getDisplayMetrics().densityDpi;
		DISPLAY_Width = getResources().getDisplayMetrics().widthPixels;
		DISPLAY_Height = getResources().getDisplayMetrics().heightPixels;

		
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);		  
        Display display = wm.getDefaultDisplay();
        // The display rotation decides how onSensorChanged remaps the magnetometer axes.
        int rotation = display.getRotation();
         
        if (rotation == Surface.ROTATION_0) {
    		deviceRotation = 0;
    		originalEpsilon = 90;
           
        }           
        if (rotation == Surface.ROTATION_90) {
    		deviceRotation = 90;
    		originalEpsilon = 180;
            
             
        }
                 
 
        if (rotation == Surface.ROTATION_180) {
    		deviceRotation = 180;
    		originalEpsilon = -90;
              
        }
                 
        if (rotation == Surface.ROTATION_270) {
    		deviceRotation = 270;
    		originalEpsilon = 0;
             
        }
		// Epsilon ends as deviceRotation plus 90, for example 90 in natural portrait. This is only
		// a first-run value: init_prefs stores it when the key is missing and otherwise loads the
		// saved Epsilon.
		Epsilon = originalEpsilon = deviceRotation+90;
		originaloffsetPhi = 0;
		offsetPhi = 0;
		targetoffsetPhi = offsetPhi;
		
		locManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		hasGPS = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		hasNetLoc = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// A disabled provider greys out its row in the Location sub-list; the auto row stays
		// selectable while either provider is on.
		if (hasGPS== false)
		{
			OL_Location_Enabled[1] = false;
		}

		if (hasNetLoc== false)
		{
			OL_Location_Enabled[2] = false;
		}

		if ((hasNetLoc== false)&&(hasGPS==false))
		{
			OL_Location_Enabled[0] = false;
		}


		lasttime = currenttime = System.currentTimeMillis();


		// Started before the surface, so the render thread sees loadingprogress moving and shows
		// the loading ring until Graphicsloaded.
		load_thread();


		TargetLocation = new Location("target");
		
		// The surface view is the whole UI. Its touches go to onTouch, and its drawing thread is
		// started in onResume.
		ourSurfaceView = new GraphicsSurface(this);
		ourSurfaceView.setOnTouchListener(this);
		setContentView(ourSurfaceView);



	}

  		
    /**
     * On the edit screen, Back behaves like Cancel: it starts the fade-out without writing the
     * slot. Anywhere else it closes the activity.
     */
    @Override
    public void onBackPressed() {
     	if (SetLocationMode){
       		if (sound3 != 0 && soundOn) sp.play(sound3, 0.1f, 0.1f, 0, 0, 1);
    		setlocationdone = true;
       		setlocationfinishtime = System.currentTimeMillis();
       	}else{     		
       		finish();
    	}
    }

    
    // ==============================================================================================
    
    @Override
    protected void onPause() { 
       super.onPause();  
       // Stops the render thread and waits for it, so no frame uses the sound pool or the
       // listeners torn down below.
       ourSurfaceView.pause();
       // onResume builds a new pool each time.
       sp.release();
       // Persists the settings and every slot before the activity can be killed.
       set_prefs();
       // Waits for the load thread if it is still building bitmaps.
       if(loadThread.isAlive()){
    	   try {
			loadThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
       }
       // Stop and join the file I/O thread and drop the reference so the next import starts a fresh thread.
       if(FileIO_Thread !=null){
		   IO_Thread_started = false;
		   try{
			   FileIO_Thread.join();
		   }catch(InterruptedException e){
			   e.printStackTrace();
		   }
		   FileIO_Thread = null;
    	}
	   // Both sensors were registered with this activity as listener, so one call removes them.
	   if(MagneticSensorFound || AccSensorFound){
		   	SensorM.unregisterListener(this);
	   }
	   // Stops the periodic sensor_Calcs; onResume posts it again on a new Handler.
	   myHandler.removeCallbacks(runnable); 
	   // Location updates stop too; onResume registers the listeners again for the current mode.
	   if(GPSlocationListernerStarted){
		   GPSlocationListernerStarted = false;
		   locManager.removeUpdates(locationListenerGPS);
	   }
	   if(NetworklocationListernerStarted){
		   NetworklocationListernerStarted = false;
		   locManager.removeUpdates(locationListenerNetwork);
	   }
    }

      
    /**
     * Resets the transient touch state, reloads all waypoints and settings, seeds the position
     * from the provider's cached location, and starts location listening for the stored mode. It
     * then registers both sensors at a 25 ms period and schedules the sensor runnable. ResumeDone
     * is set last, so touches are ignored until everything here exists.
     */
    @Override
	protected void onResume() {
	    super.onResume();
	    ourSurfaceView.resume(); 
	    LocationFound = false;
	    GPSlocationListernerStarted = false;
	    Button_Info_Pressed = false;
	    SetLocationMode = false;
	    SetLocationPressed = false;
	    SL_WorldMapPress = false;
	    Button_Prev_Pressed = false;
	    Button_Next_Pressed = false;
	    Button_Prev_Released = false;
	    Button_Next_Released = false;
	    // Clearing first makes the in-memory defaults empty, so init_prefs stores empty slots for
	    // any key not yet saved and then reads the saved values over them.
	    waypoints_clear();
	    init_prefs();
	    // Loads the saved selected slot into the target fields and, if that slot is set, tries a
	    // distance calculation.
	    waypoint_set(WAYPOINT_PTR);
	    // Up to 5 simultaneous streams.
	    sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	    sound1 = sp.load(this, R.raw.clicka, 1);
		sound2 = sp.load(this, R.raw.clickup, 1);
		sound3 = sp.load(this, R.raw.clickdown, 1);	
	    // Cleared so a cached object from the previous resume is not reused.
	    lastKnownLocation = null;
	    GeoMagField = null;
	    // Auto mode prefers GPS when it is enabled and falls back to network. Only one listener
	    // starts here; the network listener starts only when GPS is off.
	    if(LocationMode==0){
		   	if(hasGPS){
		   		lastKnownLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    	if(lastKnownLocation != null){
		    		CurrentLocation = lastKnownLocation;
			    	lastknown = true;
			    	GPSLatitude = Latitude = lastKnownLocation.getLatitude();
			    	GPSLongitude = Longitude = lastKnownLocation.getLongitude();
			    	GPShasAltitude = lastKnownLocation.hasAltitude();
			    	if(GPShasAltitude){
			    		GPSAltitude = Altitude = lastKnownLocation.getAltitude();
			    	}else{
			    		Altitude = GPSAltitude = 0.0;
			    	}
			    	GPSPostitionSet = true;
			    	// Declination at the current place and time, added to the magnetic heading to
			    	// refer it to true north.
			    	GeomagneticField g = new GeomagneticField((float)Latitude, (float)Longitude, (float)Altitude, System.currentTimeMillis()); 
			        NorthOffset = g.getDeclination();
			        LocationFound = true;
		    		lastLocationTime = System.currentTimeMillis();
		    		// Needs both LocationFound and a set target; with an empty slot it does
		    		// nothing.
		    		calcDistanceBearing();
		    	}
		    	getlocationGPS();
		   	}else if(hasNetLoc){
		   		lastKnownLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    	if(lastKnownLocation != null){
		    		CurrentLocation = lastKnownLocation;
			    	lastknown = true;
			    	NetworkLatitude = Latitude = lastKnownLocation.getLatitude();
			    	NetworkLongitude = Longitude = lastKnownLocation.getLongitude();
			    	NetworkhasAltitude = lastKnownLocation.hasAltitude();
			    	if(NetworkhasAltitude){
			    		NetworkAltitude = Altitude = lastKnownLocation.getAltitude();
			    	}else{
			    		Altitude = NetworkAltitude = 0.0;
			    	}
			    	NetworkPostitionSet = true;
			    	GeomagneticField g = new GeomagneticField((float)Latitude, (float)Longitude, (float)Altitude, System.currentTimeMillis()); 
			        NorthOffset = g.getDeclination();
			        LocationFound = true;
		    		lastLocationTime = System.currentTimeMillis();
		    		calcDistanceBearing();
		    	}
		    	getlocationNetwork();
		   	}else{
		   		// Neither provider is on, so the user is pointed to manual entry and LocationFound
		   		// stays false.
		   		Toast toast = Toast.makeText(this, "Unable to get position from GPS or Network!  "
		   				+ "Location access might be disabled on your device.  "
		   				+ "Try entering location manually instead.", Toast.LENGTH_LONG);
		   		toast.setGravity(Gravity.CENTER, 0, 0);
		   		toast.show();
		    }
	    }else if( LocationMode == 1 ){
	    	if(hasGPS){
	    		lastKnownLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    	if(lastKnownLocation != null){
		    		CurrentLocation = lastKnownLocation;
			    	lastknown = true;
			    	GPSLatitude = Latitude = lastKnownLocation.getLatitude();
			    	GPSLongitude = Longitude = lastKnownLocation.getLongitude();
			    	GPShasAltitude = lastKnownLocation.hasAltitude();
			    	if(GPShasAltitude){
			    		GPSAltitude = Altitude = lastKnownLocation.getAltitude();
			    	}else{
			    		Altitude = GPSAltitude = 0.0;
			    	}
			    	GPSPostitionSet = true;
			    	GeomagneticField g = new GeomagneticField((float)Latitude, (float)Longitude, (float)Altitude, System.currentTimeMillis()); 
			        NorthOffset = g.getDeclination();
			        LocationFound = true;
		    		lastLocationTime = System.currentTimeMillis();
		    		calcDistanceBearing();
		    	}
	    	}
	    	if(hasGPS){
		    	getlocationGPS();
	    	}else{
	    		Toast toast = Toast.makeText(this, "Unable to start GPS!", Toast.LENGTH_LONG);
	   			toast.setGravity(Gravity.CENTER, 0, 0);
	   			toast.show();
	    	}
	    }else if( LocationMode == 2 ){
	    	if(hasNetLoc){
		   		lastKnownLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    	if(lastKnownLocation != null){
		    		CurrentLocation = lastKnownLocation;
			    	lastknown = true;
			    	NetworkLatitude = Latitude = lastKnownLocation.getLatitude();
			    	NetworkLongitude = Longitude = lastKnownLocation.getLongitude();
			    	NetworkhasAltitude = lastKnownLocation.hasAltitude();
			    	if(NetworkhasAltitude){
			    		NetworkAltitude = Altitude = lastKnownLocation.getAltitude();
			    	}else{
			    		Altitude = NetworkAltitude = 0.0;
			    	}
			    	NetworkPostitionSet = true;
			    	GeomagneticField g = new GeomagneticField((float)Latitude, (float)Longitude, (float)Altitude, System.currentTimeMillis()); 
			        NorthOffset = g.getDeclination();
			        LocationFound = true;
		    		lastLocationTime = System.currentTimeMillis();
		    		calcDistanceBearing();
		    	}
			}
	    	if(hasNetLoc){
		    	getlocationNetwork();
	    	}else{
	    		Toast toast = Toast.makeText(this, "Unable to get location from Network!", Toast.LENGTH_LONG);
	   			toast.setGravity(Gravity.CENTER, 0, 0);
	   			toast.show();
	    	}
	    }
		// ************* read data from sensors ************* start
	    SensorM = (SensorManager) getSystemService(SENSOR_SERVICE);
	    // check if device has Accelerometer Sensor => bool 'AccSensorFound' 
	    if(SensorM.getSensorList(Sensor.TYPE_ACCELEROMETER).size()==0){
			// Without an accelerometer nothing is registered and readingCount stays zero, so
			// sensor_Calcs skips tilt compensation.
			AccSensorFound=false;
			this.toast = Toast.makeText(GPSwaypoints.this, "No Accelerometer Sensor Detected!", Toast.LENGTH_LONG);
	   		this.toast.setGravity(Gravity.CENTER, 0, 0);
	   		this.toast.show();
	   	}else{
	   		AccSensorFound=true;
	   		accSensor  = SensorM.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	   		// sampling delay is in microseconds
	   		SensorM.registerListener(this, accSensor, 25000); // Accelerometer Sensor
	   	}
	    if(SensorM.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size()==0){
        	MagneticSensorFound=false;
        	Toast toast = Toast.makeText(GPSwaypoints.this, "No Magnetic Field Sensor Detected!", Toast.LENGTH_LONG);
	   		toast.setGravity(Gravity.CENTER, 0, 0);
	   		toast.show();
        }else{
        	MagneticSensorFound=true;
        	// Registers the magnetometer listener and records the sensor's properties.
        	GetMagSensorDetails();
        }
	     // --- end get Sensor values
	     // schedule the periodic runnable on the Handler
	     myHandler = new Handler();  
	     // A fresh Handler on the main looper; the first sensor pass runs after 150 ms and then
	     // reschedules itself.
	     myHandler.postDelayed(runnable, 150);
	  ResumeDone = true;
	   
	}

 // ==============================================================================================
    
    private void getlocationGPS() {
    	// Registers at most one GPS listener, asking for updates every 1000 ms with no minimum
    	// distance. Each location is always stored in the GPS fields, but it becomes the current
    	// position, with a new declination and target distance, only in modes 0 and 1. In mode 2
    	// the listener removes itself on its next update.
    	if(!GPSlocationListernerStarted){
	    	locationListenerGPS = new LocationListener() {
		        public void onLocationChanged(Location location) {
		          GPSLatitude = location.getLatitude();
		          GPSLongitude = location.getLongitude();
		          GPShasAltitude = location.hasAltitude();
			      if(GPShasAltitude){
			    	  GPSAltitude = location.getAltitude();
			      }else{
			    	  GPSAltitude = 0.0;
			      }
			      GPSPostitionSet = true;
			      if(LocationMode==0 || LocationMode==1){
		        	CurrentLocation = location;
		        	lastknown = false;
		        	Latitude = GPSLatitude;
		        	Longitude = GPSLongitude;
		        	Altitude = GPSAltitude;
		        	GeomagneticField g = new GeomagneticField((float)Latitude, (float)Longitude, (float)Altitude, System.currentTimeMillis()); 
			        NorthOffset = g.getDeclination();
			        LocationFound = true;
		    		lastLocationTime = System.currentTimeMillis();
		    		calcDistanceBearing();
		        }
		    		if(LocationMode>1){  // GPS not used in this mode, so stop listening
		        		GPSlocationListernerStarted = false;
		        		locManager.removeUpdates(locationListenerGPS);
		        	}
		        }
		        public void onStatusChanged(String provider, int status, Bundle extras) {}
		        public void onProviderEnabled(String provider) {}
		        public void onProviderDisabled(String provider) {}
		      };
		    locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, locationListenerGPS);
		    GPSlocationListernerStarted = true;
	    }
    }

    
    private void getlocationNetwork() {
    	// Network counterpart of getlocationGPS; a location becomes the current position in modes
    	// 0 and 2. The listener removes itself in GPS-only mode, and in auto mode once the GPS
    	// listener is registered, so in auto the network serves until GPS listening starts.
    	if(!NetworklocationListernerStarted){
	    	locationListenerNetwork = new LocationListener() {
		        public void onLocationChanged(Location location) {
		          NetworkLatitude = location.getLatitude();
		          NetworkLongitude = location.getLongitude();
		          NetworkhasAltitude = location.hasAltitude();
			      if(NetworkhasAltitude){
			    	  NetworkAltitude = location.getAltitude();
			      }else{
			    	  NetworkAltitude = 0.0;
			      }
			      NetworkPostitionSet = true;
			      if(LocationMode==0 || LocationMode==2){
		        	CurrentLocation = location;
		        	lastknown = false;
		        	Latitude = NetworkLatitude;
		        	Longitude = NetworkLongitude;
		        	Altitude = NetworkAltitude;
		        	GeomagneticField g = new GeomagneticField((float)Latitude, (float)Longitude, (float)Altitude, System.currentTimeMillis()); 
			        NorthOffset = g.getDeclination();
			        LocationFound = true;
		    		lastLocationTime = System.currentTimeMillis();
		    		calcDistanceBearing();
			      }
		          if(LocationMode==1 || (LocationMode==0 && GPSlocationListernerStarted)){
		        	  // Network fixes are not needed here (GPS only, or GPS listener running), so remove the listener
		        	  NetworklocationListernerStarted = false;
		        	  locManager.removeUpdates(locationListenerNetwork);
		          }
		        }
		        public void onStatusChanged(String provider, int status, Bundle extras) {}
		        public void onProviderEnabled(String provider) {}
		        public void onProviderDisabled(String provider) {}
		      };
		    locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0f, locationListenerNetwork);
		    NetworklocationListernerStarted = true;
    	}
    }

    
    private void fileDialogImport() {
    	// Shows the folder listing in a dialog. Tapping a row copies its name into the text field,
    	// and Import accepts that name only if it matches a listed file. Once accepted, it starts
    	// the file thread if needed and raises importing_gpx, which the thread picks up within 200
    	// ms. No dialog appears if the folder does not exist.
    	if(filePath.exists()){
			File[] file = filePath.listFiles();
			if(file == null) file = new File[0];	// the folder could not be listed
			final int len = file.length;
			int len2 = len;
			// The adapter needs at least one row, so an empty folder shows a single placeholder
			// row.
			if(len2<1) len2=1;
			final String[] kfileList = new String[len2];
			if(len>0){
				for(int i=0; i< file.length; i++){
					kfileList[i] = file[i].getName();
				}
			}else kfileList[0] = "<No files in examplesoft directory>";
			View nnView = LayoutInflater.from(this).inflate(R.layout.file_dialog_import, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
			alertDialogBuilder.setIcon(R.drawable.disk);
			alertDialogBuilder.setTitle("Import GPX/LOC file");
			final TextView tv2 = (TextView) nnView.findViewById(R.id.textView2);
			ListView list = (ListView) nnView.findViewById(R.id.list1);
			ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(this, R.layout.listview1, kfileList);
			list.setAdapter(adapter7);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
				@Override  
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Rows at or past len, such as the placeholder, are ignored.
					if(pos<len) tv2.setText(kfileList[pos]);
				}  
			});
			alertDialogBuilder.setView( nnView );
			// set dialog message :
			alertDialogBuilder
				.setCancelable( false )
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) { 
						dialog.cancel(); // cancel dialog.  
					}
				})
				// Specify what to do when the Import button is clicked:
				.setPositiveButton( "Import", new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) { 
						String newfilename = tv2.getText().toString();
						boolean exists = false;
						// Accepts only names that are in the listing, which rules out the
						// unchanged default text of the field.
						if(len>0) for(int i=0; i< len; i++){
							if(newfilename.equals(kfileList[i])) exists=true;
						}
						if(exists){
							fileNameImport = newfilename;
							// The thread keeps polling until onPause, so it is started only when
							// it is not already running.
							if(!IO_Thread_started){
								file_io_thread(); // multi-threaded file input-output process
							}
							importing_gpx = true;
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast = Toast.makeText(getApplicationContext(),"No file selected!",Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
						}
					}
				});
			AlertDialog adialog = alertDialogBuilder.create();// create alert dialog
			adialog.show();// shows alert dialog
		}
	}

	
	/**
	 * Runs on the file thread and reads the whole file into one string. It then repeatedly cuts
	 * out the text from the earliest <waypoint or <wpt tag to its closing tag, and pulls lat, lon,
	 * the name element and an Icon value out of it by plain string search rather than an XML
	 * parser. Parsed waypoints go to the staging arrays. A dialog on the UI thread then asks
	 * whether to overwrite the current slot, or a block of slots when there are several. Errors
	 * are reported as toasts.
	 */
	private void import_gpx () {
		boolean error = false;
		int cnicount = 0;
		int ImportWayPointCount = 0;
		String state = Environment.getExternalStorageState();
		// Nothing is read unless external storage is mounted; otherwise a toast says the file
		// cannot be accessed.
		if ( Environment.MEDIA_MOUNTED.equals(state) ) {
			File file = new File(filePath, fileNameImport);
			
			StringBuilder sbuilder=new StringBuilder();
			BufferedReader reader = null;
			try{
			    reader = new BufferedReader(new FileReader(file));
			    String line;
			    // Line breaks are kept, so tags split across lines still match.
			    while((line = reader.readLine()) != null){
			        sbuilder.append(line);
			        sbuilder.append('\n');   
			    }
			} catch(FileNotFoundException e) {
				runOnUiThread ( new Runnable() {
					public void run() {
						String toaststring = "ERROR: File not found";
						Toast toast = Toast.makeText(GPSwaypoints.this, toaststring, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 0, 100);	
						toast.show();			      							
					}	      						
				});
				error = true;
			} catch(IOException e){
			    e.printStackTrace();
				runOnUiThread ( new Runnable() {
					public void run() {
						String toaststring = "Error reading file";
						Toast toast = Toast.makeText(GPSwaypoints.this, toaststring, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 0, 100);	
						toast.show();			      							
					}	      						
				});
				error = true;
			} finally {
			    if (reader != null) {
				    try {
				       reader.close();
				    } catch (IOException e) {
				      e.printStackTrace();
				    }
			    }
			}
			if (!error) {	
			    String iString = sbuilder.toString();
			    int loc = 0;
			    int loc2 = 0;
			    int loce = 0;
			    int loce2 = 0;
			    String wptText = "";
			    
			    boolean success = false;
			    // Allows one pass beyond 500, so ImportWayPointCount can reach 501, which signals
			    // that the file held more waypoints than fit.
			    while ( loc >= 0 && ImportWayPointCount < (max_waypoints+1) ) {
			    	loc = iString.indexOf("<waypoint");
			    	loc2 = iString.indexOf("<wpt"); // allow for a different format		    	
			    	// Takes whichever of the two opening tags comes first; for example, <wpt at
			    	// 120 and <waypoint at 300 gives 120. A -1 from either search never wins over
			    	// a real position.
			    	if (loc < 0) {
			    		loc = loc2;
			    	}
			    	if (loc2 >= 0) {
			    		if (loc2 < loc) {
			    			loc = loc2;
			    		}		    	
			    	}
			    	
			    	if (loc >= 0) {
				    	// The closing tag is searched from the opening tag onward, again taking
				    	// the earlier of the two forms.
				    	loce = iString.indexOf("</waypoint", loc);
				    	loce2 = iString.indexOf("</wpt", loc);
				    	if (loce < 0) {
				    		loce = loce2;
				    	}
				    	if (loce2 >=0) {
				    		if (loce2 < loce) {
				    			loce = loce2;	
				    		}
				    	}
				    	
				    	// Without a closing tag, the rest of the file is taken as this waypoint's
				    	// text.
				    	if (loce < 0) {
				    		wptText = iString.substring(loc);
				    	}
				    	else {
				    		wptText = iString.substring(loc,loce);
				    	}

				    	success = false;		    			    	
				    	
				    	// - - - - longitude and latitude
				    	String latString = ""; 
				    	String lonString = "";
				    	// The value lies between lat=" and the next quote. For <wpt lat="51.5"
				    	// lon="-0.12"> the attribute starts at 5, its value at 10, and latString
				    	// becomes 51.5; lon is found the same way.
				    	int lat1 = wptText.indexOf("lat=\"");
				    	if (lat1 >= 0) {
					    	int lat2 = wptText.indexOf("\"",lat1+5);
					    	if (lat2 >= 0) {
					    		latString = wptText.substring(lat1 + 5, lat2);
					    		int lon1 = wptText.indexOf("lon=\"");
					    		if (lon1 >= 0) {
					    			int lon2 = wptText.indexOf("\"",lon1+5);
							    	if (lon2 >= 0) {
							    		lonString = wptText.substring(lon1 + 5, lon2);	
							    		// A waypoint counts only when both coordinates were found.
							    		success = true;
							    	}
					    		}
					    	}
				    	}
				    	
				    	if (success) {
					    	// - - - - - name
					    	String nameString = "";
					    	// The name is optional; 6 is the length of the opening name tag.
					    	int name1 = wptText.indexOf("<name>");
					    	if (name1 >= 0) {
					    		int name2 = wptText.indexOf("</name>",name1+6);
					    		if (name2 >= 0) {
					    			nameString = wptText.substring(name1 + 6, name2);
					    		}
					    	}
					    	
					    	// - - - - icon type
					    	String iconString = "";
					    	// Icon number as getGPXwpt writes it inside the desc element; 6 is the
					    	// length of Icon=".
					    	int icon1 = wptText.indexOf("Icon=\"");
					    	if (icon1 >= 0) {
					    		int icon2 = wptText.indexOf("\"",icon1+6);
					    		if (icon2 >= 0) {
					    			iconString = wptText.substring(icon1 + 6, icon2);
					    		}
					    	}

					    	double latitude_value = 0.0;
					    	if (latString.length() > 0) {
						    	try {
						    		// Parsed as float and then widened, so about seven significant
						    		// digits survive, the same precision the preferences store.
						    		latitude_value = Float.valueOf(latString);
						    	}
						    	catch (NumberFormatException e) {
								    e.printStackTrace();
								    success = false;
						    	}	
					    	}
					    	double longitude_value = 0.0;
					    	if (lonString.length() > 0) {
						    	try {
						    		longitude_value = Float.valueOf(lonString);
						    	}
						    	catch (NumberFormatException e) {
								    e.printStackTrace();
								    success = false;
						    	}	
					    	}
					    	int icon_no = 0;
					    	// An absent or unreadable icon gives 0, and numbers are clamped to 0
					    	// to 12.
					    	if (iconString.length() > 0) { // allows for no icon type
						    	try {
						    		icon_no = Integer.valueOf(iconString);
						    		if (icon_no < 0) {
						    			icon_no = 0;
						    		}
						    		if (icon_no > 12) {
						    			icon_no = 12;
						    		}
						    	}
						    	catch (NumberFormatException e) {
								    e.printStackTrace();
								    icon_no = 0;
						    	}	
					    	}
					    	
				    		// Only the first 500 are stored, but the count keeps rising so the
				    		// overflow shows.
				    		if (success && ImportWayPointCount < max_waypoints) {
								ImportWAYPOINT_Latitude[ImportWayPointCount] = latitude_value;
					    		ImportWAYPOINT_Longitude[ImportWayPointCount] = longitude_value;
					    		ImportWAYPOINT_Icon[ImportWayPointCount] = icon_no;
					    		ImportWAYPOINT_Name[ImportWayPointCount] = nameString;
					    		ImportWAYPOINT_Set[ImportWayPointCount] = true;
				    		}
				    		ImportWayPointCount++;
				    	}
				    	
					    if (!success) {
					    	
					    	// Only the first unreadable waypoint produces a toast; later ones are
					    	// counted silently.
					    	if (cnicount < 1) { // restrict feedback
						    	runOnUiThread ( new Runnable() {
									public void run() {
										String toaststring = "Could not interpret Waypoint";
										Toast toast = Toast.makeText(GPSwaypoints.this, toaststring, Toast.LENGTH_LONG);
										toast.setGravity(Gravity.TOP, 0, 100);	
										toast.show();			      							
									}	      						
								});
					    	}
					    	cnicount++;
					    }
				    	// Drops everything before the closing tag, so the next search finds the
				    	// following waypoint.
				    	iString = iString.substring(loce);		    	
			    	}
			    }
			    if (ImportWayPointCount > max_waypoints) {
	    			runOnUiThread ( new Runnable() {
						public void run() {
							String toaststring = "Max waypoints reached on import! ";
							Toast toast = Toast.makeText(GPSwaypoints.this, toaststring, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP, 0, 100);	
							toast.show();			      							
						}	      						
					});			    	
			    }
			    if (ImportWayPointCount > 0) {
			    	// A single waypoint replaces only the currently selected slot, after
			    	// confirmation.
			    	if (ImportWayPointCount == 1) {
						runOnUiThread ( new Runnable() {
							public void run() {							
								LayoutInflater li = LayoutInflater.from(GPSwaypoints.this);
								View nnView = li.inflate(R.layout.areyousure, null);			
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GPSwaypoints.this);	
								TextView tv1 = (TextView) nnView.findViewById(R.id.textView1);
								tv1.setText("Overwrite existing location " + String.valueOf(WAYPOINT_PTR + 1) + "?");

								alertDialogBuilder.setView(nnView);
	
								alertDialogBuilder.setCancelable(false).setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel(); // if cancel selected
											}
										}).setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {						
												WAYPOINT_Latitude[WAYPOINT_PTR] = ImportWAYPOINT_Latitude[0];
												WAYPOINT_Longitude[WAYPOINT_PTR] = ImportWAYPOINT_Longitude[0];
												WAYPOINT_Icon[WAYPOINT_PTR] = ImportWAYPOINT_Icon[0];
												WAYPOINT_Name[WAYPOINT_PTR] = ImportWAYPOINT_Name[0];
												WAYPOINT_Set[WAYPOINT_PTR] = true;
												waypoint_set(WAYPOINT_PTR);
												set_prefs();
											}
										});
								AlertDialog adchangename = alertDialogBuilder.create();
								adchangename.show();		
								}});
			    	}
			    	else {
			    		// Several waypoints fill consecutive slots starting at the selected one.
			    		// If they would run past slot 499, the block is moved back so it ends
			    		// there: with WAYPOINT_PTR at 480 and 50 waypoints, 50 exceeds the 20
			    		// positions left, so slots 450 to 499 are used.
			    		if (ImportWayPointCount >= max_waypoints) {
			    			ImportWayPointCount = max_waypoints;
			    		}
			    		ImportStart = WAYPOINT_PTR;
			    		if (ImportWayPointCount > (max_waypoints-WAYPOINT_PTR)) {
			    			ImportStart = max_waypoints-ImportWayPointCount;
			    		}
			    		ImportEnd = ImportStart+ImportWayPointCount-1;

						runOnUiThread ( new Runnable() {
							public void run() {							
								LayoutInflater li = LayoutInflater.from(GPSwaypoints.this);
								View nnView = li.inflate(R.layout.areyousure, null);			
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GPSwaypoints.this);	
								TextView tv1 = (TextView) nnView.findViewById(R.id.textView1);
								tv1.setText("Multiple waypoints. Overwrite locations " 
												+ String.valueOf(ImportStart + 1) 
													+ " to " +String.valueOf(ImportEnd + 1) + "?");

								alertDialogBuilder.setView(nnView);
	
								alertDialogBuilder.setCancelable(false).setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel(); // if cancel selected
											}
										}).setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {	
												int count = 0;
												// Staging entry count goes into slot i, and every
												// copied slot is marked set.
												for (int i=ImportStart;i<=ImportEnd;i++) {
													WAYPOINT_Latitude[i] = ImportWAYPOINT_Latitude[count];
													WAYPOINT_Longitude[i] = ImportWAYPOINT_Longitude[count];
													WAYPOINT_Icon[i] = ImportWAYPOINT_Icon[count];
													WAYPOINT_Name[i] = ImportWAYPOINT_Name[count];
													WAYPOINT_Set[i] = true;
													count++;
												}
												// Selects the first imported slot and saves.
												WAYPOINT_PTR = ImportStart;
												waypoint_set(WAYPOINT_PTR);
												set_prefs();
											}
										});
								AlertDialog adchangename = alertDialogBuilder.create();
								adchangename.show();
								
								}});
			    	}
			    }									
			}
		}
		else {
			runOnUiThread ( new Runnable() {
				public void run() {
					String toaststring = "Unable to access file";
					Toast toast = Toast.makeText(GPSwaypoints.this, toaststring, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 100);	
					toast.show();			      							
				}	      						
			});					
		}
	}
	
	
	/**
	 * Offers a file name built from FileCount zero-padded to four digits, for example 7 gives
	 * Location_File0007.gpx, together with the folder listing so an existing name can be picked. A
	 * new name goes straight to the file thread; a name that matches a listed file goes through
	 * overwrite_export_dialog first. The title says whether all set slots or only the selected one
	 * will be written.
	 */
	private void fileDialogExport() {
			String filen = String.valueOf(FileCount);
			// Pads to four digits; numbers with four or more digits are used unchanged.
			while (filen.length() < 4) {
				filen = "0" + filen;
			}
			filen = "Location_File" + filen + ".gpx";
			
			if (filePath.exists()) {

				File[] file = filePath.listFiles();
				if (file == null) file = new File[0];	// the folder could not be listed
				int len = file.length;
				final String[] kfileList = new String[len];
				if (len > 0) {
					for (int i=0;i<file.length;i++) {
						kfileList [i] = file[i].getName();
					}
				}

				LayoutInflater li = LayoutInflater.from(GPSwaypoints.this);
				View nnView = li.inflate(R.layout.file_dialog_export, null);
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GPSwaypoints.this);
				alertDialogBuilder.setIcon(R.drawable.disk);
				if (ExportAll) {
					alertDialogBuilder.setTitle("Export All Locations");
				}
				else {
					alertDialogBuilder.setTitle("Export Location " + String.valueOf(WAYPOINT_PTR+1));
				}
				final EditText et_filename = (EditText) nnView.findViewById(R.id.editText1);
				et_filename.setText(filen);
				ListView list = (ListView) nnView.findViewById(R.id.list1);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(GPSwaypoints.this,
						R.layout.listview1, kfileList);
				list.setAdapter(adapter);	
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					 public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
						// Tapping a listed file copies its name into the editable field.
						if (pos < len) {
							et_filename.setText(kfileList[pos]);
						}
					}
				});
			             
				alertDialogBuilder.setView(nnView);
	
				alertDialogBuilder.setCancelable(false).setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel(); // if cancel selected
									}
								}).setPositiveButton("Export",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										String newfilename =  et_filename.getText().toString();
										boolean overwrite = false;
										if (len > 0) {
											for (int i=0;i<len;i++) {
												if (newfilename.equals(kfileList[i])) {
													overwrite = true;
												}
											}
										}
										// Stored before either branch, so both the direct path and
										// the overwrite confirmation write to this name.
										fileNameExport = newfilename;

										if (overwrite) {
											overwrite_export_dialog();
										}
										else {
											if (!IO_Thread_started) {
												file_io_thread();
											}
											exporting_gpx = true;
										}
									}
								});
							AlertDialog adialog = alertDialogBuilder.create();
							adialog.show();
			}

	}


	/**
	 * Confirmation for replacing an existing file; only OK raises exporting_gpx, and Cancel leaves
	 * the file untouched.
	 */
	private void overwrite_export_dialog() {
		LayoutInflater li = LayoutInflater.from(GPSwaypoints.this);
		View nnView = li.inflate(R.layout.areyousure, null);			
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GPSwaypoints.this);	
		TextView tv1 = (TextView) nnView.findViewById(R.id.textView1);
		tv1.setText("Overwrite existing file?");

		alertDialogBuilder.setView(nnView);

		alertDialogBuilder.setCancelable(false).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel(); // if cancel selected
					}
				}).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {						
						if (!IO_Thread_started) {
							file_io_thread();
						}
						exporting_gpx = true;
					}
				});
		AlertDialog adchangename = alertDialogBuilder.create();
		adchangename.show();		
	}


	/**
	 * Runs on the file thread and writes a GPX 1.1 document: the XML declaration, the gpx root,
	 * empty metadata, one wpt per waypoint from getGPXwpt, and the closing tag. With ExportAll,
	 * every set slot is written in slot order; otherwise only the selected slot is. Success and
	 * each failure are reported with toasts on the UI thread.
	 */
	private void export_gpx() {
		boolean error = false;
		String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals(state) ) {			
			File file = new File(filePath, fileNameExport);
			byte [] data;
			try {
				// Opening the stream creates the file or truncates an existing one.
				FileOutputStream fos = new FileOutputStream(file);
				
				data = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
						.getBytes();
				fos.write(data);

				data = "<gpx version=\"1.1\" creator=\"GPS waypoints www.mapfiles.example\">\n"
						.getBytes();
				fos.write(data);

				data = "<metadata></metadata>\n".getBytes();
				fos.write(data);

				if (ExportAll) {
					for (int i=0;i<max_waypoints;i++) {
						if (WAYPOINT_Set[i]) {
							data = getGPXwpt(i).getBytes();
							fos.write(data);		
						}
					}
				}
				else {
					data = getGPXwpt(WAYPOINT_PTR).getBytes();
					fos.write(data);	
				}				

				data = "</gpx>\n".getBytes();
				fos.write(data);

				fos.flush();
				fos.close();
				
			} catch (FileNotFoundException fnfe) {
				runOnUiThread ( new Runnable() {
		      		public void run() {
		      			String toaststring = "ERROR: File not found";
		      			Toast toast = Toast.makeText(GPSwaypoints.this, toaststring, Toast.LENGTH_LONG);
		      			toast.setGravity(Gravity.TOP, 0, 100);
		      			toast.show();			      							
		      		}	      						
		      	});	
				error = true;
			} catch (IOException ioe) {
				runOnUiThread ( new Runnable() {
		      		public void run() {
		      			String toaststring = "ERROR: IO Exception";
		      			Toast toast = Toast.makeText(GPSwaypoints.this, toaststring, Toast.LENGTH_LONG);
		      			toast.setGravity(Gravity.TOP, 0, 100);
		      			toast.show();			      							
		      		}	      						
		      	});	
				error = true;
			}
			if (!error) {
				runOnUiThread ( new Runnable() {
		      		public void run() {
		      			String toaststring = "File saved ok";
		      			Toast toast = Toast.makeText(GPSwaypoints.this, toaststring, Toast.LENGTH_LONG);
		      			toast.setGravity(Gravity.TOP, 0, 100);
		      			toast.show();			      							
		      		}	      						
		      	});
			}
		}
		else {
			runOnUiThread ( new Runnable() {
      			public void run() {
      				String toaststring = "ERROR: disk not found";
      				Toast toast = Toast.makeText(GPSwaypoints.this, toaststring, Toast.LENGTH_LONG);
      				toast.setGravity(Gravity.TOP, 0, 100);
      				toast.show();			      							
      			}	      						
      		});
		}
		// Raised on every attempt, whatever the outcome, so the next suggested name differs;
		// set_prefs saves it later.
		FileCount++;		
	}


	/**
	 * Builds one wpt element: the coordinates as float strings in the lat and lon attributes, the
	 * name as element text, the icon as Icon="n" inside desc, and a fixed time. For a slot at
	 * 51.5, -0.12 named Home with icon 2 it yields lat="51.5" lon="-0.12", the name Home and desc
	 * Icon="2", which import_gpx reads back.
	 */
	private String getGPXwpt(int index) {
		String str="<wpt ";
		str += "lat=" + "\"" + String.valueOf((float)WAYPOINT_Latitude[index])+"\"";
		str += " ";
		str += "lon=" + "\"" + String.valueOf((float)WAYPOINT_Longitude[index])+"\">\n";
		str += "<name>" +  WAYPOINT_Name[index] +"</name>\n";
		str += "<"+"desc>" + "Icon=\""+String.valueOf(WAYPOINT_Icon[index]) + "\""+"</desc>\n";
		str += "<time>" + "2015-11-12T22:22:00Z" + "</time>\n";
		str += "</wpt>\n";
		return str;
	}


/**
 * Starts the background thread that polls exporting_gpx and importing_gpx every 200 ms. It runs an
 * export before an import when both are set and clears each flag after its work. The loop ends
 * when onPause clears IO_Thread_started and then joins the thread.
 */
private void file_io_thread(){
		
	FileIO_Thread = new Thread(new Runnable() {
			
		
	    public void run() {

	    IO_Thread_started = true;

	    	while (IO_Thread_started){
	    		
	    		if (exporting_gpx) {
	    			export_gpx();
	    			exporting_gpx = false;
	    		}
	    		if (importing_gpx) {
	    			import_gpx();
	    			importing_gpx = false;

	    		}
	    		
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					// interruption ignored
				}	
	    	}
		}
	});
	FileIO_Thread.start();

}

/**
 * Creates the file folder if needed. Only a SecurityException marks it unusable and shows a toast;
 * importWaypoints and exportWaypoints check KeuwlsoftDirOk before opening a dialog.
 */
private void createKeuwlsoftDir () {
	KeuwlsoftDirOk = true;
	try{
    	filePath.mkdirs();
    }
    catch(SecurityException e){
    	KeuwlsoftDirOk = false;
    	
    	toast = Toast.makeText(getApplicationContext(), "unable to create/access samplesoft directory!", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
  		toast.show();
    } 
	
}

/**
 * Registers the magnetometer at a 25 ms period and records its name, vendor, version, resolution,
 * range and power.
 */
private void GetMagSensorDetails (){
	
	if (MagneticSensorFound) {
	 magSensor = SensorM.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	 SensorM.registerListener(this, magSensor, 25000);
	 MagSensorName = magSensor.getName();
	 MagSensorVendor = magSensor.getVendor();
	 MagSensorVersion = magSensor.getVersion();
	 MagSensorResolution = magSensor.getResolution();
	 MagSensorRange = magSensor.getMaximumRange();
	 MagSensorPower = magSensor.getPower();
	}
	
}

/**
 * Builds the drawing resources off the UI thread in a fixed order: init_graphics computes the
 * sizes that init_paints uses for text and generateBitmaps uses for scaling. Graphicsloaded is set
 * only after the last bitmap, which switches the render thread from the loading ring to the real
 * screens and enables onTouch.
 */
private void load_thread() {
	
	loadThread = new Thread(new Runnable() {		
		public void run() {
		    	
			//load graphics, paints and bitmaps in the background
			init_graphics();
			loadingprogress++;
			init_paints();
			loadingprogress++;
			generateBitmaps();
			Graphicsloaded = true;
		}
	});
	loadThread.start();
}
	
/**
 * Works in two passes. First, every key missing from the prefs file is written with the current
 * in-memory value and committed; on first run this stores defaults such as empty slots and the
 * rotation-based Epsilon. Then every field is read back from the file. Coordinates round-trip
 * through float.
 */
private void init_prefs() {
	
	prefs = getSharedPreferences("prefs", MODE_PRIVATE);

	// store current values as defaults for any keys not yet in the preferences
	SharedPreferences.Editor editor = prefs.edit();
    if (!prefs.contains("Beta"))editor.putFloat("Beta", Beta);
    if (!prefs.contains("Gamma"))editor.putFloat("Gamma", Gamma);
    if (!prefs.contains("Epsilon"))editor.putFloat("Epsilon", Epsilon);
    if (!prefs.contains("FileCount"))editor.putInt("FileCount", FileCount);
    if (!prefs.contains("OL_Units_SelectedOption"))editor.putInt("OL_Units_SelectedOption", OL_Units_SelectedOption);
	if (!prefs.contains("LocationMode"))editor.putInt("LocationMode", LocationMode);
    if (!prefs.contains("soundOn"))editor.putBoolean("soundOn", soundOn);
	if (!prefs.contains("OPTION_CoordinateMode"))editor.putInt("OPTION_CoordinateMode", OPTION_CoordinateMode);
	if (!prefs.contains("WAYPOINT_PTR"))editor.putInt("WAYPOINT_PTR", WAYPOINT_PTR);
	for (int i = 0; i < max_waypoints; i=i+1) {	    		
		if (!prefs.contains("WAYPOINT_Name" + i))editor.putString("WAYPOINT_Name" + i, WAYPOINT_Name[i]);
		if (!prefs.contains("WAYPOINT_Icon" + i))editor.putInt("WAYPOINT_Icon" + i, WAYPOINT_Icon[i]);
		if (!prefs.contains("WAYPOINT_Set" + i))editor.putBoolean("WAYPOINT_Set" + i, WAYPOINT_Set[i]);
	    if (!prefs.contains("WAYPOINT_Latitude" + i))editor.putFloat("WAYPOINT_Latitude" + i, (float)WAYPOINT_Latitude[i]);	//stored as float
	    if (!prefs.contains("WAYPOINT_Longitude" + i))editor.putFloat("WAYPOINT_Longitude" + i, (float)WAYPOINT_Longitude[i]);
	}
    // commit writes synchronously, so the read-back pass below sees the stored defaults.
    editor.commit();    

	//set variables to preference config values
    Beta = prefs.getFloat("Beta", Beta);
    Gamma = prefs.getFloat("Gamma", Gamma);
    Epsilon = prefs.getFloat("Epsilon", Epsilon);
    FileCount =	prefs.getInt("FileCount", FileCount);
    OL_Units_SelectedOption = prefs.getInt("OL_Units_SelectedOption", OL_Units_SelectedOption);
    LocationMode = prefs.getInt("LocationMode", LocationMode);
    soundOn = prefs.getBoolean("soundOn",soundOn);
    OPTION_CoordinateMode = prefs.getInt("OPTION_CoordinateMode", OPTION_CoordinateMode);
    WAYPOINT_PTR = prefs.getInt("WAYPOINT_PTR", WAYPOINT_PTR);	//resume at the last displayed waypoint
	
    for (int i = 0; i < max_waypoints; i=i+1) {
        WAYPOINT_Name[i] = prefs.getString("WAYPOINT_Name" + i, WAYPOINT_Name[i]);
		WAYPOINT_Icon[i] = prefs.getInt("WAYPOINT_Icon" + i, WAYPOINT_Icon[i]);
		WAYPOINT_Set[i] = prefs.getBoolean("WAYPOINT_Set" + i, WAYPOINT_Set[i]);
		WAYPOINT_Latitude[i] = prefs.getFloat("WAYPOINT_Latitude" + i, (float)WAYPOINT_Latitude[i]);	//stored as float
	    WAYPOINT_Longitude[i] = prefs.getFloat("WAYPOINT_Longitude" + i, (float)WAYPOINT_Longitude[i]);
	}
}

/**
 * Writes every setting plus all five values of every slot, 2509 keys in total, and commits
 * synchronously. It is called on pause and after every change to the slots.
 */
private void set_prefs () {
	
	SharedPreferences.Editor editor = prefs.edit();
	 editor.putFloat("Beta", Beta);
	 editor.putFloat("Gamma", Gamma);
	 editor.putFloat("Epsilon", Epsilon);
	 editor.putInt("FileCount", FileCount);
	 editor.putInt("OL_Units_SelectedOption", OL_Units_SelectedOption);
	 editor.putInt("LocationMode", LocationMode);
	 editor.putBoolean("soundOn", soundOn);
	 editor.putInt("OPTION_CoordinateMode", OPTION_CoordinateMode);
	 editor.putInt("WAYPOINT_PTR",WAYPOINT_PTR);
     for (int i = 0; i < max_waypoints; i=i+1) {
		editor.putString("WAYPOINT_Name" + i, WAYPOINT_Name[i]);
		editor.putInt("WAYPOINT_Icon" + i, WAYPOINT_Icon[i]);
		editor.putBoolean("WAYPOINT_Set" + i, WAYPOINT_Set[i]);
	    editor.putFloat("WAYPOINT_Latitude" + i, (float)WAYPOINT_Latitude[i]);	//stored as float
	    editor.putFloat("WAYPOINT_Longitude" + i, (float)WAYPOINT_Longitude[i]); //stored as float
	}
	editor.commit();
}

/**
 * Resets every slot to the empty state in memory only; callers persist the result if they need to.
 */
public void waypoints_clear() {
	//defaults erase waypoints
    for(int i=0;i< max_waypoints ;i++){
		WAYPOINT_Latitude[i] = 0;
		WAYPOINT_Longitude[i] = 0;
		WAYPOINT_Icon[i] = 0;
		WAYPOINT_Name[i] = "";
		WAYPOINT_Set[i] = false;
    }
}

/**
 * Empties one slot, clears the target so the arrow and distance disappear, and saves. WAYPOINT_PTR
 * does not move, so the selection stays on the now-empty slot.
 */
public void waypoint_delete (int wp_no) {	//erases waypoint and marks it as not set
	
	WAYPOINT_Latitude[wp_no] = 0;
	WAYPOINT_Longitude[wp_no] = 0;
	WAYPOINT_Icon[wp_no] = 0;
	WAYPOINT_Name[wp_no] = "";
	WAYPOINT_Set[wp_no] = false;
	
	//also reset selected waypoint
	target_ready = false;
	target_Name="";
	target_Icon=0;
	bearinganddistance_set = false;
	
	set_prefs();	//update preferences file immediately
	
}

/**
 * Empties all 500 slots, clears the target and saves; the selected index is kept.
 */
public void waypoints_deleteall () {

	//defaults erase waypoints
	waypoints_clear();
	
	//also reset selected waypoint
	target_ready = false;
	target_Name="";
	target_Icon=0;
	bearinganddistance_set = false;
	
	set_prefs();	//update preferences file immediately
	
}

/**
 * Linear scan from slot 0; with slots 0 and 1 set and slot 2 empty it returns 2.
 */
public int waypoints_findfirstfree () {	//returns -1 if waypoints all used up

	//index of the first waypoint slot that is not set
	boolean found = false;
	int ptr = -1;

	while ((!found) && (ptr < max_waypoints - 1)){
		ptr++;
		if (WAYPOINT_Set[ptr] == false) found = true;
	}
	if (!found) ptr = -1;	//no found waypoint
	
	return ptr;
}

/**
 * Steps back one slot, wrapping from 0 to 499, and loads that slot as the target.
 */
public void waypoints_previous () {
	
	//goto previous waypoint
	WAYPOINT_PTR--;
	if (WAYPOINT_PTR < 0) {
		WAYPOINT_PTR = max_waypoints - 1;
	}
	waypoint_set (WAYPOINT_PTR);
}

/**
 * Steps forward one slot, wrapping from 499 to 0, and loads that slot as the target.
 */
public void waypoints_next () {
	
	//goto next waypoint
	WAYPOINT_PTR++;
	if (WAYPOINT_PTR >= max_waypoints) {
		WAYPOINT_PTR = 0;
	}
	waypoint_set (WAYPOINT_PTR);
}

/**
 * Copies slot i into the target fields and clears the bearing flag. The distance is recomputed
 * only for a set slot, so an empty slot shows placeholders and no arrow.
 */
public void waypoint_set (final int i) {
	
	target_Latitude = WAYPOINT_Latitude[i];
	target_Longitude = WAYPOINT_Longitude[i];
	target_Icon = WAYPOINT_Icon[i];
	target_Name = WAYPOINT_Name[i];
	target_ready = WAYPOINT_Set[i];
	bearinganddistance_set = false;
	
	if (target_ready) calcDistanceBearing();	//recalculate bearing and distance for the new target
}


	/**
	 * Handles every touch on the surface once loading and onResume are done. ACTION_DOWN hit-tests
	 * either the edit screen's buttons, map and icon grid, or the main screen's prev, next,
	 * settings, info and edit buttons and any open overlay. ACTION_MOVE drags the map crosshair or
	 * the overlay highlight, and ACTION_UP commits waypoint-overlay choices and ends prev and next
	 * holds. Each event then sleeps 20 ms on the UI thread. Returning true keeps the gesture's
	 * later events coming.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		if (Graphicsloaded == true && ResumeDone == true) {
			
			float x, y;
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
					
			// Every hit test uses strict inequalities on a rectangle's edges, so a touch exactly
			// on a border misses.
			if (actionEvent == MotionEvent.ACTION_DOWN) {
				x = event.getX(actionIndex);
				y = event.getY(actionIndex);

				// Check buttons of the set location screen
				if (SetLocationMode) {

					// Latitude button: highlights itself, then opens a dialog pre-filled with the
					// custom latitude in the current coordinate format.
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

							// radioButton1 carries the positive sign and radioButton2 the
							// negative; a value of zero selects the second.
							if (CustomLatitude > 0) {
								rEast.setChecked(true);
							} else {
								rWest.setChecked(true);
							}

							// Fill in the texts for the current latitude:
							lat = Math.abs(CustomLatitude);
							// The fields hold the absolute value; the sign lives in the radio
							// buttons.
							if (OPTION_CoordinateMode == 0) {
								// Decimal notation:
								dinput.setText(String.format(Locale.US,"%.6f", lat));
								minput.setText("0");
								sinput.setText("0");
							} else if (OPTION_CoordinateMode == 1) {
								// degrees and decimal minutes:
								latdeg = (int) Math.floor(lat);
								// Degrees with decimal minutes: 51.5 fills in 51 and 30.0000.
								dinput.setText(String.valueOf(latdeg));
								lat = lat - latdeg;
								minput.setText(String.format(Locale.US,"%.4f", 60 * lat));
								sinput.setText("0");
							} else {
								// degrees, minutes and seconds:
								latdeg = (int) Math.floor(lat);
								// Degrees, minutes, seconds: 51.5125 gives 51, then 0.5125*60 =
								// 30.75 so 30 minutes, then (0.5125 - 0.5)*3600 = 45.00 seconds.
								dinput.setText(String.valueOf(latdeg));

								lat = lat - latdeg;
								// The clamps guard against a tiny negative remainder from
								// floating-point subtraction.
								if (lat < 0) {
									lat = 0;
								}
								latmin = (int) Math.floor(lat * 60.0f);
								minput.setText(String.valueOf(latmin));

								lat = lat - latmin / 60.0f;
								if (lat < 0) {
									lat = 0;
								}

								sinput.setText(String.format(Locale.US,"%.2f", 3600.0f * lat));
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
											// Empty fields count as zero. The first unreadable
											// field stops parsing and is named in the toast.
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
											if (ok) {
												// Combines the three fields; for example 51, 30 and
												// 45 give 51 + 0.5 + 0.0125 = 51.5125. In
												// decimal-degree mode, minutes and seconds are
												// filled with 0.
												double latitude = degnumber
														+ minnumber / 60.0f
														+ secnumber / 3600.0f;

												// The range is checked on the unsigned value, 0 to
												// 90, before the sign is applied.
												if (!(latitude >= 0
														&& latitude <= 90.0f)) {
													err = "Must be between 90° S and 90° N!";
													ok = false;
												}
											}

											if (ok) {
												double latitude = degnumber
														+ minnumber / 60.0f
														+ secnumber / 3600.0f;

												// The sign comes from the radio buttons, and the
												// crosshair is then moved to match.
												if (rEast.isChecked()) {
													CustomLatitude = latitude;
												} else {
													CustomLatitude = -latitude;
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

					// Longitude button: the same dialog flow as latitude, with the range 0 to 180.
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

					// Name button: the text is kept in CustomName on OK and reaches the slot only
					// when Done is pressed.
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

					// Icon grid: the column is floor((x - left)/delta), the lower row adds 6, and
					// 1 is added at the end. With delta 150 px, a tap 320 px in gives column 2, so
					// icon 3 on the top row or 9 below. Results outside 1 to 12 are ignored.
					if (x > SL_IconGrid_Left
							&& x < (SL_IconGrid_Left + SL_IconGrid_Width)) {
						if (y > SL_IconGrid_Top
								&& y < (SL_IconGrid_Top + SL_IconGrid_Height)) {
							if (sound1 != 0 && soundOn) {
								sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}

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

					// Done writes the custom values into slot EditWayPointIndex, selects that
					// slot, persists and recalculates the target; the fade-out then closes the
					// screen.
					if (x > SLButton_Done_Left
							&& x < (SLButton_Done_Left + SLButton_Done_Width)) {
						if (y > SLButton_Done_Top
								&& y < (SLButton_Done_Top + SLButton_Done_Height)) {
							if (sound1 != 0 && soundOn) {
								sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
							}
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
							set_prefs();
							waypoint_set(WAYPOINT_PTR);
						}
					}

					// Cancel only starts the fade-out, and the working copy is discarded.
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
							// These are the same conditions under which the render thread draws
							// the button, so a button that is not drawn ignores taps. The custom
							// point also takes the GPS altitude and a fresh declination.
							if (GPSPostitionSet) {
								if (LocationMode == 1
										|| (LocationMode == 0 && GPSlocationListernerStarted == true)) {
									// Import location from GPS
									if (sound1 != 0 && soundOn) {
										sp.play(sound1, (float) 0.1, (float) 0.1, 0, 0, (float) 1.0);
									}

									CustomLatitude = GPSLatitude;
									CustomLongitude = GPSLongitude;
									if (GPShasAltitude) {
										CustomAltitude = GPSAltitude;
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
							// Network counterpart of the GPS button.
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

					// Map tap: x and y map linearly to longitude and latitude around the map
					// centre. On a 960 px map, a tap 240 px right of centre gives 240/480*180 = 90
					// E, and the top edge gives 90 N.
					if (x > SL_WorldMap_Left
							&& x < (SL_WorldMap_Left + SL_WorldMap_Width)) {
						if (y > SL_WorldMap_Top
								&& y < (SL_WorldMap_Top + SL_WorldMap_Height)) {
							lon = ((x - (SL_WorldMap_Left + 0.5f * SL_WorldMap_Width)) / (0.5f * SL_WorldMap_Width)) * 180.0f;
							lat = ((SL_WorldMap_Top + 0.5f * SL_WorldMap_Height - y) / (0.5f * SL_WorldMap_Height)) * 90.0f;
							boolean ok=true;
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

							// Only positions inside the valid ranges move the custom point and
							// recompute its declination.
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

							SL_WorldMapPress = true;
						}
					}

				} else {
					// Prev and Next step once at once; holding them lets the render thread repeat
					// the step.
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
							// Switching from the settings overlay to the waypoint overlay resets
							// the waypoint selections; the settings overlay closes with its
							// animation.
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

							// The sub-list highlights are rebuilt from the live settings, so they
							// match whatever was changed elsewhere.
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
						// Settings and info respond only once the settings overlay's progress is
						// under 1 percent, that is, after it has finished closing.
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
						// The edit button likewise waits until the waypoint overlay has finished
						// closing.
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

				SL_WorldMapPress = false;

				// The waypoint overlay acts on lift, ttype 2, so a finger can slide onto a row
				// before the row fires.
				if (OL2options_Open) {
					action_options_touch2(x, y, 2);
				}

				// Ending a hold records the release time and stops the render thread's
				// auto-repeat.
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

				// Dragging on the map moves the crosshair continuously; drags elsewhere update the
				// highlighted overlay rows.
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

		// Pauses the UI thread for 20 ms after every touch event, which also thins out move
		// events.
		try {
			Thread.sleep(20);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		return true;
	}


	/**
	 * Hit-tests the settings overlay once it is more than half open; ttype is 0 for down and 1 for
	 * move. A touch left of the list's right edge selects a root row counted upward from
	 * OL_Options_Top: with 100 px rows and the bottom edge at y=1000, y=950 gives row 3, y=650
	 * gives row 0, and anything above four rows gives -1. A touch further right works on the
	 * selected row's sub-list and applies its setting at once. A down outside every list closes
	 * the overlay.
	 */
	private void action_options_touch(float x, float y, int ttype) {
		boolean touch_in_menu = false;
		if (OLoptions_PC > 50) {

			if (x < OL_Options_Left + OL_Options_Width) {
				if (x > OL_Options_Left && y < OL_Options_Top) {

					int newso = 3 - (int) (Math.floor((OL_Options_Top - y)
							/ OL_Options_PixelsPerRow));
					if (newso < 0 || newso >= OptionRootCount) {
						newso = -1;
					}
					SelectedOption = newso;
					touch_in_menu = true;
				}

			} else {
				if (SelectedOption == 0 && x > OL_Sound_Left
						&& x < OL_Sound_Left + OL_Sound_Width && y > OL_Sound_Top
						&& y < OL_Sound_Top + OL_Sound_PixelsPerRow * OL_Sound_Options) {
					int newso = (int) Math.floor((y - OL_Sound_Top)
							/ OL_Sound_PixelsPerRow);
					if (newso >= 0 && newso < OL_Sound_Options) {
						// Nothing changes when the touched row already matches the current
						// setting.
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
						&& y < OL_Units_Top + OL_Units_PixelsPerRow * OL_Units_Options) {
					int newso = (int) Math.floor((y - OL_Units_Top)
							/ OL_Units_PixelsPerRow);
					if (newso >= 0 && newso < OL_Units_Options) {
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
						&& y < OL_Location_Top + OL_Location_PixelsPerRow * OL_Location_Options) {
					int newso = (int) Math.floor((y - OL_Location_Top)
							/ OL_Location_PixelsPerRow);
					if (newso >= 0 && newso < OL_Location_Options) {
						if (newso != OL_Location_SelectedOption) {
							// Disabled rows ignore the touch.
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
										// Switching modes seeds the position from the provider's
										// cached location and starts its listener if it is not
										// running. A listener that no longer fits the new mode is
										// not stopped here; the listeners' own checks remove them
										// on their next update.
										lastKnownLocation = locManager
												.getLastKnownLocation(LocationManager.GPS_PROVIDER);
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
									} else if (hasNetLoc) {
										lastKnownLocation = locManager
												.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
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
											.getLastKnownLocation(LocationManager.GPS_PROVIDER);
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
											.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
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
								* OL_Coordinates_Options) {
					int newso = (int) Math.floor((y - OL_Coordinates_Top)
							/ OL_Coordinates_PixelsPerRow);
					if (newso >= 0 && newso < OL_Coordinates_Options) {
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
		// Only a down touch outside the menu closes it; moves do not.
		if (touch_in_menu == false) {
			if (ttype == 0) {
				// Touch DOWN
				OLoptions_Open = false;
			}
		}
	}


	/**
	 * Hit-tests the waypoint overlay once it is more than half open; ttype is 0 for down, 1 for
	 * move and 2 for up. Any touch right of the list's left edge selects a root row counted upward
	 * from OL2_Options_Top, so just above the bottom edge is row 4, Delete. Rows 0 to 2 act on
	 * lift. Rows 3 and 4 open sub-lists to the left, whose rows also act on lift and then close
	 * the overlay.
	 */
	private void action_options_touch2(float x, float y, int ttype) {
		boolean touch_in_menu = false;
		if (OL2options_PC > 50) {
			if (x > OL2_Options_Left) {
				if (x > OL2_Options_Left && y < OL2_Options_Top) {
					int newso = 4 - (int) (Math.floor((OL2_Options_Top - y)
							/ OL2_Options_PixelsPerRow));
					if (newso < 0 || newso >= OptionRootCount2) {
						newso = -1;
					}
					SelectedOption2 = newso;
					touch_in_menu = true;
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
						&& y < OL2_Export_Top + OL2_Export_PixelsPerRow * OL2_Export_Options) {
					int newso = (int) Math.floor((y - OL2_Export_Top)
							/ OL2_Export_PixelsPerRow);
					if (newso >= 0 && newso < OL2_Export_Options) {
						if (newso != OL2_Export_SelectedOption) {
							OL2_Export_SelectedOption = newso;
						}
					}
					if (ttype == 2) {
						// Exporting this waypoint needs a set slot; exporting all does not.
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
						&& y < OL2_Delete_Top + OL2_Delete_PixelsPerRow * OL2_Delete_Options) {
					int newso = (int) Math.floor((y - OL2_Delete_Top)
							/ OL2_Delete_PixelsPerRow);
					if (newso >= 0 && newso < OL2_Delete_Options) {
						if (newso != OL2_Delete_SelectedOption) {
							OL2_Delete_SelectedOption = newso;
						}
					}
					if (ttype == 2) {
						// Deleting asks for confirmation first; the slot and its preferences
						// change only on OK.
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
													waypoint_delete(WAYPOINT_PTR);
													set_prefs();
												}
											});
							AlertDialog adchangename = alertDialogBuilder3
									.create();

							adchangename.show();

						}
						// Delete all asks for confirmation, then empties every slot.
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
						// Any lift inside a sub-list closes the overlay, whether or not a row
						// acted.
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
	 * Opens the edit screen on the selected slot. The target values become the working copy and
	 * EditWayPointIndex remembers the slot. Both overlays are reset to closed at once with
	 * progress 0, so no closing animation runs under the edit screen.
	 */
	public void editWaypoint() {
		CustomLatitude = target_Latitude;
		CustomLongitude = target_Longitude;
		CustomIcon = target_Icon;
		CustomName = target_Name;
		EditWayPointIndex = WAYPOINT_PTR;
		LocationScreenNew = false;
		LocationScreenStarttime = System.currentTimeMillis();
		SetLocationMode = true;
		OLoptions_Open = false;
		OLoptions_PC = 0;
		SelectedOption = -1;
		OL2options_Open = false;
		OL2options_PC = 0;
		SelectedOption2 = -1;
	}


	/**
	 * Opens the edit screen on the first empty slot with the defaults 0, 0, icon 1 and no name.
	 * When all 500 slots are set, it only shows a toast.
	 */
	public void newWaypoint() {
		int index = waypoints_findfirstfree();
		if (index >= 0) {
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


	/**
	 * Makes sure the folder exists, plays a click and opens the import dialog, unless a file
	 * transfer is still pending, in which case a toast names the pending kind.
	 */
	public void importWaypoints() {
		createKeuwlsoftDir();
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


	/**
	 * Export counterpart of importWaypoints.
	 */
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


	/**
	 * Uses the platform's Location.distanceTo and bearingTo from CurrentLocation to the target,
	 * and shows 1.4142 times the accuracy as the error, so an accuracy of 5 m appears as ±7.1 m.
	 * It does nothing until both a position and a set target exist.
	 */
	public void calcDistanceBearing() {
		if (LocationFound && target_ready) {
			TargetLocation.reset();
			TargetLocation.setLongitude(target_Longitude);
			TargetLocation.setLatitude(target_Latitude);
			TargetLocation.setTime(System.currentTimeMillis());

			target_Distance = CurrentLocation.distanceTo(TargetLocation); // Meters
			target_Bearing = CurrentLocation.bearingTo(TargetLocation);

			target_DistanceError = 1.4142f * CurrentLocation.getAccuracy();

			bearinganddistance_set = true;
		}

	}


	/**
	 * Builds the info dialog in code: a heading, a tappable line that opens a store search through
	 * an ACTION_VIEW intent when the flag allows it, and a WebView showing the guide page bundled
	 * in the app's assets.
	 */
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
		wv.loadUrl("file:///android_asset/index_gps_waypoints.html");

		db.setView(ll);
		AlertDialog db2 = db.create();
		db2.show();
	}


    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }



	/**
	 * Stores raw readings in the ring buffers along with their wall-clock time, and accelerometer
	 * writes wait while calcAngle is averaging. Magnetometer axes are first turned to the display
	 * rotation. At 90 degrees X becomes -values[1] and Y becomes values[0]; at 180 both flip; at
	 * 270 X is values[1] and Y is -values[0].
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		// Store the sensor values in the circular buffers

		if (event.sensor == accSensor) {
			// Delay any further input while the angle calculations are running
			while (anglecalcs) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
			sensorread = true;

			// instantaneous accelerometer
			float aXBuff = event.values[0];
			float aYBuff = event.values[1];
			float aZBuff = event.values[2];
			xArray[ghistory_ptr] = aXBuff;
			yArray[ghistory_ptr] = aYBuff;
			zArray[ghistory_ptr] = aZBuff;
			timeArray[ghistory_ptr] = System.currentTimeMillis();

			// Wraps the write index at 100, overwriting the oldest sample.
			ghistory_ptr++;
			if (ghistory_ptr >= g_historylength)
				ghistory_ptr = 0;
			readingCount = readingCount + 1;
			sensorread = false;
		}

		if (event.sensor == magSensor) {
			// Handle rotation to match screen
			float newmX = event.values[0];
			float newmY = event.values[1];
			float newmZ = event.values[2];
			if (deviceRotation == 90) // 1st element will be y; 2nd elem x.
			{
				newmX = -event.values[1];
				newmY = +event.values[0];
			}
			if (deviceRotation == 180) {
				newmY = -event.values[1];
				newmX = -event.values[0];
			}
			if (deviceRotation == 270) {
				newmX = event.values[1];
				newmY = -event.values[0];
			}

			mags_0[mags_history_ptr] = newmX;
			mags_1[mags_history_ptr] = newmY;
			mags_2[mags_history_ptr] = newmZ;
			mags_t[mags_history_ptr] = System.currentTimeMillis();
			mags_history_ptr++;
			if (mags_history_ptr >= mags_historylength)
				mags_history_ptr = 0;

			if (!firstMagMeasurementdone) {
				firstMagMeasurementdone = true;
			}
		}
	}


	/**
	 * Turns the magnetometer ring into a heading on each runnable pass. It takes a linearly
	 * weighted average of samples younger than 1000 ms and rotates that field into the horizontal
	 * plane using the gravity vector calcAngle last produced. From that it derives MagTheta,
	 * Inclination and the heading MagPhi, which the render thread reads along with upsidedown to
	 * turn the ring.
	 */
	private void sensor_Calcs() {
		float uTESLAvaluetempX = 0;
		float uTESLAvaluetempY = 0;
		float uTESLAvaluetempZ = 0;
		long cT = System.currentTimeMillis();
		float mfsum=0;
		int i;

		// Linearly weighted moving average of the magnetometer readings
		// which are less than MagSensortime_const in age
		for (i=0; i<mags_historylength; i++)
		{
			// The weight falls from 1 for a fresh sample to 0 at 1000 ms, so a sample 250 ms old
			// weighs 0.75. Older samples, and unwritten slots with time 0, are skipped.
			long deti = cT - mags_t[i];
			if (deti<MagSensortime_const)
				{
					float mf = (1-(deti/MagSensortime_const));

					uTESLAvaluetempX += (mags_0[i] * mf);
					uTESLAvaluetempY += (mags_1[i] * mf);
					uTESLAvaluetempZ += (mags_2[i] * mf);
					mfsum = mfsum + mf;
				}
		}

		if (mfsum>0)
		{
			uTESLAvaluetempX = uTESLAvaluetempX/mfsum;
			uTESLAvaluetempY = uTESLAvaluetempY/mfsum;
			uTESLAvaluetempZ = uTESLAvaluetempZ/mfsum;
		}
		else
		{
			// No recent samples: use the latest one
			i=(mags_history_ptr-1);
			if (i<0) i=mags_historylength+i;
			uTESLAvaluetempX = mags_0[i];
			uTESLAvaluetempY = mags_1[i];
			uTESLAvaluetempZ = mags_2[i];
		}

		uTESLAvalueX = uTESLAvaluetempX;
		uTESLAvalueY = uTESLAvaluetempY;
		uTESLAvalueZ = uTESLAvaluetempZ;

		// Tilt compensation needs at least one accelerometer reading. The branch is chosen by the
		// largest gravity component; each branch permutes the axes so that component plays the
		// role of Z, then undoes roll about Y and pitch about X.
		if (readingCount > 0) {
			float uTESLAvalueXtemp, uTESLAvalueYtemp, uTESLAvalueZtemp;
			float gX, gY, gZ;
			float mRoll, mPitch, sqr;
			float tiltX, tiltZ;
			float magX, magY, magZ;

			// *********** Tilt compensation of the magnetic field using the gravity direction ************
			if ((Math.abs(aZC2)>Math.abs(aYC2))&&(Math.abs(aZC2)>Math.abs(aXC2)))
				{
			    	if (aZC2>0)
					{
					// Z-axis flat, normal, no upsidedown
				    upsidedown=false;
					// Roll = atan2(-x, z) and pitch = atan(y / sqrt(x² + z²)). Lying flat with
					// gravity only on Z gives 0 and 0, which leaves the field unrotated.
					mRoll = (float)(Math.atan2(-aXC2,aZC2)*180.0/Math.PI);
					sqr = (float)Math.sqrt((aXC2*aXC2)+(aZC2*aZC2));
					mPitch = (float)(Math.atan(aYC2/sqr)*180.0/Math.PI);

					// correct for roll of axis
					tiltZ=(float)(uTESLAvalueZ * Math.cos(-mRoll/180.0F*Math.PI) + uTESLAvalueX*Math.sin(-mRoll/180.0F*Math.PI));
					tiltX=(float)(uTESLAvalueX * Math.cos(-mRoll/180.0F*Math.PI) - uTESLAvalueZ*Math.sin(-mRoll/180.0F*Math.PI));
					magX=tiltX;
					// correct for pitch of axis
					magY=(float)(uTESLAvalueY * Math.cos(-mPitch/180.0F*Math.PI) + tiltZ*Math.sin(-mPitch/180.0F*Math.PI));
					magZ=(float)(tiltZ * Math.cos(-mPitch/180.0F*Math.PI) - uTESLAvalueY*Math.sin(-mPitch/180.0F*Math.PI));
					}
			    	else
			    	{
			    		// Z-axis flat, Upside down
			    		upsidedown=true;

			    		// Negating Z in both the field and gravity lets the normal-orientation
			    		// formulas apply.
			    		uTESLAvalueXtemp = uTESLAvalueX;
			    		uTESLAvalueYtemp = uTESLAvalueY;
			    		uTESLAvalueZtemp = -uTESLAvalueZ; // so like -Z-axis in normal mode

			    		gX = aXC2;
			    		gY = aYC2;
			    		gZ = -aZC2; // so like -Z-axis in normal mode

						mRoll = (float)(Math.atan2(-gX,gZ)*180.0/Math.PI);
						sqr = (float)Math.sqrt((gX*gX)+(gZ*gZ));
						mPitch = (float)(Math.atan(gY/sqr)*180.0/Math.PI);

						tiltZ=(float)(uTESLAvalueZtemp * Math.cos(-mRoll/180.0F*Math.PI) + uTESLAvalueXtemp*Math.sin(-mRoll/180.0F*Math.PI));
						tiltX=(float)(uTESLAvalueXtemp * Math.cos(-mRoll/180.0F*Math.PI) - uTESLAvalueZtemp*Math.sin(-mRoll/180.0F*Math.PI));
						magX=tiltX;
						magY=(float)(uTESLAvalueYtemp * Math.cos(-mPitch/180.0F*Math.PI) + tiltZ*Math.sin(-mPitch/180.0F*Math.PI));
						magZ=(float)(tiltZ * Math.cos(-mPitch/180.0F*Math.PI) - uTESLAvalueYtemp*Math.sin(-mPitch/180.0F*Math.PI));
			    	}
				}
				else
					if ((Math.abs(aYC2)>Math.abs(aXC2))&&(Math.abs(aYC2)>Math.abs(aZC2)))
					{
				    	if (aYC2>0)
						{
				    		// Y-axis pointing up
					    	upsidedown=false;

				    		// Upright device: the axes are remapped as (X, -Z, Y) for both the
				    		// field and gravity.
				    		uTESLAvalueXtemp = uTESLAvalueX;
				    		uTESLAvalueYtemp = -uTESLAvalueZ;
				    		uTESLAvalueZtemp = uTESLAvalueY;

				    		gX = aXC2;
				    		gY = -aZC2;
				    		gZ = aYC2;

							mRoll = (float)(Math.atan2(-gX,gZ)*180.0/Math.PI);
							sqr = (float)Math.sqrt((gX*gX)+(gZ*gZ));
							mPitch = (float)(Math.atan(gY/sqr)*180.0/Math.PI);

							tiltZ=(float)(uTESLAvalueZtemp * Math.cos(-mRoll/180.0F*Math.PI) + uTESLAvalueXtemp*Math.sin(-mRoll/180.0F*Math.PI));
							tiltX=(float)(uTESLAvalueXtemp * Math.cos(-mRoll/180.0F*Math.PI) - uTESLAvalueZtemp*Math.sin(-mRoll/180.0F*Math.PI));
							magX=tiltX;
							magY=(float)(uTESLAvalueYtemp * Math.cos(-mPitch/180.0F*Math.PI) + tiltZ*Math.sin(-mPitch/180.0F*Math.PI));
							magZ=(float)(tiltZ * Math.cos(-mPitch/180.0F*Math.PI) - uTESLAvalueYtemp*Math.sin(-mPitch/180.0F*Math.PI));

							// rotate about Z by epsilon angle...
							float epsilon = calcAng(aXC2,aYC2)-90;
							// Extra turn about Z by epsilon, the direction of gravity in the X-Y
							// plane minus 90; gravity purely along +Y gives calcAng 90 and so
							// epsilon 0.
							float magXy=magX;
							magX=(float)(magX * Math.cos(epsilon/180.0F*Math.PI) - magY*Math.sin(epsilon/180.0F*Math.PI));
							magY=(float)(magY * Math.cos(epsilon/180.0F*Math.PI) + magXy*Math.sin(epsilon/180.0F*Math.PI));
				    	}
				    	else
				    	{
				    		// Y-axis pointing down
				    		upsidedown=false;

				    		uTESLAvalueXtemp = uTESLAvalueX;
				    		uTESLAvalueYtemp = -uTESLAvalueZ;
				    		uTESLAvalueZtemp = uTESLAvalueY;

				    		gX = aXC2;
				    		gY = -aZC2;
				    		gZ = aYC2;

							mRoll = (float)(Math.atan2(-gX,gZ)*180.0/Math.PI);
							sqr = (float)Math.sqrt((gX*gX)+(gZ*gZ));
							mPitch = (float)(Math.atan(gY/sqr)*180.0/Math.PI);

							tiltZ=(float)(uTESLAvalueZtemp * Math.cos(-mRoll/180.0F*Math.PI) + uTESLAvalueXtemp*Math.sin(-mRoll/180.0F*Math.PI));
							tiltX=(float)(uTESLAvalueXtemp * Math.cos(-mRoll/180.0F*Math.PI) - uTESLAvalueZtemp*Math.sin(-mRoll/180.0F*Math.PI));
							magX=tiltX;
							magY=(float)(uTESLAvalueYtemp * Math.cos(-mPitch/180.0F*Math.PI) + tiltZ*Math.sin(-mPitch/180.0F*Math.PI));
							magZ=(float)(tiltZ * Math.cos(-mPitch/180.0F*Math.PI) - uTESLAvalueYtemp*Math.sin(-mPitch/180.0F*Math.PI));

							// rotate about Z by epsilon angle...
							float epsilon = calcAng(aXC2,aYC2)-90;
							float magXy=magX;
							magX=(float)(magX * Math.cos(epsilon/180.0F*Math.PI) - magY*Math.sin(epsilon/180.0F*Math.PI));
							magY=(float)(magY * Math.cos(epsilon/180.0F*Math.PI) + magXy*Math.sin(epsilon/180.0F*Math.PI));
				    	}
					}
					else
					{
						// X-axis flat
				    	if (aXC2>0)
						{
				    		// X-axis pointing up
				    		upsidedown=false;

				    		// Lying on one side: the axes are remapped as (-Y, -Z, X), so X takes
				    		// the role of Z.
				    		uTESLAvalueXtemp = -uTESLAvalueY;
				    		uTESLAvalueYtemp = -uTESLAvalueZ;
				    		uTESLAvalueZtemp = uTESLAvalueX;

				    		gX = -aYC2;
				    		gY = -aZC2;
				    		gZ = aXC2;

							mRoll = (float)(Math.atan2(-gX,gZ)*180.0/Math.PI);
							sqr = (float)Math.sqrt((gX*gX)+(gZ*gZ));
							mPitch = (float)(Math.atan(gY/sqr)*180.0/Math.PI);

							tiltZ=(float)(uTESLAvalueZtemp * Math.cos(-mRoll/180.0F*Math.PI) + uTESLAvalueXtemp*Math.sin(-mRoll/180.0F*Math.PI));
							tiltX=(float)(uTESLAvalueXtemp * Math.cos(-mRoll/180.0F*Math.PI) - uTESLAvalueZtemp*Math.sin(-mRoll/180.0F*Math.PI));
							magX=tiltX;
							magY=(float)(uTESLAvalueYtemp * Math.cos(-mPitch/180.0F*Math.PI) + tiltZ*Math.sin(-mPitch/180.0F*Math.PI));
							magZ=(float)(tiltZ * Math.cos(-mPitch/180.0F*Math.PI) - uTESLAvalueYtemp*Math.sin(-mPitch/180.0F*Math.PI));

							// rotate about Z by epsilon angle...
							float epsilon = calcAng(aXC2,aYC2)-90;
							float magXy=magX;
							magX=(float)(magX * Math.cos(epsilon/180.0F*Math.PI) - magY*Math.sin(epsilon/180.0F*Math.PI));
							magY=(float)(magY * Math.cos(epsilon/180.0F*Math.PI) + magXy*Math.sin(epsilon/180.0F*Math.PI));
				    	}
				    	else
				    	{
				    		// X-axis pointing down
				    		upsidedown=false;

							// Lying on the other side: the axes are remapped as (Y, -Z, -X).
							uTESLAvalueXtemp = uTESLAvalueY;
							uTESLAvalueYtemp = -uTESLAvalueZ;
				    		uTESLAvalueZtemp = -uTESLAvalueX;

				    		gX = aYC2;
				    		gY = -aZC2;
				    		gZ = -aXC2;

							mRoll = (float)(Math.atan2(-gX,gZ)*180.0/Math.PI);
							sqr = (float)Math.sqrt((gX*gX)+(gZ*gZ));
							mPitch = (float)(Math.atan(gY/sqr)*180.0/Math.PI);

							tiltZ=(float)(uTESLAvalueZtemp * Math.cos(-mRoll/180.0F*Math.PI) + uTESLAvalueXtemp*Math.sin(-mRoll/180.0F*Math.PI));
							tiltX=(float)(uTESLAvalueXtemp * Math.cos(-mRoll/180.0F*Math.PI) - uTESLAvalueZtemp*Math.sin(-mRoll/180.0F*Math.PI));
							magX=tiltX;
							magY=(float)(uTESLAvalueYtemp * Math.cos(-mPitch/180.0F*Math.PI) + tiltZ*Math.sin(-mPitch/180.0F*Math.PI));
							magZ=(float)(tiltZ * Math.cos(-mPitch/180.0F*Math.PI) - uTESLAvalueYtemp*Math.sin(-mPitch/180.0F*Math.PI));

							// rotate about Z by epsilon angle...
							float epsilon = calcAng(aXC2,aYC2)-90;
							float magXy=magX;
							magX=(float)(magX * Math.cos(epsilon/180.0F*Math.PI) - magY*Math.sin(epsilon/180.0F*Math.PI));
							magY=(float)(magY * Math.cos(epsilon/180.0F*Math.PI) + magXy*Math.sin(epsilon/180.0F*Math.PI));
				    	}
					}

			// From here on, the uTESLA fields hold the compensated field.
			uTESLAvalueX = magX;
			uTESLAvalueY = magY;
			uTESLAvalueZ = magZ;
		}

		// *************** Calculate Uncalibrated Magnetic Heading **************
		uTESLAvalueR = (float)Math.sqrt((uTESLAvalueX*uTESLAvalueX)+(uTESLAvalueY*uTESLAvalueY)+(uTESLAvalueZ*uTESLAvalueZ));

		// MagTheta is the field's angle from Z; with a zero magnitude the previous value is kept.
		if (uTESLAvalueR>0)
			MagTheta = (float)(Math.acos(uTESLAvalueZ/uTESLAvalueR)/Math.PI*180.0);

		// Magnetic Inclination
		Inclination = -(90-MagTheta);

		// heading angle in the right quadrant, handling +/- 90 degrees
		if (uTESLAvalueY>=0)
			{
			// Same quadrant rules as calcAng(X, Y): X = 0 gives 90 or 270, and X = -1 with Y = 1
			// gives 135, so MagPhi runs from 0 to 360.
			if (uTESLAvalueX>=0)
			{
				if (uTESLAvalueX==0)
					MagPhi = 90;
				else
					MagPhi = (float)(Math.atan(uTESLAvalueY/uTESLAvalueX)/Math.PI*180.0);
			}
			else
			{
	    		MagPhi = (float)(180.0-Math.atan((uTESLAvalueY)/-uTESLAvalueX)/Math.PI*180.0);
			}
			}
	    else
			{
			if (uTESLAvalueX>=0)
			{
				if (uTESLAvalueX==0)
					MagPhi = 270;
				else
					MagPhi = (float)(360.0-Math.atan(-uTESLAvalueY/uTESLAvalueX)/Math.PI*180.0);
			}
			else
			{
				MagPhi = (float)(180.0+Math.atan((uTESLAvalueY)/uTESLAvalueX)/Math.PI*180.0);
			}
			}
	}


  /**
   * Called by the render thread on every frame. Averages recent accelerometer samples with
   * time-based weights, applies the Beta and Gamma calibration and the Epsilon turn, and derives
   * Theta, Roll, Pitch and Phi. It also leaves aXC2, aYC2 and aZC2 for sensor_Calcs. anglecalcs
   * stays raised for the whole pass so onSensorChanged holds off.
   */
  public void calcAngle() {
    long t1 = 0;
    long t2 = 0;
    int i;
    float weight;
    long count;
    float historyCount;
    while (sensorread){
      try {
        Thread.sleep(1L);
      }
      catch (InterruptedException ex) {}
    }
    anglecalcs = true;
    if (readingCount > 0) {
      count = readingCount;
      historyCount = 0.0f;
      t2 = System.currentTimeMillis();
      // Starts at the newest sample, one behind the write index, wrapping from -1 to 99.
      i = ghistory_ptr-1;
      if (i < 0)
      {
        i = i+g_historylength;
      }
      t1 = timeArray[i];
      aX = 0.0f;
      aY = 0.0f;
      aZ = 0.0f;
      // If the newest sample is more than 1200 ms old, it is used alone.
      if ((t2-t1) > 1200)
      {
        aX = xArray[i];
        aY = yArray[i];
        aZ = zArray[i];
      }
      else
      {
        // Samples under 200 ms old weigh 5 times their age, rising to 1000 at 200 ms, so age 100
        // weighs 500. Both loops also stop after readingCount samples, so they never go back
        // further than the samples stored.
        while (((t2-t1) < 200) && (count > 0))
        {
          weight = 5*(t2-t1);
          aX += (xArray[i] *weight);
          aY += (yArray[i] *weight);
          aZ += (zArray[i] *weight);
          historyCount += weight;
          count -= 1;
          i -= 1;
          if (i < 0)
          {
            i+=g_historylength;
          }
          t1 = timeArray[i];
        }
        // Older samples weigh 1200 minus their age, falling from 1000 at 200 ms to 0 at 1200 ms;
        // age 700 weighs 500.
        while (((t2-t1) < 1200) && (count > 0))
        {
          weight = (1200 - (t2-t1));
          aX += (xArray[i] *weight);
          aY += (yArray[i] *weight);
          aZ += (zArray[i] *weight);
          historyCount += weight;
          count -= 1;
          i -= 1;
          if (i < 0)
          {
            i+=g_historylength;
          }
          t1 = timeArray[i];
        }
        aX = aX/historyCount;
        aY = aY/historyCount;
        aZ = aZ/historyCount;
      }
      aXC = aX;
      aYC = aY;
      aZC = aZ;
      // Zero Beta and Gamma skip the calibration; otherwise the vector is turned by Beta in the
      // X-Y plane and by Gamma in the X-Z plane.
      if (Beta == 0.0f && Gamma == 0.0f)
      {
        aX2 = (aX*Xmf);
        aY2 = (aY*Ymf);
        aZ2 = (aZ*Zmf);
      }
      else {
        aX2 = (float)(aX*Xmf*Math.cos((Beta/180.0f) *Math.PI) + aY*Ymf*Math.sin((Beta/180.0f) *Math.PI)) ;
        aZ2 = (float)(aZ*Zmf*Math.cos((Gamma/180.0f) *Math.PI) + aX2*Math.sin((Gamma/180.0f) *Math.PI));
        aX2 = (float)(aZ*Zmf*Math.cos(((Gamma + 90)/180.0f)*Math.PI) + aX2*Math.cos((Gamma/180.0f) *Math.PI));
        aY2 = (float)(aX*Xmf*Math.cos(((Beta + 90)/180.0f)*Math.PI) + aY*Ymf*Math.sin(((Beta + 90)/180.0f)*Math.PI));
        // Beyond 90 degrees of Gamma, X and Y are swapped.
        if (Gamma > 90.0f)
        {
           float ax = aX2;
           float ay = aY2;
           aX2 = ay;
           aY2 = ax;
        }
      }
      // Snapshot taken before the Epsilon turn; sensor_Calcs works in this frame.
      aXC2 = aX2;
      aYC2 = aY2;
      aZC2 = aZ2;

      float ax = aX2;
      // Turns the vector about Z by Epsilon degrees.
      aX2 = (float)(aX2*Math.cos((Epsilon/180.0f) *Math.PI) - aY2*Math.sin((Epsilon/180.0f) *Math.PI));
      aY2 = (float)(aY2*Math.cos((Epsilon/180.0f) *Math.PI) + ax*Math.sin((Epsilon/180.0f) *Math.PI));
      
      // Magnitude of the reading vector
      Rmag = (float) Math.sqrt(aX2*aX2 + aY2*aY2 + aZ2*aZ2);
      // Theta is the tilt from Z: 0 lying flat face up, 90 standing upright.
      if (Rmag > 0)
      {
        // Angle from the Z axis
        Theta = (float) ((Math.acos(aZ2/Rmag)/Math.PI)* 180.0) ; // Theta
      }

      // The X-Y plane is rotated 90 degrees before roll and pitch are taken.
      float aX3 = aY2;  // Rotate by 90 degrees about the Z axis
      float aY3 = -aX2;
      Roll = (float) ((Math.atan2(-aX3,aZ2)*180.0)/Math.PI); // degrees
      float p = (float) Math.sqrt(aX3*aX3+aZ2*aZ2);
      Pitch = (float) ((Math.atan( aY3/p )*180.0)/Math.PI); // degrees
      // calcAng gives Phi from 0 to 360; the checks below bring it into -180 to 180, so 270
      // becomes -90.
      Phi = calcAng(aY2,aX2);
      if (Roll < -180.0f)
      {
        Roll += 360.0f;
      }
      if (Roll > 180.0f)
      {
        Roll -= 360.0f;
      }
      if (Pitch < -180.0f)
      {
        Pitch += 360.0f;
      }
      if (Pitch > 180.0f)
      {
        Pitch -= 360.0f;
      }
      if (Phi < -180.0f)
      {
        Phi += 360.0f;
      }
      if (Phi > 180.0f)
      {
        Phi -= 360.0f;
      }
    }
     anglecalcs = false;
  }


  /**
   * Returns the angle of the vector (X, Y) in degrees, measured from +X toward +Y, from 0 to 360.
   * It uses atan per quadrant, so X = 0 never divides. (1,1) gives 45, (-1,1) 135, (-1,-1) 225,
   * (1,-1) 315, (0,-2) 270 and (0,0) 90.
   */
  public float calcAng(float X, float Y) { // 0-360 degrees, directional angle
    float Phi = 0;
    if (Y >= 0.0f) {
      // Y>=0
      if (X >= 0.0f) {
        if (X == 0.0f) {
          Phi = 90.0f;
        }
        else {
          Phi = (float) ((Math.atan(Y/X)/Math.PI) * 180.0);
        }
      }
      else {
        Phi = (float) (180.0 - (Math.atan(Y/-X)/Math.PI) * 180.0);
      }
    }
    else {
      // Y<0
      if (X >= 0.0f) {
        if (X == 0.0f) {
          Phi = 270.0f;
        }
        else {
          Phi = (float) (360.0 - (Math.atan(-Y/X)/Math.PI) * 180.0);
        }
      }
      else {
        Phi = (float) ((Math.atan(Y/X)/Math.PI) * 180.0 + 180.0);
      }
    }
    return Phi;
  }


	/**
	 * Creates every Paint once on the load thread. Text sizes read layout fields, so init_graphics
	 * must run first. The highlight paints carry ColorMatrix hue rotations instead of colours, so
	 * a bitmap drawn through one keeps its shape and shifts its tints.
	 */
	private void init_paints()
	{
		// Setup paints
		p_clear = new Paint(); p_clear.setColor(Color.argb(255,0,25,50)); 
		p_cancel = new Paint(); p_cancel.setColor(Color.argb(255,0,50,75));
		p_clear_h = new Paint(); p_clear_h.setColor(Color.argb(255,25,80,120)); 
		p_cancel_h = new Paint(); p_cancel_h.setColor(Color.argb(255,25,80,120));	
		
		p_fadeintocal = new Paint(); p_fadeintocal.setColor(Color.argb(255,0,0,0)); 
		p_ProgressRing = new Paint(); p_ProgressRing.setColor(Color.argb(255,0,150,255)); p_ProgressRing.setStrokeWidth(5);
		p_dividingline = new Paint(); p_dividingline.setColor(Color.argb(255,245,135,20)); p_dividingline.setStrokeWidth(2); p_dividingline.setStyle(Style.STROKE);
		
		p_CrossHair = new Paint(); p_CrossHair.setColor(Color.argb(205,225,225, 20));p_CrossHair.setStrokeWidth(1);
		p_CrossHair_hl = new Paint(); p_CrossHair_hl.setColor(Color.argb(155,205,205, 20));p_CrossHair_hl.setStrokeWidth(3);

		// Location text
		p_LocationText3 = new Paint(); 	
		p_LocationText3.setColor(Color.argb(255, 230,200,120));
		p_LocationText3.setTextSize((int)LocationTextSize2); p_LocationText3.setStyle(Style.FILL_AND_STROKE);
		p_GPS_Text1 = new Paint(); p_GPS_Text1.setColor(Color.argb(255, 180,180,180)); p_GPS_Text1.setTextSize((int)GPSText_Size);p_GPS_Text1.setTextScaleX((float) 0.85); p_GPS_Text1.setTypeface(Typeface.MONOSPACE);p_GPS_Text1.setStyle(Style.FILL_AND_STROKE);
		p_GPS_Text2 = new Paint(); p_GPS_Text2.setColor(Color.argb(255, 220,220,220)); p_GPS_Text2.setTextSize((int)GPSText_Size);p_GPS_Text2.setTextScaleX((float) 0.85); p_GPS_Text2.setTypeface(Typeface.MONOSPACE);p_GPS_Text2.setStyle(Style.FILL_AND_STROKE);
		
		p_GPS_agoText = new Paint(); p_GPS_agoText.setColor(Color.argb(255, 120,120,120)); p_GPS_agoText.setTextSize((int)GPSText_Size);p_GPS_agoText.setStyle(Style.FILL_AND_STROKE);
		p_GPS_agoText2 = new Paint(); p_GPS_agoText2.setColor(Color.argb(255, 150,150,150)); p_GPS_agoText2.setTextSize((int)GPSText_Size);p_GPS_agoText2.setStyle(Style.FILL_AND_STROKE);
	
		
		p_TargetGPS_Text1 = new Paint(); p_TargetGPS_Text1.setColor(Color.argb(255, 180,180,180)); p_TargetGPS_Text1.setTextSize((int)TargetGPSText_Size);p_TargetGPS_Text1.setTextScaleX((float) 0.85); p_TargetGPS_Text1.setTypeface(Typeface.MONOSPACE);p_TargetGPS_Text1.setStyle(Style.FILL_AND_STROKE);
		p_TargetGPS_Text2 = new Paint(); p_TargetGPS_Text2.setColor(Color.argb(255, 220,220,220)); p_TargetGPS_Text2.setTextSize((int)TargetGPSText_Size);p_TargetGPS_Text2.setTextScaleX((float) 0.85); p_TargetGPS_Text2.setTypeface(Typeface.MONOSPACE);p_TargetGPS_Text2.setStyle(Style.FILL_AND_STROKE);
		p_TargetGPS_No = new Paint(); p_TargetGPS_No.setColor(Color.argb(255, 120,120,120)); p_TargetGPS_No.setTextSize((int)TargetGPSText_Size);p_TargetGPS_No.setTextScaleX((float) 0.85); p_TargetGPS_No.setTypeface(Typeface.MONOSPACE);p_TargetGPS_No.setStyle(Style.FILL_AND_STROKE);
		
		p_TargetGPS_Name = new Paint(); p_TargetGPS_Name.setColor(Color.argb(255, 220,220,100)); p_TargetGPS_Name.setTextSize((int)TargetGPSText_Size);p_TargetGPS_Name.setTextScaleX((float) 0.85); p_TargetGPS_Name.setTypeface(Typeface.MONOSPACE);p_TargetGPS_Name.setStyle(Style.FILL_AND_STROKE);	
		
		p_DistanceText = new Paint(); p_DistanceText.setColor(Color.argb(255, 236,172,0)); p_DistanceText.setTextSize((int)DistanceText_Size); p_DistanceText.setTextScaleX((float) 0.85);p_DistanceText.setTypeface(Typeface.MONOSPACE);p_DistanceText.setStyle(Style.FILL_AND_STROKE);
		p_DistanceErrorText = new Paint(); p_DistanceErrorText.setColor(Color.argb(255,198, 177, 119)); p_DistanceErrorText.setTextSize((int)DistanceErrorText_Size); p_DistanceErrorText.setTextScaleX((float) 0.85);p_DistanceErrorText.setTypeface(Typeface.MONOSPACE);p_DistanceErrorText.setStyle(Style.FILL_AND_STROKE);
		
		p_DistanceText1 = new Paint(); p_DistanceText1.setColor(Color.argb(255, 17, 172,200)); p_DistanceText1.setTextSize((int)DistanceText_Size); p_DistanceText1.setTextScaleX((float) 0.85);p_DistanceText1.setTypeface(Typeface.MONOSPACE);p_DistanceText1.setStyle(Style.FILL_AND_STROKE);
		p_DistanceErrorText1 = new Paint(); p_DistanceErrorText1.setColor(Color.argb(255,27, 152, 174)); p_DistanceErrorText1.setTextSize((int)DistanceErrorText_Size); p_DistanceErrorText1.setTextScaleX((float) 0.85);p_DistanceErrorText1.setTypeface(Typeface.MONOSPACE);p_DistanceErrorText1.setStyle(Style.FILL_AND_STROKE);
		
		p_DistanceText2 = new Paint(); p_DistanceText2.setColor(Color.argb(255, 19,189, 31)); p_DistanceText2.setTextSize((int)DistanceText_Size); p_DistanceText2.setTextScaleX((float) 0.85);p_DistanceText2.setTypeface(Typeface.MONOSPACE);p_DistanceText2.setStyle(Style.FILL_AND_STROKE);
		p_DistanceErrorText2 = new Paint(); p_DistanceErrorText2.setColor(Color.argb(255,33, 166, 42)); p_DistanceErrorText2.setTextSize((int)DistanceErrorText_Size); p_DistanceErrorText2.setTextScaleX((float) 0.85);p_DistanceErrorText2.setTypeface(Typeface.MONOSPACE);p_DistanceErrorText2.setStyle(Style.FILL_AND_STROKE);
		
		p_background = new Paint(); 	
		p_background.setColor(Color.rgb(0,0, 0));p_background.setStyle(Style.FILL_AND_STROKE);
		
		p_SLIcon_Background = new Paint(); 	p_SLIcon_Background.setColor(Color.rgb(10,20,30));p_SLIcon_Background.setStyle(Style.FILL_AND_STROKE);
		p_SLIcon_hl=new Paint();	p_SLIcon_hl.setColor(Color.rgb(30,70, 70));p_SLIcon_hl.setStyle(Style.FILL_AND_STROKE);
		p_SLIcon_hl2=new Paint();	p_SLIcon_hl2.setStrokeWidth(3);p_SLIcon_hl2.setColor(Color.rgb(50,110, 110));p_SLIcon_hl2.setStyle(Style.STROKE);
		p_Info_hl=new Paint();
		// Highlight paints: colour filters that rotate the hue of the drawn image
		ColorMatrix cm = new ColorMatrix();
		
		cm.reset();
		// setRotate(1, 90) turns colours 90 degrees about the green axis; the same matrix is reset
		// and reused for each filter.
		cm.setRotate(1, 90f);
        ColorMatrixColorFilter fliterblue = new ColorMatrixColorFilter(cm);
        p_Info_hl.setColorFilter(fliterblue);
		p_Info_hl.setAlpha(100);	
	
		p_PrevNext_hl=new Paint();	
		p_PrevNext_hl.setColorFilter(fliterblue);
		
		cm.reset();
		cm.setRotate(2, 90f);
        ColorMatrixColorFilter fliterPink = new ColorMatrixColorFilter(cm);
        
        p_editwaypoint_hl=new Paint();	p_editwaypoint_hl.setColorFilter(fliterPink);
		p_editwaypoint_hl.setAlpha(100);	
	
		cm.reset();
        cm.setRotate(0, 90f);
        ColorMatrixColorFilter filterorange = new ColorMatrixColorFilter(cm);
        p_SLButtons_hl=new Paint();	
		p_SLButtons_hl.setColorFilter(filterorange);
		
		// Arrow highlight paints
        p_arrow_hl1 = new Paint(); p_arrow_hl1.setColorFilter(fliterblue);
        
        cm.reset();
        cm.setRotate(1, -90f);
        ColorMatrixColorFilter fliter2green = new ColorMatrixColorFilter(cm);
        p_arrow_hl2 = new Paint(); p_arrow_hl2.setColorFilter(fliter2green);
        
		// Menu text paints for normal, disabled and highlighted rows; the arrows are three
		// quarters of the text size.
		p_OL_Text = new Paint(); 		p_OL_Text.setColor(Color.argb(255,222,222,222)); 	p_OL_Text.setTextSize(OL_Options_TextSze);   p_OL_Text.setStyle(Style.FILL_AND_STROKE);
		p_OL_Text_dis = new Paint(); 	p_OL_Text_dis.setColor(Color.argb(105, 150, 150,150)); p_OL_Text_dis.setTextSize(OL_Options_TextSze);   p_OL_Text_dis.setStyle(Style.FILL_AND_STROKE);
		p_OL_Text_hl = new Paint(); 	p_OL_Text_hl.setColor(Color.argb(255,55,250,210)); 	p_OL_Text_hl.setTextSize(OL_Options_TextSze); p_OL_Text_hl.setStyle(Style.FILL_AND_STROKE);
	    p_OL_Background = new Paint(); 	p_OL_Background.setColor(Color.argb(235,100, 192 ,155)); 				p_OL_Background.setStyle(Style.FILL_AND_STROKE);
	    p_OL_Text_Arrow = new Paint();  	p_OL_Text_Arrow.setColor(Color.argb(255,222,222,222)); 		p_OL_Text_Arrow.setTextSize(OL_Options_TextSze*0.75f);    p_OL_Text_Arrow.setStyle(Style.STROKE);
	    p_OL_Text_Arrow_hl = new Paint(); 	p_OL_Text_Arrow_hl.setColor(Color.argb(255,55,250,210)); 		p_OL_Text_Arrow_hl.setTextSize(OL_Options_TextSze*0.75f); p_OL_Text_Arrow_hl.setStyle(Style.STROKE);
	    
	    // OL line
	    p_OLLine= new Paint(); p_OLLine.setColor(Color.argb(200,150,90,110)); p_OLLine.setStrokeWidth(1); p_OLLine.setStyle(Style.STROKE);
	    
	    // OL2 Section 
	    p_OL2_Text = new Paint();  p_OL2_Text.setColor(Color.argb(255,222,222,222));	p_OL2_Text.setTextSize(OL_Options_TextSze);   p_OL2_Text.setStyle(Style.FILL_AND_STROKE);
		p_OL2_Text_dis = new Paint();   p_OL2_Text_dis.setColor(Color.argb(55,120, 210,  175)); 	p_OL2_Text_dis.setTextSize(OL_Options_TextSze);   p_OL2_Text_dis.setStyle(Style.FILL_AND_STROKE);
		p_OL2_Text_hl = new Paint();   	p_OL2_Text_hl.setColor(Color.argb(255,255,155,215)); 		p_OL2_Text_hl.setTextSize(OL_Options_TextSze); p_OL2_Text_hl.setStyle(Style.FILL_AND_STROKE);
	    p_OL2_Background = new Paint();p_OL2_Background.setColor(Color.argb(235,190, 100 ,155)); p_OL2_Background.setStyle(Style.FILL_AND_STROKE);
	    p_OL2_Text_Arrow = new Paint();p_OL2_Text_Arrow.setColor(Color.argb(255,222,222,222));		p_OL2_Text_Arrow.setTextSize(OL_Options_TextSze*0.75f); p_OL2_Text_Arrow.setStyle(Style.STROKE);
	    p_OL2_Text_Arrow_hl = new Paint();p_OL2_Text_Arrow_hl.setColor(Color.argb(255,255,155,215)); 	p_OL2_Text_Arrow_hl.setTextSize(OL_Options_TextSze*0.75f); p_OL2_Text_Arrow_hl.setStyle(Style.STROKE);
	    
	    p_OL2Line= new Paint(); p_OL2Line.setColor(Color.argb(200,150,90,110)); p_OL2Line.setStrokeWidth(1); p_OL2Line.setStyle(Style.STROKE);
	    
	    // Select Location paints
	    p_SL_LocationText = new Paint(); 	
	    p_SL_LocationText.setColor(Color.argb(255, 220,220,220)); p_SL_LocationText.setTextSize((int)SL_LocationTextSize); 
	    p_SL_LocationText.setStyle(Style.FILL_AND_STROKE);
	    p_SL_NameText = new Paint(); 	
	    p_SL_NameText.setColor(Color.argb(255, 220,220,100)); p_SL_NameText.setTextSize((int)SL_LocationTextSize); 
	    p_SL_NameText.setStyle(Style.FILL_AND_STROKE);
	    p_SL_TitleText = new Paint(); 	
	    p_SL_TitleText.setColor(Color.argb(255, 243,207,88)); p_SL_TitleText.setTextSize((int)SL_TitleTextSize); 
	    p_SL_TitleText.setStyle(Style.FILL_AND_STROKE);
	    
	    p_SL_TitleText2 = new Paint(); 	
	    p_SL_TitleText2.setColor(Color.argb(255,110, 110, 110)); p_SL_TitleText2.setTextSize((int)SL_TitleTextSize); 
	    p_SL_TitleText2.setStyle(Style.FILL_AND_STROKE);
	}

      
	/**
	 * Decodes each drawable and scales it, with filtering, to its layout size. Larger images add
	 * more than one step to loadingprogress, 32 steps here in total, so the loading ring advances
	 * roughly with the work done.
	 */
	private void generateBitmaps(){
    // Larger images add more steps to the loading progress
    Bitmap bb = BitmapFactory.decodeResource(getResources(), R.drawable.background);
    bm_background = Bitmap.createScaledBitmap(bb, (int)LEVEL_Width, (int)LEVEL_Height, true); loadingprogress++;loadingprogress++;loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.compassring);
    bm_compass_ring = Bitmap.createScaledBitmap(bb, (int)CompassRingSize, (int)CompassRingSize, true); loadingprogress++;loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.compassringr);
    bm_compass_ring_r = Bitmap.createScaledBitmap(bb, (int)CompassRingSize, (int)CompassRingSize, true); loadingprogress++;loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.compassringcover);
    bm_compass_ring_cover = Bitmap.createScaledBitmap(bb, (int)CompassRingSize, (int)CompassRingSize, true); loadingprogress++;loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
    bm_arrow = Bitmap.createScaledBitmap(bb, (int)ArrowSize, (int)ArrowSize, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.settings);
    bm_settings = Bitmap.createScaledBitmap(bb, (int)Button_Settings_Width, (int)Button_Settings_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.prev);
    bm_prev = Bitmap.createScaledBitmap(bb, (int)Button_Prev_Width, (int)Button_Prev_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.next);
    bm_next = Bitmap.createScaledBitmap(bb, (int)Button_Next_Width, (int)Button_Next_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.editwaypoint);
    bm_editwaypoint = Bitmap.createScaledBitmap(bb, (int)Button_EditWaypoint_Width, (int)Button_EditWaypoint_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti1);
    bm_ti1 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti2);
    bm_ti2 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti3);
    bm_ti3 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti4);
    bm_ti4 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti5);
    bm_ti5 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti6);
    bm_ti6 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti7);
    bm_ti7 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti8);
    bm_ti8 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti9);
    bm_ti9 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti10);
    bm_ti10 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.ti11);
    bm_ti11 = Bitmap.createScaledBitmap(bb, (int)Icon_Width, (int)Icon_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.info1);
    bm_info = Bitmap.createScaledBitmap(bb, (int)Button_Info_Width, (int)Button_Info_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.worldmap);
    bm_worldmap = Bitmap.createScaledBitmap(bb, (int)SL_WorldMap_Width, (int)SL_WorldMap_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.sl_set);
    bm_set = Bitmap.createScaledBitmap(bb, (int)SLButton_Set_Width, (int)SLButton_Set_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.sl_from_gps);
    bm_from_gps = Bitmap.createScaledBitmap(bb, (int)SLButton_From_GPS_Width, (int)SLButton_From_GPS_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.sl_from_network);
    bm_from_network = Bitmap.createScaledBitmap(bb, (int)SLButton_From_Network_Width, (int)SLButton_From_Network_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.sl_done);
    bm_done = Bitmap.createScaledBitmap(bb, (int)SLButton_Done_Width, (int)SLButton_Done_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.sl_cancel);
    bm_cancel = Bitmap.createScaledBitmap(bb, (int)SLButton_Cancel_Width, (int)SLButton_Cancel_Height, true); loadingprogress++;
	}


    
    
    /**
     * Computes all screen geometry from the display size. The 1080 by 1920 design area is fitted
     * at full height with side bars when the display is wider than 9:16, and otherwise at full
     * width with bars top and bottom. A 1200 by 1920 display gives width 1080 and left 60; a 1080
     * by 2160 display gives height 1920 and top 120.
     */
    private void init_graphics(){
		
		
		
		if(DISPLAY_Height/1920f<DISPLAY_Width/1080f)
		{
			LEVEL_Top=0;
			LEVEL_Height=DISPLAY_Height;
			LEVEL_Width=(DISPLAY_Height/1920f)*1080;
			LEVEL_Left=(DISPLAY_Width-LEVEL_Width)*0.5f;
		}
		else
		{
			LEVEL_Left=0;
			LEVEL_Width=DISPLAY_Width;
			LEVEL_Height=(DISPLAY_Width/1080f)*1920;
			LEVEL_Top =(DISPLAY_Height-LEVEL_Height)*0.5f;
		}
		CenterX = LEVEL_Left+LEVEL_Width*0.5f;
		CenterY = LEVEL_Top+LEVEL_Height*0.5f;
		
		//Compass Ring
		CompassRinghalfSize=(int)(LEVEL_Width)*0.5f;
		// The ring diameter is the whole level width, truncated to whole pixels before halving.
		CompassRingSize=CompassRinghalfSize+CompassRinghalfSize;
		//Top left corner of square to cover compass ring 
		CompassRingCover_X=CenterX-CompassRinghalfSize;
		CompassRingCover_Y=CenterY-CompassRinghalfSize;
		
		//Arrows
		ArrowhalfSize=(int)(LEVEL_Width)/1080f*310;
		ArrowSize=ArrowhalfSize+ArrowhalfSize;
		
		//GPS
	    GPSText_Loc_X = LEVEL_Left+(int)(230*LEVEL_Width/1080);
	    // Bottom readouts: the current longitude on the lower line, the latitude above it, and the
	    // age text at the right.
	    GPSText_Loc_Y = LEVEL_Top+(int)(1745*LEVEL_Height/1920);   
	    GPSText_Loc_Y2 =LEVEL_Top+(int)(1805*LEVEL_Height/1920);
	    GPSText_Loc_Y3 =LEVEL_Top+(int)(1790*LEVEL_Height/1920);
	    GPSText_Loc_Y4 =LEVEL_Top+(int)(1770*LEVEL_Height/1920);
	    GPSText_Loc_X2 =LEVEL_Left+(int)(840*LEVEL_Width/1080);
	    
		GPSText_Size = (int)(LEVEL_Height*50/1920);
		
		TargetGPSText_X =LEVEL_Left+(int)(380*LEVEL_Width/1080);
		TargetGPSText_Lat_Y =LEVEL_Top+(int)(340*LEVEL_Height/1920);
		TargetGPSText_Lon_Y =LEVEL_Top+(int)(405*LEVEL_Height/1920);
		TargetGPSText_Y = LEVEL_Top+(int)(280*LEVEL_Height/1920);
		TargetGPSText_X_No =LEVEL_Left+(int)(260*LEVEL_Width/1080);
		TargetGPSText_Size = (int)(LEVEL_Height*50/1920);
		
		TargetIcon_X =LEVEL_Left+(int)(260*LEVEL_Width/1080);
		TargetIcon_Y =LEVEL_Top+(int)(300*LEVEL_Height/1920);
		Icon_Width=(int)(LEVEL_Width*100/1080);
		Icon_Height =Icon_Width;
		
		TargetGPSText_OverflowX = LEVEL_Left+(int)(920*LEVEL_Width/1080);
		TargetGPSText_OverflowY = LEVEL_Top+(int)(230*LEVEL_Height/1920);
		TargetGPSText_OverflowHeight = (int)(LEVEL_Height*80/1920);
		
		//Distance
        DistanceText_X =LEVEL_Left+(int)(540*LEVEL_Width/1080);
        DistanceText_Y=LEVEL_Top+(int)(1610*LEVEL_Height/1920); 
        DistanceText_Yb=LEVEL_Top+(int)(1635*LEVEL_Height/1920);  
        DistanceText_Size= (int)(LEVEL_Height*130/1920);       
        DistanceErrorText_X=LEVEL_Left+(int)(540*LEVEL_Width/1080);
        DistanceErrorText_Y =LEVEL_Top+(int)(1665*LEVEL_Height/1920);  
        DistanceErrorText_Size=(int)(LEVEL_Height*50/1920);
        LocationTextSize2 = (int)(LEVEL_Width*0.057f);
        
        
        //No Magnetic Field
        NMF_X=LEVEL_Left+(int)(540*LEVEL_Width/1080);
        NMF_Y =LEVEL_Top+(int)(935*LEVEL_Height/1920); 
        NMF_Y2 =LEVEL_Top+(int)(1025*LEVEL_Height/1920); 
        
        //Buttons on Main Interface
        Button_Settings_Width = (int)(LEVEL_Width*132/1080);
        // Main buttons: settings at top left, edit waypoint at top right, info below settings, and
        // prev and next on either side of the waypoint name.
        Button_Settings_Height = Button_Settings_Width;
        Button_Settings_Left=LEVEL_Left;
        Button_Settings_Top=LEVEL_Top;
               
        Button_EditWaypoint_Width = (int)(LEVEL_Width*132/1080);
        Button_EditWaypoint_Height = Button_EditWaypoint_Width;
        Button_EditWaypoint_Left=LEVEL_Left+LEVEL_Width-Button_EditWaypoint_Width;
        Button_EditWaypoint_Top=LEVEL_Top;
   
        Button_Prev_Width = (int)(LEVEL_Width*140/1080);
        Button_Prev_Height = (int)(LEVEL_Height*104/1920);
        Button_Prev_Left=LEVEL_Left+(int)(LEVEL_Width*200/1080);
        Button_Prev_Top=LEVEL_Top+(int)(LEVEL_Height*120/1920);
        
        Button_Next_Width = (int)(LEVEL_Width*140/1080);
        Button_Next_Height = (int)(LEVEL_Height*104/1920);
        Button_Next_Left=LEVEL_Left+(int)(LEVEL_Width*740/1080);
        Button_Next_Top=LEVEL_Top+(int)(LEVEL_Height*120/1920);
        
        Button_Info_Width = (int)(LEVEL_Width*132/1080);
        Button_Info_Height = (int)(LEVEL_Width*132/1080);
        Button_Info_Left=LEVEL_Left;
        Button_Info_Top=LEVEL_Top+(int)(LEVEL_Height*540/1920);

        
        //Options OVERLAY
        OL_Options_PixelsPerRow=(int)(LEVEL_Height*90/1600);
        // Rows use 90/1600 of the level height; at 1920 that is 108 px rows with 54 px text.
        OL_Options_TextSze=OL_Options_PixelsPerRow*0.5f;
        OL_Options_Width=OL_Options_PixelsPerRow*3.9f;
        OL_Options_Left=LEVEL_Left+OL_Options_PixelsPerRow*0.2f;
        OL_Options_TextStartX=OL_Options_TextSze;
        // Bottom of the root list: 210 design pixels plus four rows below the top of the level.
        OL_Options_Top=LEVEL_Top+(int)(LEVEL_Height*210/1920)+4*OL_Options_PixelsPerRow;
          
        OL_Sound_Left=OL_Options_Left+OL_Options_Width+0.15f*OL_Options_PixelsPerRow;
        // Sound's sub-list starts at the first root row, Units at the second, and so on.
        OL_Sound_Top=OL_Options_Top-4*OL_Options_PixelsPerRow;
        OL_Sound_Width=OL_Options_PixelsPerRow*2.4f;
        OL_Sound_PixelsPerRow=OL_Options_PixelsPerRow;
        OL_Sound_TextStartX=OL_Sound_Left+OL_Options_TextSze;
 
        OL_Units_Left=OL_Options_Left+OL_Options_Width+0.15f*OL_Options_PixelsPerRow;
        OL_Units_Top=OL_Options_Top-3*OL_Options_PixelsPerRow;
        OL_Units_Width=OL_Options_PixelsPerRow*4f;
        OL_Units_PixelsPerRow=OL_Options_PixelsPerRow;
        OL_Units_TextStartX=OL_Units_Left+OL_Options_TextSze;
 
        OL_Location_Left=OL_Options_Left+OL_Options_Width+0.15f*OL_Options_PixelsPerRow;
        OL_Location_Top=OL_Options_Top-2*OL_Options_PixelsPerRow;
        OL_Location_Width=OL_Options_PixelsPerRow*4f;
        OL_Location_PixelsPerRow=OL_Options_PixelsPerRow;
        OL_Location_TextStartX=OL_Location_Left+OL_Options_TextSze;
         
        OL_Coordinates_Left=OL_Options_Left+OL_Options_Width+0.15f*OL_Options_PixelsPerRow;
        OL_Coordinates_Top=OL_Options_Top-1*OL_Options_PixelsPerRow;
        OL_Coordinates_Width=OL_Options_PixelsPerRow*4.6f;
        OL_Coordinates_PixelsPerRow=OL_Options_PixelsPerRow;
        OL_Coordinates_TextStartX=OL_Coordinates_Left+OL_Options_TextSze;
        
        //Options 2 OVERLAY
        OL2_Options_PixelsPerRow=(int)(LEVEL_Height*90/1600);
        OL2_Options_TextSze=OL2_Options_PixelsPerRow*0.5f;
        OL2_Options_Width=OL2_Options_PixelsPerRow*4.4f;
        // The waypoint overlay sits at the right edge, with a margin of a fifth of a row.
        OL2_Options_Left=LEVEL_Left+LEVEL_Width-OL2_Options_Width-OL2_Options_PixelsPerRow*0.2f;
        OL2_Options_TextStartX=OL2_Options_TextSze*1.4f;
        OL2_Options_Top=LEVEL_Top+(int)(LEVEL_Height*210/1920)+5*OL2_Options_PixelsPerRow;
        

        // The Export and Delete sub-lists line up with root rows 3 and 4.
        OL2_Export_Top=OL2_Options_Top-2*OL2_Options_PixelsPerRow;
        OL2_Export_Width=OL2_Options_PixelsPerRow*4.4f;
        OL2_Export_PixelsPerRow=OL2_Options_PixelsPerRow;
        OL2_Export_Left=OL2_Options_Left-OL2_Export_Width-0.15f*OL2_Options_PixelsPerRow;
        OL2_Export_TextStartX=OL2_Export_Left+OL2_Options_TextSze;
 
        OL2_Delete_Top=OL2_Options_Top-1*OL2_Options_PixelsPerRow;
        OL2_Delete_Width=OL2_Options_PixelsPerRow*4.4f;
        OL2_Delete_PixelsPerRow=OL2_Options_PixelsPerRow;
        OL2_Delete_Left=OL2_Options_Left-OL2_Delete_Width-0.15f*OL2_Options_PixelsPerRow;
        OL2_Delete_TextStartX=OL2_Delete_Left+OL2_Options_TextSze;
        
        //Select Location
        SL_WorldMap_Width = (int)(LEVEL_Width*960/1080);
        SL_WorldMap_Height = (int)(LEVEL_Height*480/1920);
        SL_WorldMap_Left=LEVEL_Left+(int)(LEVEL_Width*60/1080);
        SL_WorldMap_Top=LEVEL_Top+(int)(LEVEL_Height*1185/1920);
        
        SL_IconGrid_Width = (int)(LEVEL_Width*900/1080);
        SL_IconGrid_Height = (int)(LEVEL_Height*300/1920);
        SL_IconGrid_Left=LEVEL_Left+(int)(LEVEL_Width*90/1080);
        SL_IconGrid_Top=LEVEL_Top+(int)(LEVEL_Height*340/1920);
        // Icon cell spacing of 150 design pixels; the touch mapping divides by it.
        SL_IconGrid_Delta=150*LEVEL_Height/1920;
        SL_IconGridStartX=SL_IconGrid_Left+25*LEVEL_Width/1080;
        SL_IconGridStartY=SL_IconGrid_Top+25*LEVEL_Height/1920;
        
        SL_LocationTextSize=(int)(LEVEL_Width*0.060f);
        SL_TitleTextSize=(int)(LEVEL_Width*0.075f);
        SL_Latitude_TextX=LEVEL_Left+(int)(LEVEL_Width*230/1080);
        SL_Longitude_TextX=SL_Elevation_TextX=SL_Latitude_TextX;
        SL_Latitude_TextY=LEVEL_Top+(int)(LEVEL_Height*750/1920);
        SL_Longitude_TextY=LEVEL_Top+(int)(LEVEL_Height*910/1920);
        
        SL_Name_TextY=LEVEL_Top+(int)(LEVEL_Height*270/1920);
        SL_Title_TextY=LEVEL_Top+(int)(LEVEL_Height*120/1920);
        
        
        SLButton_Set_Width=(int)(LEVEL_Width*220/1080);
        SLButton_Set_Height=(int)(LEVEL_Height*150/1920);
        SLButton_Set_Left=LEVEL_Left;
        SLButton_Set_Top=LEVEL_Top+(int)(LEVEL_Height*655/1920);
        SLButton_Set_Top2=LEVEL_Top+(int)(LEVEL_Height*815/1920);
        SLButton_Set_Top3=LEVEL_Top+(int)(LEVEL_Height*175/1920);
                
        SLButton_From_GPS_Top=LEVEL_Top+(int)(LEVEL_Height*1010/1920);
        SLButton_From_GPS_Left=LEVEL_Left+(int)(LEVEL_Width*50/1080);
        SLButton_From_GPS_Width=(int)(LEVEL_Width*450/960);
        SLButton_From_GPS_Height=(int)(LEVEL_Height*110/1920);
        
        SLButton_From_Network_Left=LEVEL_Left+(int)(LEVEL_Width*580/1080);
        SLButton_From_Network_Top=SLButton_From_GPS_Top;
        SLButton_From_Network_Width=SLButton_From_GPS_Width;
        SLButton_From_Network_Height=SLButton_From_GPS_Height;
        
        SLButton_Done_Top=LEVEL_Top+(int)(LEVEL_Height*1735/1920);
        SLButton_Done_Left=LEVEL_Left+(int)(LEVEL_Width*150/1080);
        SLButton_Done_Width=(int)(LEVEL_Width*290/1080);
        SLButton_Done_Height=(int)(LEVEL_Height*120/1920);
        

        SLButton_Cancel_Left=LEVEL_Left+(int)(LEVEL_Width*640/1080);
        SLButton_Cancel_Width=SLButton_Done_Width;
        SLButton_Cancel_Height=SLButton_Done_Height;
        SLButton_Cancel_Top=SLButton_Done_Top;
        
      
        // Places the crosshair now that the map rectangle exists.
        updateCrossHair();
 		              
    }


/**
 * SurfaceView with its own render thread: resume starts a new thread running run, and pause stops
 * the loop and joins the thread. Every frame is drawn into canvas from the outer activity's
 * fields.
 */
public class GraphicsSurface extends SurfaceView implements Runnable {
 

		Thread ourThread = null;
    boolean isRunning = false;
    SurfaceHolder ourHolder;
    
    
    
    public GraphicsSurface(Context context) {
        super(context);
        ourHolder = getHolder();
    }
 
    /**
     * Clears the loop flag and waits for the current frame to finish.
     */
    public void pause() {
        isRunning = false;
        while(true) {
            try {
                ourThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            break;
        }
    }
 
    public void resume() {
        isRunning = true;
        ourThread = new Thread(this);
        ourThread.start();
    }



		/**
		 * Draws icon number i at x, y. Numbers 6 and 10 draw the ti10 and ti6 bitmaps, and numbers
		 * outside 1 to 11, such as 0 for an empty slot, draw nothing.
		 */
		private void draw_icon(int i, float x, float y) {
			if (i == 1) canvas.drawBitmap(bm_ti1, x, y, null);
			if (i == 2) canvas.drawBitmap(bm_ti2, x, y, null);
			if (i == 3) canvas.drawBitmap(bm_ti3, x, y, null);
			if (i == 4) canvas.drawBitmap(bm_ti4, x, y, null);
			if (i == 5) canvas.drawBitmap(bm_ti5, x, y, null);
			if (i == 6) canvas.drawBitmap(bm_ti10, x, y, null);
			if (i == 7) canvas.drawBitmap(bm_ti7, x, y, null);
			if (i == 8) canvas.drawBitmap(bm_ti8, x, y, null);
			if (i == 9) canvas.drawBitmap(bm_ti9, x, y, null);
			if (i == 10) canvas.drawBitmap(bm_ti6, x, y, null);
			if (i == 11) canvas.drawBitmap(bm_ti11, x, y, null);
		}


		/**
		 * Frame loop. While the surface is valid, it times the frame, runs calcAngle and draws
		 * either the loading ring, the edit screen, or the main compass screen with its overlays,
		 * then posts the canvas.
		 */
		public void run() {
			float vtoffset,voffset, i, alp;
			int alph, alpha, dtime2;
			long dtime;
			String text;
			String hemi;
			String hemi1;
			double dist,disterror, idisterror, idist;
			float ang3,ang2,offset,offset2,offset3,LoadTextOffset,angle,a,deltatime,vtoffset2;

			double lat, lon;

			while (isRunning) {

				if (ourHolder.getSurface().isValid()) {

					// lasttime comes from the previous frame, so this test passes and each frame
					// pauses 10 ms before its frame time is measured.
					currenttime=System.currentTimeMillis();
					if ((lasttime-currenttime) < 10) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {

						}
						currenttime=System.currentTimeMillis();
					}
					// Frame time in milliseconds, used by the overlay animations.
					deltatime = (currenttime-lasttime);
					lasttime = currenttime;
					

					if (Graphicsloaded == false) {

						// loading graphics
						Paint p_pl = new Paint();
						p_pl.setColor(Color.argb(255, 255, 255, 250));
						p_pl.setTextSize(DISPLAY_Width*0.11f);
						p_pl.setStrokeWidth(1);
						Paint p_compassring = new Paint();
						p_compassring.setColor(Color.argb(255, 170, 180, 170));
						p_compassring.setStrokeWidth(5);

						// Runs during loading too, so the Loading caption turns with the device.
						calcAngle();

						canvas = ourHolder.lockCanvas();
						canvas.drawRGB(0,0,0);

						// Arc length in degrees; 17 of 34 steps draws half a ring.
						a = ((loadingprogress*360f)/maxloadingprogress);
						if (a > 360) {
							a = 360;
						}
						int alpha1;
						// One tick per degree, clockwise from 12 o'clock. Brightness climbs with
						// the angle, and once the arc passes 120 degrees its first part gets a
						// brighter base.
						for (i=0;i<a;i++) {
							alpha1 = (int) (50 + (i*150/360));
							if ((a > 120) && (i<((a-120)*1.5f))) alpha1 = (int) (104 + (i*150/360));
							p_compassring.setAlpha(alpha1);
							float cc = (float) ((i-90)/180*Math.PI);
							float xx1 = (float) (DISPLAY_Width*0.3f * Math.cos(cc));
							float yy1 = (float) (DISPLAY_Width*0.3f * Math.sin(cc));
							canvas.drawLine(DISPLAY_Width*0.5f+xx1, DISPLAY_Height*0.5f+yy1, DISPLAY_Width*0.5f+xx1*0.7f, DISPLAY_Height*0.5f+yy1*0.7f, p_compassring);
						}

						LoadTextOffset = p_pl.measureText("Loading")*0.5f;
						path = new Path();
						// The caption lies on a line turned Phi + 90 degrees, centred on the
						// screen.
						angle=(float)(((Phi+90f)/180)*Math.PI);
						float xx =(float)( (LoadTextOffset) * Math.cos(angle));
						float yy =(float)( (LoadTextOffset) * Math.sin(angle));
						path.moveTo(DISPLAY_Width*0.5f-xx, DISPLAY_Height*0.5f-yy);
						path.lineTo(DISPLAY_Width*0.5f+xx, DISPLAY_Height*0.5f+yy);
						canvas.drawTextOnPath("Loading", path, 0, DISPLAY_Width*0.04f, p_pl);

						ourHolder.unlockCanvasAndPost(canvas);

					} else {

						currenttime=System.currentTimeMillis();
						// calc angle
						calcAngle();

						canvas = ourHolder.lockCanvas();
						canvas.drawRGB(0,0,0);

						// Edit screen, drawn instead of the compass while SetLocationMode is set.
						if (SetLocationMode == true) {

							// location setter
							text="Edit Waypoint";
							// The slot number is shown one-based in the second paint, placed after
							// the title, and the two are centred together.
							hemi = " ("+(EditWayPointIndex+1)+")";
							if (LocationScreenNew == true) text="New Waypoint";
							offset = p_SL_TitleText.measureText(text);
							offset2 = p_SL_TitleText.measureText(hemi);
							offset3 = (offset+offset2)*0.5f;
							canvas.drawText(text, LEVEL_Left+LEVEL_Width*0.5f-offset3, LEVEL_Top+SL_Title_TextY, p_SL_TitleText);
							canvas.drawText(hemi, LEVEL_Left+LEVEL_Width*0.5f-offset3+offset, LEVEL_Top+SL_Title_TextY, p_SL_TitleText2);

							text="Name: ";
							offset = p_SL_LocationText.measureText(text);
							canvas.drawText(text, SL_Latitude_TextX, SL_Name_TextY, p_SL_LocationText);
							canvas.drawText(CustomName, SL_Latitude_TextX+offset, SL_Name_TextY, p_SL_NameText);

							// The values are read once, because the UI thread may change them
							// during the frame.
							double CustomLatitude1 = CustomLatitude;
							double CustomLongitude1 = CustomLongitude;
							// longitude
							text="Longitude = ";
							hemi1=" E";
							if (CustomLongitude1 < 0) hemi1=" W";
							lon = Math.abs(CustomLongitude1);
							// The same three formats as the edit dialogs, with E/W or N/S added
							// from the sign.
							if (OPTION_CoordinateMode == 0) {
								text = text + String.format(Locale.US,"%.6f", lon) + "\u00B0";
							} else 
								if (OPTION_CoordinateMode == 1) {
									int londeg = (int) Math.floor(lon);
									text = text+ String.valueOf(londeg) + "\u00B0"+" ";
									lon = lon - londeg;
									text = text+String.format(Locale.US,"%.4f", lon*60)+"'";
								} else {
									int londeg = (int) Math.floor(lon);
									text = text+ String.valueOf(londeg) + "\u00B0"+" ";
									lon = lon - londeg;
									if (lon<0) lon=0;
									int lonmin = (int) Math.floor(lon*60);
									text = text+ String.valueOf(lonmin) + "'"+" ";
									lon = lon-(lonmin/60f);
									if (lon<0) lon=0;
									text = text+ String.format(Locale.US,"%.2f", lon*3600) + "\"";
								}
							text=text+hemi1;

							canvas.drawText(text, SL_Longitude_TextX, SL_Longitude_TextY, p_SL_LocationText);
							// latitude
							text="Latitude = ";
							hemi1=" N";
							if (CustomLatitude1 < 0) hemi1=" S";
							lat = Math.abs(CustomLatitude1);
							if (OPTION_CoordinateMode == 0) {
								text = text + String.format(Locale.US,"%.6f", lat) + "\u00B0";
							} else 
								if (OPTION_CoordinateMode == 1) {
									int latdeg = (int) Math.floor(lat);
									text = text+ String.valueOf(latdeg) + "\u00B0"+" ";
									lat = lat - latdeg; if (lat<0) lat=0;
									text = text+String.format(Locale.US,"%.4f", lat*60)+"'";
								} else {
									int latdeg = (int) Math.floor(lat);
									text = text+ String.valueOf(latdeg) + "\u00B0"+" ";
									lat = lat - latdeg; if (lat<0) lat=0;
									int latmin = (int) Math.floor(lat*60);
									text = text+ String.valueOf(latmin) + "'"+" ";
									lat = lat-(latmin/60f);
									if (lat<0) lat=0;
									text = text+ String.format(Locale.US,"%.2f", lat*3600) + "\"";
								}
							text=text+hemi1;



							canvas.drawText(text, SL_Latitude_TextX, SL_Latitude_TextY, p_SL_LocationText);


							// location setter
							canvas.drawBitmap(bm_worldmap, SL_WorldMap_Left, SL_WorldMap_Top, null);
							canvas.drawRect(SL_WorldMap_Left, SL_WorldMap_Top, SL_WorldMap_Left+SL_WorldMap_Width, SL_WorldMap_Top+SL_WorldMap_Height, p_dividingline);
							// A highlighted crosshair is drawn under the thin one while a finger
							// is on the map.
							if (SL_WorldMapPress==true) {
								canvas.drawLine(SL_WorldMap_Left, SLCrossHair_Y, SL_WorldMap_Left+SL_WorldMap_Width, SLCrossHair_Y, p_CrossHair_hl);
								canvas.drawLine(SLCrossHair_X, SL_WorldMap_Top, SLCrossHair_X, SL_WorldMap_Top+SL_WorldMap_Height, p_CrossHair_hl);
							}
							canvas.drawLine(SL_WorldMap_Left, SLCrossHair_Y, SL_WorldMap_Left+SL_WorldMap_Width, SLCrossHair_Y, p_CrossHair);
							canvas.drawLine(SLCrossHair_X, SL_WorldMap_Top, SLCrossHair_X, SL_WorldMap_Top+SL_WorldMap_Height, p_CrossHair);

							canvas.drawRect(SL_IconGrid_Left, SL_IconGrid_Top, SL_IconGrid_Left+SL_IconGrid_Width, SL_IconGrid_Top+SL_IconGrid_Height, p_SLIcon_Background);

							float x = SL_IconGridStartX;
							float y = SL_IconGridStartY;

							// Twelve cells, wrapping to the second row at icon 7; the chosen icon
							// gets a filled and outlined frame.
							for (i=1;i<13;i++) {
								if (i==7) { 
									y=y + SL_IconGrid_Delta; 
									x=SL_IconGridStartX; }

								if (CustomIcon==i) {
									float v = Icon_Width*0.1f;
									canvas.drawRect(x-v, y-v, x + Icon_Width+v, y + Icon_Height+v, p_SLIcon_hl);
									canvas.drawRect(x-v, y-v, x + Icon_Width+v, y + Icon_Height+v, p_SLIcon_hl2);
								}

								draw_icon((int)i,x,y);
								x=x+SL_IconGrid_Delta;
							}


							// Each button stays highlighted until 500 ms after its press.
							if (SLButton_Set1_Pressed == true) {
								if ((currenttime - SLButton_Set1_Presstime) > SLButtons_PressDuration) SLButton_Set1_Pressed = false;
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top, p_SLButtons_hl);
							} else {
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top, null);
							}

							if (SLButton_Set2_Pressed == true) {
								if ((currenttime - SLButton_Set2_Presstime) > SLButtons_PressDuration) SLButton_Set2_Pressed = false;
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top2, p_SLButtons_hl);
							} else {
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top2, null);
							}

							if (SLButton_Set3_Pressed == true) {
								if ((currenttime - SLButton_Set3_Presstime) > SLButtons_PressDuration) SLButton_Set3_Pressed = false;
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top3, p_SLButtons_hl);
							} else {
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top3, null);
							}

							// The From buttons appear only when onTouch would accept them.
							if (GPSPostitionSet == true) {
								if ((LocationMode == 1) || ((LocationMode == 0) && (GPSlocationListernerStarted==true))) {
									if (SLButton_From_GPS_Pressed == true) {
										if ((currenttime - SLButton_From_GPS_Presstime) > SLButtons_PressDuration) SLButton_From_GPS_Pressed = false;
										canvas.drawBitmap(bm_from_gps, SLButton_From_GPS_Left, SLButton_From_GPS_Top, p_SLButtons_hl);
									} else {
										canvas.drawBitmap(bm_from_gps, SLButton_From_GPS_Left, SLButton_From_GPS_Top, null);
									}
								}
							}
							if (NetworkPostitionSet == true) {
								if ((LocationMode == 2) || ((LocationMode == 0)&&(NetworklocationListernerStarted==true))) {
									if (SLButton_From_Network_Pressed == true) {
										if ((currenttime - SLButton_From_Network_Presstime) > SLButtons_PressDuration) SLButton_From_Network_Pressed = false;
										canvas.drawBitmap(bm_from_network, SLButton_From_Network_Left, SLButton_From_Network_Top, p_SLButtons_hl);
									} else {
										canvas.drawBitmap(bm_from_network, SLButton_From_Network_Left, SLButton_From_Network_Top, null);
									}
								}
							}

							if (SLButton_Done_Pressed == true) {
								if ((currenttime - SLButton_Done_Presstime) > SLButtons_PressDuration) SLButton_Done_Pressed = false;
								canvas.drawBitmap(bm_done, SLButton_Done_Left, SLButton_Done_Top, p_SLButtons_hl);
							} else {
								canvas.drawBitmap(bm_done, SLButton_Done_Left, SLButton_Done_Top, null);
							}

							if (SLButton_Cancel_Pressed == true) {
								if ((currenttime - SLButton_Cancel_Presstime) > SLButtons_PressDuration) SLButton_Cancel_Pressed = false;
								canvas.drawBitmap(bm_cancel, SLButton_Cancel_Left, SLButton_Cancel_Top, p_SLButtons_hl);
							} else {
								canvas.drawBitmap(bm_cancel, SLButton_Cancel_Left, SLButton_Cancel_Top, null);
							}



							// Fade-in from black over 400 ms: alpha goes from 255 down to 5, for
							// example 130 after 200 ms.
							if ((currenttime-LocationScreenStarttime) < LocationFadeTime) {
								alpha = (int) (255-(250*(currenttime-LocationScreenStarttime)/LocationFadeTime));
								if (alpha < 0) alpha=0;
								if (alpha > 255) alpha = 255;
								p_fadeintocal.setAlpha(alpha);
								canvas.drawRect(LEVEL_Left, LEVEL_Top, LEVEL_Left+LEVEL_Width, LEVEL_Top+LEVEL_Height, p_fadeintocal);
							}	
							// Fade to black over 400 ms; then the edit screen is left and
							// fadebackin begins.
							if (setlocationdone == true) {
								alpha = (int) (250*(currenttime-setlocationfinishtime)/LocationFadeTime);
								if (alpha < 0) alpha=0;
								if (alpha > 255) alpha = 255;
								p_fadeintocal.setAlpha(alpha);

								canvas.drawRect(LEVEL_Left, LEVEL_Top, LEVEL_Left+LEVEL_Width, LEVEL_Top+LEVEL_Height, p_fadeintocal);

								if ((currenttime - setlocationfinishtime) > LocationFadeTime) {
									fadebackin = true;
									fadebackinstarttime = System.currentTimeMillis();
									GPSwaypoints.this.SetLocationMode = false;
									GPSwaypoints.this.setlocationdone=false;
								}
							}




						} else {

							// Main screen, starting with the current position readout.
							lat = Latitude;
							lon = Longitude;
							// normal mode
							text="";

							// Leading spaces keep the columns aligned in the monospace paint:
							// 5.123456 gets two, 50.123456 gets one.
							if (LocationFound == true) {
								hemi1=" E";
								if (lon < 0) hemi1=" W";
								lon = Math.abs(lon);
								if (OPTION_CoordinateMode == 0) {
									text = text + String.format(Locale.US,"%.6f", lon) + "\u00B0";
									if (lon < 10) text= " "+text;
									if (lon < 100) text= " "+text;
								} else 
									if (OPTION_CoordinateMode == 1) {
										int londeg = (int) Math.floor(lon);
										if (londeg<10) text=" "+text;
										if (londeg<100) text=" "+text;
										text = text+ String.valueOf(londeg) + "\u00B0"+" ";
										lon = lon - londeg;
										if ((lon*60)<10) text=text+" ";
										text = text+String.format(Locale.US,"%.4f", lon*60)+"'";
									} else {
										int londeg = (int) Math.floor(lon);
										text = text + String.valueOf(londeg) + "\u00B0"+" ";
										if (londeg<10) text=" "+text;
										if (londeg<100) text=" "+text;
										lon = lon - londeg;
										if (lon<0) lon=0;
										int lonmin = (int) Math.floor(lon*60);
										if (lonmin<10) text=text+" ";
										text = text+ String.valueOf(lonmin) + "'"+" ";
										lon = lon-(lonmin/60f);
										if (lon<0) lon=0;
										if ((lon*3600)<10) text=text+" ";
										text = text+ String.format(Locale.US,"%.2f", lon*3600) + "\"";
									}

								canvas.drawText(text, GPSText_Loc_X, GPSText_Loc_Y2, p_GPS_Text1);
								offset = p_GPS_Text1.measureText(text);
								canvas.drawText(hemi1, GPSText_Loc_X+offset, GPSText_Loc_Y2, p_GPS_Text2);
								text="";

								// latitude
								hemi1=" N";
								if (lat < 0) hemi1=" S";
								lat = Math.abs(lat);
								if (OPTION_CoordinateMode == 0) {
									text = text + String.format(Locale.US,"%.6f", lat) + "\u00B0";
									if (lat < 10) text=" "+text;
									if (lat < 100) text=" "+text;
								} else 
									if (OPTION_CoordinateMode == 1) {
										int latdeg = (int) Math.floor(lat);
										text = text+ String.valueOf(latdeg) + "\u00B0"+" ";
										if (latdeg<10) text=" "+text;
										if (latdeg<100) text=" "+text;
										lat = lat - latdeg; if (lat<0) lat=0;
										if ((lat*60)<10) text=text+" ";
										text = text+String.format(Locale.US,"%.4f", lat*60)+"'";
									} else {
										int latdeg = (int) Math.floor(lat);
										text = text+ String.valueOf(latdeg) + "\u00B0"+" ";
										if (latdeg<10) text=" "+text;
										if (latdeg<100) text=" "+text;
										lat = lat - latdeg; if (lat<0) lat=0;
										int latmin = (int) Math.floor(lat*60);
										if (latmin<10) text=text+" ";
										text = text+ String.valueOf(latmin)+ "'"+" ";
										lat = lat-(latmin/60f);
										if (lat<0) lat=0;
										if ((lat*3600)<10) text=text+" ";
										text = text+ String.format(Locale.US,"%.2f", lat*3600) + "\"";
									}
								canvas.drawText(text, GPSText_Loc_X, GPSText_Loc_Y, p_GPS_Text1);	
								offset = p_GPS_Text1.measureText(text);
								canvas.drawText(hemi1, GPSText_Loc_X+offset, GPSText_Loc_Y, p_GPS_Text2);

								// last known?
								if (lastknown == true) {
									// A cached location is labelled last known instead of showing
									// an age.
									text = "last";
									offset = p_GPS_agoText.measureText(text);
									canvas.drawText(text, GPSText_Loc_X2-offset, GPSText_Loc_Y, p_GPS_agoText);
									text = "known";
									offset = p_GPS_agoText.measureText(text);
									canvas.drawText(text, GPSText_Loc_X2-offset, GPSText_Loc_Y3, p_GPS_agoText);
								} else {
									// The age appears from 2 s and fades in over the next second;
									// at 2500 ms its alpha is 125.
									dtime = System.currentTimeMillis()-lastLocationTime;
									dtime2 = (int) Math.floor(dtime/1000.0f);
									if (dtime2 >= 2) {
										alp = 255;
										if (dtime < 3000) {
											alp = (int) ((dtime-2000)/4);
											if (alp < 0) alp = 0;
											if (alp > 255) alp = 255;
										}
										p_GPS_agoText2.setAlpha((int)alp);
										p_GPS_agoText.setAlpha((int)alp);
										text = String.valueOf(dtime2);
										hemi = "s";
										offset = p_GPS_agoText2.measureText(text);
										offset2 = p_GPS_agoText.measureText(hemi);
										canvas.drawText(text, GPSText_Loc_X2-offset-offset2, GPSText_Loc_Y, p_GPS_agoText2);	
										canvas.drawText(hemi, GPSText_Loc_X2-offset2, GPSText_Loc_Y, p_GPS_agoText);	
										text = "ago";
										offset = p_GPS_agoText.measureText(text);
										canvas.drawText(text, GPSText_Loc_X2-offset, GPSText_Loc_Y3, p_GPS_agoText);
									}
								}
							} else {
								// With no provider at all, the bottom area asks the user to enable
								// GPS.
								if ((hasGPS==false) && (hasNetLoc==false)) {
									text="Could not access GPS";
									canvas.drawText(text, GPSText_Loc_X, GPSText_Loc_Y, p_GPS_agoText);
									text="Check that GPS is enabled!";
									canvas.drawText(text, GPSText_Loc_X, GPSText_Loc_Y2, p_GPS_agoText);
								} else {
									text="Awaiting Location ...";
									canvas.drawText(text, GPSText_Loc_X, GPSText_Loc_Y4, p_GPS_agoText);
								}
							}

							// target longitude
							lat = target_Latitude;
							// Target readout; without a set slot it shows dash placeholders in the
							// chosen format.
							lon = target_Longitude;
							text="";
							hemi1=" E";
							if (lon < 0) hemi1=" W";
							lon = Math.abs(lon);
							if (OPTION_CoordinateMode == 0) {
								if (target_ready == true) {
									text = text + String.format(Locale.US,"%.6f", lon) + "\u00B0";
									if (lon < 10) text= " "+text;
									if (lon < 100) text= " "+text;
								} else {
									text = "---.------\u00B0";
								}
							} else 
								if (OPTION_CoordinateMode == 1) {
									if (target_ready == true) {
										int londeg = (int) Math.floor(lon);
										if (londeg<10) text=" "+text;
										if (londeg<100) text=" "+text;
										text = text+ String.valueOf(londeg) + "\u00B0"+" ";
										lon = lon - londeg;
										if ((lon*60)<10) text=text+" ";
										text = text+String.format(Locale.US,"%.4f", lon*60)+"'";
									} else {
										text = "---\u00B0 --.----'";
									}
								} else {
									if (target_ready == true) {
										int londeg = (int) Math.floor(lon);
										text = text + String.valueOf(londeg) + "\u00B0"+" ";
										if (londeg<10) text=" "+text;
										if (londeg<100) text=" "+text;
										lon = lon - londeg;
										if (lon<0) lon=0;
										int lonmin = (int) Math.floor(lon*60);
										if (lonmin<10) text=text+" ";
										text = text+ String.valueOf(lonmin) + "'"+" ";
										lon = lon-(lonmin/60f);
										if (lon<0) lon=0;
										if ((lon*3600)<10) text=text+" ";
										text = text+ String.format(Locale.US,"%.2f", lon*3600) + "\"";
									} else {
										text = "---\u00B0 --' --.--\"";
									}
								}
							canvas.drawText(text, TargetGPSText_X, TargetGPSText_Lon_Y, p_TargetGPS_Text1);
							offset = p_TargetGPS_Text1.measureText(text);
							canvas.drawText(hemi1, TargetGPSText_X+offset, TargetGPSText_Lon_Y, p_TargetGPS_Text2);
							text="";

							// latitude
							hemi1=" N";
							if (lat < 0) hemi1=" S";
							lat = Math.abs(lat);
							if (OPTION_CoordinateMode == 0) {
								if (target_ready == true) {
									text = text + String.format(Locale.US,"%.6f", lat) + "\u00B0";
									if (lat < 10) text= " "+text;
									if (lat < 100) text= " "+text;
								} else {
									text = "---.------\u00B0";
								}
							} else 
								if (OPTION_CoordinateMode == 1) {
									if (target_ready == true) {
										int latdeg = (int) Math.floor(lat);
										text = text+ String.valueOf(latdeg) + "\u00B0"+" ";
										if (latdeg<10) text=" "+text;
										if (latdeg<100) text=" "+text;
										lat = lat - latdeg; if (lat<0) lat=0;
										if ((lat*60)<10) text=text+" ";
										text = text+String.format(Locale.US,"%.4f", lat*60)+"'";
									} else {
										text = "---\u00B0 --.----'";
									}
								} else {
									if (target_ready == true) {
										int latdeg = (int) Math.floor(lat);
										text = text+ String.valueOf(latdeg) + "\u00B0"+" ";
										if (latdeg<10) text=" "+text;
										if (latdeg<100) text=" "+text;
										lat = lat - latdeg; if (lat<0) lat=0;
										int latmin = (int) Math.floor(lat*60);
										if (latmin<10) text=text+" ";
										text = text+ String.valueOf(latmin)+ "'"+" ";
										lat = lat-(latmin/60f);
										if (lat<0) lat=0;
										if ((lat*3600)<10) text=text+" ";
										text = text+ String.format(Locale.US,"%.2f", lat*3600) + "\"";
									} else {
										text = "---\u00B0 --' --.--\"";
									}
								}

							canvas.drawText(text, TargetGPSText_X, TargetGPSText_Lat_Y, p_TargetGPS_Text1);
							offset = p_TargetGPS_Text1.measureText(text);
							canvas.drawText(hemi1, TargetGPSText_X+offset, TargetGPSText_Lat_Y, p_TargetGPS_Text2);
							// - waypoint no.

							text=String.valueOf(WAYPOINT_PTR+1)+": ";
							// Slot number, one-based, then the name; the rectangle drawn below it
							// hides name text past design x 920.
							offset = p_TargetGPS_No.measureText(text);
							canvas.drawText(text, TargetGPSText_X_No, TargetGPSText_Y, p_TargetGPS_No);
							// - name
							canvas.drawText(target_Name, TargetGPSText_X_No+offset, TargetGPSText_Y, p_TargetGPS_Name);

							canvas.drawRect(TargetGPSText_OverflowX, TargetGPSText_OverflowY, DISPLAY_Width, TargetGPSText_OverflowY+TargetGPSText_OverflowHeight, p_background);

							// target icon
							draw_icon(target_Icon,TargetIcon_X, TargetIcon_Y);

							// Waypoint Arrow
							canvas.drawBitmap(bm_background, LEVEL_Left, LEVEL_Top, null);

							// Ring rotation in degrees: 90 minus the heading minus the
							// declination, raised to 0 or above. Heading 30 and declination 2 give
							// 58. It stays at 90 without a position or a magnetometer.
							ang2 = 90;
							if ((LocationFound == true) && (MagneticSensorFound == true)) {
								ang2 = 90 - MagPhi-NorthOffset;
								while (ang2 < 0) ang2=ang2+360;
							}
							// Rotates about the bitmap's own centre, then moves that centre onto
							// CenterX, CenterY.
							ringMatrix.reset(); 
							ringMatrix.postRotate(ang2,CompassRinghalfSize,CompassRinghalfSize); 
							ringMatrix.postTranslate(CenterX-CompassRinghalfSize,CenterY-CompassRinghalfSize); 
							if (upsidedown==true) { 
								canvas.drawBitmap(bm_compass_ring_r, ringMatrix, null);
							} else {
								canvas.drawBitmap(bm_compass_ring, ringMatrix, null);
							}

							// The arrow is drawn only once a distance and bearing exist.
							if (bearinganddistance_set == true) {
								dist = target_Distance;
								if (MagneticSensorFound == true) {
									// The arrow adds the target's true bearing to the ring's
									// rotation, so it points at the target; when the device is
									// upside down the bearing is subtracted.
									ang3 = (float) (ang2+target_Bearing);
									if (upsidedown==true) {
										ang3 = (float) (ang2-target_Bearing);
									}

									arrowMatrix.reset(); 
									arrowMatrix.postRotate(ang3,ArrowhalfSize,ArrowhalfSize); 
									arrowMatrix.postTranslate(CenterX-ArrowhalfSize,CenterY-ArrowhalfSize); 
									// Colour by distance: the first highlight under 10 m, the
									// second under 30 m.
									if (dist < CloseDistance) {
										canvas.drawBitmap(bm_arrow, arrowMatrix, p_arrow_hl1);
									} else
										if (dist < MedDistance) {
											canvas.drawBitmap(bm_arrow, arrowMatrix, p_arrow_hl2);
										} else {
											canvas.drawBitmap(bm_arrow, arrowMatrix, null);
										}

								} else {
									text="No Magnetic Field";
									offset=p_GPS_agoText.measureText(text)*0.5f;
									canvas.drawText(text, NMF_X-offset, NMF_Y, p_GPS_agoText);	
									text="Sensor Detected!!";
									offset=p_GPS_agoText.measureText(text)*0.5f;
									canvas.drawText(text, NMF_X-offset, NMF_Y2, p_GPS_agoText);	
								}

							}

							canvas.drawBitmap(bm_compass_ring_cover, CompassRingCover_X, CompassRingCover_Y, null);

							if (bearinganddistance_set==true) {

								dist = target_Distance;
								disterror = target_DistanceError;
								double targetDistance = target_Distance;
								idisterror = target_DistanceError;
								// Beyond 1500 m the error is hidden and the distance moves down to
								// DistanceText_Yb.
								if (dist>1500) disterror = 0;
								// Converts metres to feet at 0.3048 m per foot.
								idist = dist/0.3048f;
								if (disterror>0) {
									idisterror = idisterror/0.3048f;
								}
								// Metric: one decimal under 100 m, whole metres under 2000 m, then
								// kilometres with 3, 2, 1 or 0 decimals below 5, 10 and 100 km and
								// beyond; 3456 m shows as 3.456 km.
								if (OL_Units_SelectedOption==0) {
									//metric
									if (dist<100) {
										text = String.format(Locale.US,"%.1f", dist);
										text=text+" m";
									} else if (dist<2000) {
										text = String.valueOf(Math.round(dist));
										text=text+" m";
									} else if (dist<5000) {
										dist = dist*0.001f;
										text = String.format(Locale.US,"%.3f", dist);
										text=text+" km";
									} else if (dist<10000) {
										dist = dist*0.001f;
										text = String.format(Locale.US,"%.2f", dist);
										text=text+" km";
									} else  if (dist<100000) {
										dist = dist*0.001f;
										text = String.format(Locale.US,"%.1f", dist);
										text=text+" km";
									} else {
										dist = Math.round(0.001f*dist);
										text = String.valueOf(Math.round(dist));
										text=text+" km";
									}

									offset = p_DistanceText.measureText(text)*0.5f;
									float b_Y = DistanceText_Y;
									if (disterror<=0) {
										b_Y = DistanceText_Yb;
									}

									if (targetDistance < CloseDistance) {
										canvas.drawText(text, DistanceText_X-offset, b_Y, p_DistanceText1);	
									} else 
										if (targetDistance < MedDistance) {
											canvas.drawText(text, DistanceText_X-offset, b_Y, p_DistanceText2);
										} else {
											canvas.drawText(text, DistanceText_X-offset, b_Y, p_DistanceText);
										}

									if (disterror>0) {
										if (disterror<10) {
											text = "\u00B1 "+String.format(Locale.US,"%.1f", disterror)+" m";
										} else {
											text = "\u00B1 "+String.valueOf(Math.round(disterror))+" m";
										}
										offset = p_DistanceErrorText.measureText(text)*0.5f;
										if (targetDistance < CloseDistance) {
											canvas.drawText(text, DistanceErrorText_X-offset, DistanceErrorText_Y, p_DistanceErrorText1);	
										} else 
											if (targetDistance < MedDistance) {
												canvas.drawText(text, DistanceErrorText_X-offset, DistanceErrorText_Y, p_DistanceErrorText2);
											} else {
												canvas.drawText(text, DistanceErrorText_X-offset, DistanceErrorText_Y, p_DistanceErrorText);
											}
									}

								} else {
									// Imperial: whole feet under 1000 ft, then miles with 2
									// decimals under 10 mi, 1 decimal under 100 mi, and none
									// above. 250 m shows as 820 ft and 5000 m as 3.11 mi.
									if (OL_Units_SelectedOption==1) {
										// imperial
										if (idist < 1000) {
											text = String.valueOf(Math.round(idist));
											text=text+" ft";
										} else if (idist < (5280*10)) {
											idist = idist/5280;
											text = String.format(Locale.US,"%.2f", idist);
											text=text+" mi";
										} else if (idist < (5280*100)) {
											idist = idist/5280;
											text = String.format(Locale.US,"%.1f", idist);
											text=text+" mi";
										} else {
											idist = idist/5280;
											text = String.valueOf(Math.round(idist));
											text=text+" mi";
										}

										offset = p_DistanceText.measureText(text)*0.5f;
										float b_Y = DistanceText_Y;
										if (disterror<=0) {
											b_Y = DistanceText_Yb;
										}

										if (dist < CloseDistance) {
											canvas.drawText(text, DistanceText_X-offset, b_Y, p_DistanceText1);	
										} else 
											if (dist < MedDistance) {
												canvas.drawText(text, DistanceText_X-offset, b_Y, p_DistanceText2);
											} else {
												canvas.drawText(text, DistanceText_X-offset, b_Y, p_DistanceText);
											}

										if (disterror>0) {
											if (idisterror<10) {
												text = "\u00B1 "+String.format(Locale.US,"%.1f", idisterror)+" ft";
											} else {
												text = "\u00B1 "+String.valueOf(Math.round(idisterror))+" ft";
											}
											offset = p_DistanceErrorText.measureText(text)*0.5f;
											if (dist < CloseDistance) {
												canvas.drawText(text, DistanceErrorText_X-offset, DistanceErrorText_Y, p_DistanceErrorText1);	
											} else 
												if (dist < MedDistance) {
													canvas.drawText(text, DistanceErrorText_X-offset, DistanceErrorText_Y, p_DistanceErrorText2);
												} else {
													canvas.drawText(text, DistanceErrorText_X-offset, DistanceErrorText_Y, p_DistanceErrorText);
												}
										}
									} else {
										//mixed											
										if (idist < 1000) {
											// Mixed: metres below 1000 ft (about 305 m), miles
											// above that, and the error stays in metres.
											if (dist <100) {
												text = String.format(Locale.US, "%.1f", dist);	
												text=text+" m";
											} else {					
												text = String.valueOf(Math.round(dist));
												text=text+" m";
											}
										} else if (idist < (5280*10)) {
											idist = idist/5280;
											text = String.format(Locale.US,"%.2f", idist);
											text=text+" mi";
										} else if (idist < (5280*100)) {
											idist = idist/5280;
											text = String.format(Locale.US,"%.1f", idist);
											text=text+" mi";
										} else {
											idist = idist/5280;
											text = String.valueOf(Math.round(idist));
											text=text+" mi";
										}

										offset = p_DistanceText.measureText(text)*0.5f;
										float b_Y = DistanceText_Y;
										if (disterror<=0) {
											b_Y = DistanceText_Yb;
										}

										if (dist < CloseDistance) {
											canvas.drawText(text, DistanceText_X-offset, b_Y, p_DistanceText1);	
										} else 
											if (dist < MedDistance) {
												canvas.drawText(text, DistanceText_X-offset, b_Y, p_DistanceText2);
											} else {
												canvas.drawText(text, DistanceText_X-offset, b_Y, p_DistanceText);
											}

										if (disterror>0) {
											if (disterror<10) {
												text = "\u00B1 "+String.format(Locale.US,"%.1f", disterror)+" m";
											} else {
												text = "\u00B1 "+String.valueOf(Math.round(disterror))+" m";
											}
											offset = p_DistanceErrorText.measureText(text)*0.5f;
											if (dist < CloseDistance) {
												canvas.drawText(text, DistanceErrorText_X-offset, DistanceErrorText_Y, p_DistanceErrorText1);	
											} else 
												if (dist < MedDistance) {
													canvas.drawText(text, DistanceErrorText_X-offset, DistanceErrorText_Y, p_DistanceErrorText2);
												} else {
													canvas.drawText(text, DistanceErrorText_X-offset, DistanceErrorText_Y, p_DistanceErrorText);
												}
										}

									}
								}

							}


							// Hold-to-repeat: after 800 ms one step every 200 ms, and after 3 s
							// every 100 ms. Past 6, 9 and 12 s, each tick moves 2, 4 and 6 slots.
							if (Button_Prev_Pressed == true) {

								if ((System.currentTimeMillis() - Button_Prev_Presstime)>800) {
									int inter = Button_Prev_ShiftInterval;
									if ((System.currentTimeMillis() - Button_Prev_Presstime)>3000) inter=100;
									if ((System.currentTimeMillis() - Button_Prev_Shifttime)>inter) {
										if (sound1 != 0) {
											if (soundOn==true) sp.play(sound1,0.1f, 0.1f, 0,0,1);
										}										
										waypoints_previous();
										if ((System.currentTimeMillis() - Button_Prev_Presstime)>6000) waypoints_previous();
										if ((System.currentTimeMillis() - Button_Prev_Presstime)>9000) {
											waypoints_previous();
											waypoints_previous();
										}
										if ((System.currentTimeMillis() - Button_Prev_Presstime)>12000) {
											waypoints_previous();
											waypoints_previous();
										}
										Button_Prev_Shifttime = System.currentTimeMillis();
									}
								}

								canvas.drawBitmap(bm_prev, Button_Prev_Left, Button_Prev_Top, p_PrevNext_hl);
							} else if (Button_Prev_Released == true) {
								canvas.drawBitmap(bm_prev, Button_Prev_Left, Button_Prev_Top, p_PrevNext_hl);
								// After release, the highlight stays for 400 ms before the released
								// flag clears.
								if ((System.currentTimeMillis() - Button_Prev_Releasetime)>Button_Prev_PressDuration) {
									Button_Prev_Released=false;
								} 
							} else {
								canvas.drawBitmap(bm_prev, Button_Prev_Left, Button_Prev_Top, null);
							}

							if (Button_Next_Pressed == true) {
								if ((System.currentTimeMillis() - Button_Next_Presstime)>800) {
									int inter = Button_Next_ShiftInterval;
									if ((System.currentTimeMillis() - Button_Next_Presstime)>3000) inter=100;
									if ((System.currentTimeMillis() - Button_Next_Shifttime)>inter) {
										if (sound1 != 0) {
											if (soundOn==true) sp.play(sound1,0.1f, 0.1f, 0,0,1);
										}
										waypoints_next();
										if ((System.currentTimeMillis() - Button_Next_Presstime)>6000) waypoints_next();
										if ((System.currentTimeMillis() - Button_Next_Presstime)>9000) {
											waypoints_next();
											waypoints_next();
										}
										if ((System.currentTimeMillis() - Button_Next_Presstime)>12000) {
											waypoints_next();
											waypoints_next();
										}
										Button_Next_Shifttime = System.currentTimeMillis();
									}
								}
								canvas.drawBitmap(bm_next, Button_Next_Left, Button_Next_Top, p_PrevNext_hl);
							} else if (Button_Next_Released == true) {
								canvas.drawBitmap(bm_next, Button_Next_Left, Button_Next_Top, p_PrevNext_hl);
								if ((System.currentTimeMillis() - Button_Next_Releasetime)>Button_Next_PressDuration) {
									Button_Next_Released=false;
								} 
							} else {
								canvas.drawBitmap(bm_next, Button_Next_Left, Button_Next_Top, null);
							}

							if (OLoptions_Open==true) {
								canvas.drawBitmap(bm_settings, Button_Settings_Left, Button_Settings_Top, p_Info_hl);
							} else {
								canvas.drawBitmap(bm_settings, Button_Settings_Left, Button_Settings_Top, null);
							}
							if (OL2options_Open==true) {
								canvas.drawBitmap(bm_editwaypoint, Button_EditWaypoint_Left, Button_EditWaypoint_Top, p_editwaypoint_hl);
							} else {
								canvas.drawBitmap(bm_editwaypoint, Button_EditWaypoint_Left, Button_EditWaypoint_Top, null);
							}

							if (Button_Info_Pressed == true) {
								canvas.drawBitmap(bm_info, Button_Info_Left, Button_Info_Top, p_Info_hl);
								if ((System.currentTimeMillis() - Button_Info_Presstime)>Button_Info_PressDuration) {
									Button_Info_Pressed=false;
								}
							} else {
								canvas.drawBitmap(bm_info, Button_Info_Left, Button_Info_Top, null);
							}

							// 0.2 percent per millisecond, so opening or closing takes 500 ms.
							if (OLoptions_Open==true) {
								OLoptions_PC = OLoptions_PC + (0.2f*deltatime);
								if (OLoptions_PC > 100) OLoptions_PC = 100;
							} else {
								if (OLoptions_PC > 0) {
									OLoptions_PC = OLoptions_PC - (0.2f*deltatime);
									if (OLoptions_PC < 0) {
										OLoptions_PC = 0;
										// The selection resets only when the overlay has fully
										// closed.
										SelectedOption = -1;
									}
								}
							}

							float pcheight,left;
							//draw selectable Options List
							if (OLoptions_PC > 0) {
								// The panel slides in during the first half, since pcheight is
								// twice the progress, and the text fades in during the second
								// half; at 75 percent the text alpha is 130.
								pcheight = OLoptions_PC*2;
								if (pcheight > 100) pcheight=100;
								OLHeight = OL_Options_PixelsPerRow*OptionRootCount;
								// At 0 the panel sits one full width left of its final place.
								left = OL_Options_Left-(OL_Options_Width*(1-(0.01f*pcheight)));
								canvas.drawRect(left, OL_Options_Top-OLHeight, left+OL_Options_Width, OL_Options_Top, p_OL_Background);

								if (OLoptions_PC>50) {
									alph = (int) (255-(((100-OLoptions_PC)/50)*250));
									p_OL_Text.setAlpha(alph);

									vtoffset = OL_Options_PixelsPerRow*0.7f;
									vtoffset2 = OL_Options_PixelsPerRow*0.65f;
									voffset = OL_Options_Top-OLHeight;
									// Rows are drawn top to bottom as indices 0 to 3, matching the
									// upward count in action_options_touch.
									for (i=0;i<OptionRootCount;i++) {
										canvas.drawLine(OL_Options_Left, voffset, left+OL_Options_Width, voffset, p_OLLine);
										if (i==SelectedOption) {
											canvas.drawText(OptionTitles[(int) i], OL_Options_TextStartX+left, voffset+vtoffset, p_OL_Text_hl);
											canvas.drawText("\u25B6", left+OL_Options_Width-(OL_Options_TextSze*1.2f), voffset+vtoffset2, p_OL_Text_Arrow_hl);
										} else {
											canvas.drawText(OptionTitles[(int) i], OL_Options_TextStartX+left, voffset+vtoffset, p_OL_Text);
											canvas.drawText("\u25B6", left+OL_Options_Width-(OL_Options_TextSze*1.2f), voffset+vtoffset2, p_OL_Text_Arrow);
										}
										voffset = voffset+OL_Options_PixelsPerRow;
									}
								}

							}

							// Sub-lists appear only while the overlay is open and at least 90
							// percent in.
							if ( OLoptions_Open && (OLoptions_PC >= 90)) {
								//draw selectable Sound List
								if (SelectedOption == 0) {
									canvas.drawRect(OL_Sound_Left, OL_Sound_Top, OL_Sound_Left+OL_Sound_Width, OL_Sound_Top+(OL_Sound_PixelsPerRow*OL_Sound_Options), p_OL_Background);
									vtoffset = OL_Sound_PixelsPerRow*0.7f;
									voffset = OL_Sound_Top;
									for (i=0; i<OL_Sound_Options ; i++) {
										canvas.drawLine(OL_Sound_Left, voffset, OL_Sound_Left+OL_Sound_Width, voffset, p_OLLine);
										// Without an accelerometer, every Sound row except Off is
										// drawn disabled.
										if ( (AccSensorFound==false) && (i != 1)) {
											canvas.drawText(OL_Sound_Text[(int) i], OL_Sound_TextStartX, voffset+vtoffset, p_OL_Text_dis);
										} else {
											if (i==OL_Sound_SelectedOption) {
												canvas.drawText(OL_Sound_Text[(int) i], OL_Sound_TextStartX, voffset+vtoffset, p_OL_Text_hl);
											} else {
												canvas.drawText(OL_Sound_Text[(int) i], OL_Sound_TextStartX, voffset+vtoffset, p_OL_Text);
											}
										}
										voffset = voffset+OL_Sound_PixelsPerRow;
									}
									canvas.drawLine(OL_Sound_Left, voffset, OL_Sound_Left+OL_Sound_Width, voffset, p_OLLine);
								}
								//draw selectable Units List
								if (SelectedOption == 1) {
									canvas.drawRect(OL_Units_Left, OL_Units_Top, OL_Units_Left+OL_Units_Width, OL_Units_Top+(OL_Units_PixelsPerRow*OL_Units_Options), p_OL_Background);
									vtoffset = OL_Units_PixelsPerRow*0.7f;
									voffset = OL_Units_Top;
									for (i=0;i<OL_Units_Options ;i++) {
										canvas.drawLine(OL_Units_Left, voffset, OL_Units_Left+OL_Units_Width, voffset, p_OLLine);
										// Until a position exists, every Units row but the first
										// is drawn disabled; this affects only the drawing.
										if (LocationFound == false) {
											if (i>0) {
												canvas.drawText(OL_Units_Text[(int) i], OL_Units_TextStartX, voffset+vtoffset, p_OL_Text_dis);
											} else {
												if (i==OL_Units_SelectedOption) {
													canvas.drawText(OL_Units_Text[(int) i], OL_Units_TextStartX, voffset+vtoffset, p_OL_Text_hl);
												} else {
													canvas.drawText(OL_Units_Text[(int) i], OL_Units_TextStartX, voffset+vtoffset, p_OL_Text);
												}
											}
										} else {
											if (i==OL_Units_SelectedOption) {
												canvas.drawText(OL_Units_Text[(int) i], OL_Units_TextStartX, voffset+vtoffset, p_OL_Text_hl);
											} else {
												canvas.drawText(OL_Units_Text[(int) i], OL_Units_TextStartX, voffset+vtoffset, p_OL_Text);
											}
										}
										voffset = voffset+OL_Units_PixelsPerRow;
									}
									canvas.drawLine(OL_Units_Left, voffset, OL_Units_Left+OL_Units_Width, voffset, p_OLLine);
								}

								//draw selectable GPS Setup List
								if (SelectedOption == 2) {
									canvas.drawRect(OL_Location_Left, OL_Location_Top, OL_Location_Left+OL_Location_Width, OL_Location_Top+(OL_Location_PixelsPerRow*OL_Location_Options), p_OL_Background);
									vtoffset = OL_Location_PixelsPerRow*0.7f;
									voffset = OL_Location_Top;
									vtoffset2 = OL_Options_PixelsPerRow*0.65f;
									for (i=0;i<OL_Location_Options ;i++) {
										canvas.drawLine(OL_Location_Left, voffset, OL_Location_Left+OL_Location_Width, voffset, p_OLLine);
										if (OL_Location_Enabled[(int) i] == false) {
											canvas.drawText(OL_Location_Text[(int) i], OL_Location_TextStartX, voffset+vtoffset, p_OL_Text_dis);
										} else {
											if (i==OL_Location_SelectedOption) {
												canvas.drawText(OL_Location_Text[(int) i], OL_Location_TextStartX, voffset+vtoffset, p_OL_Text_hl);
												if (i==3) canvas.drawText("\u25B6", OL_Location_Left+OL_Location_Width-(OL_Options_TextSze*1.2f), voffset+vtoffset2, p_OL_Text_Arrow_hl);
											} else {
												canvas.drawText(OL_Location_Text[(int) i], OL_Location_TextStartX, voffset+vtoffset, p_OL_Text);
												if (i==3) canvas.drawText("\u25B6", OL_Location_Left+OL_Location_Width-(OL_Options_TextSze*1.2f), voffset+vtoffset2, p_OL_Text_Arrow);
											}
										}
										voffset = voffset+OL_Location_PixelsPerRow;
									}
									canvas.drawLine(OL_Location_Left, voffset, OL_Location_Left+OL_Location_Width, voffset, p_OLLine);
								}

								//draw selectable Coordinates List
								if (SelectedOption == 3) {
									canvas.drawRect(OL_Coordinates_Left, OL_Coordinates_Top, OL_Coordinates_Left+OL_Coordinates_Width, OL_Coordinates_Top+(OL_Coordinates_PixelsPerRow*OL_Coordinates_Options), p_OL_Background);
									vtoffset = OL_Coordinates_PixelsPerRow*0.7f;
									voffset = OL_Coordinates_Top;
									for (i=0;i<OL_Coordinates_Options;i++) {
										canvas.drawLine(OL_Coordinates_Left, voffset, OL_Coordinates_Left+OL_Coordinates_Width, voffset, p_OLLine);
										if (i==OL_Coordinates_SelectedOption) {
											canvas.drawText(OL_Coordinates_Text[(int) i], OL_Coordinates_TextStartX, voffset+vtoffset, p_OL_Text_hl);
										} else {
											canvas.drawText(OL_Coordinates_Text[(int) i], OL_Coordinates_TextStartX, voffset+vtoffset, p_OL_Text);
										}
										voffset = voffset+OL_Coordinates_PixelsPerRow;
									}
									canvas.drawLine(OL_Coordinates_Left, voffset, OL_Coordinates_Left+OL_Coordinates_Width, voffset, p_OLLine);
								}

							}

							// option list 2
							if (OL2options_Open==true) {
								OL2options_PC = OL2options_PC + (0.2f*deltatime);
								if (OL2options_PC > 100) OL2options_PC = 100;
							} else {
								if (OL2options_PC > 0) {
									OL2options_PC = OL2options_PC - (0.2f*deltatime);
									if (OL2options_PC < 0) {
										OL2options_PC = 0;
										SelectedOption2 = -1;
									}
								}
							}
							//draw selectable Options List 2
							if (OL2options_PC > 0) {
								pcheight = OL2options_PC*2;
								if (pcheight > 100) pcheight=100;
								OL2Height = OL2_Options_PixelsPerRow*OptionRootCount2;
								// The waypoint overlay slides in from the right edge.
								left = OL2_Options_Left+((OL2_Options_Width*(1-(0.01f*pcheight))));
								canvas.drawRect(left, OL2_Options_Top-OL2Height, left+OL2_Options_Width, OL2_Options_Top, p_OL2_Background);

								if (OL2options_PC>50) {
									alph = (int) (255-(((100-OL2options_PC)/50)*250));
									p_OL2_Text.setAlpha(alph);

									vtoffset = OL2_Options_PixelsPerRow*0.7f;
									vtoffset2 = OL2_Options_PixelsPerRow*0.65f;
									voffset = OL2_Options_Top-OL2Height;
									for (i=0;i<OptionRootCount2;i++) {
										canvas.drawLine(OL2_Options_Left, voffset, left+OL2_Options_Width, voffset, p_OL2Line);
										if (i==SelectedOption2) {
											canvas.drawText(OptionTitles2[(int) i], OL2_Options_TextStartX+left, voffset+vtoffset, p_OL2_Text_hl);
											// Rows 3 and 4 get a left-pointing arrow for their
											// sub-lists.
											if (i>2) canvas.drawText("\u25C0", left+(OL2_Options_TextSze*0.2f), voffset+vtoffset2, p_OL2_Text_Arrow_hl);
										} else {
											canvas.drawText(OptionTitles2[(int) i], OL2_Options_TextStartX+left, voffset+vtoffset, p_OL2_Text);
											if (i>2) canvas.drawText("\u25C0", left+(OL2_Options_TextSze*0.2f), voffset+vtoffset2, p_OL2_Text_Arrow);
										}
										voffset = voffset+OL2_Options_PixelsPerRow;
									}
								}

							}

							// Export and Delete sub-lists, shown once the overlay is nearly open.
							if ( OL2options_Open && (OL2options_PC >= 90)) {
								//draw selectable Export List
								if (SelectedOption2 == 3) {
									canvas.drawRect(OL2_Export_Left, OL2_Export_Top, OL2_Export_Left+OL2_Export_Width, OL2_Export_Top+(OL2_Export_PixelsPerRow*OL2_Export_Options), p_OL2_Background);
									vtoffset = OL2_Export_PixelsPerRow*0.7f;
									voffset = OL2_Export_Top;
									for (i=0; i<OL2_Export_Options ; i++) {
										canvas.drawLine(OL2_Export_Left, voffset, OL2_Export_Left+OL2_Export_Width, voffset, p_OL2Line);
										// Row 0 acts on the selected slot, so it is greyed when
										// that slot is empty.
										if ((target_ready==false) && (i==0)){
											canvas.drawText(OL2_Export_Text[(int) i], OL2_Export_TextStartX, voffset+vtoffset, p_OL2_Text_dis);
										} else {
											if (i==OL2_Export_SelectedOption) {
												canvas.drawText(OL2_Export_Text[(int) i], OL2_Export_TextStartX, voffset+vtoffset, p_OL2_Text_hl);
											} else {
												canvas.drawText(OL2_Export_Text[(int) i], OL2_Export_TextStartX, voffset+vtoffset, p_OL2_Text);
											}
										}
										voffset = voffset+OL2_Export_PixelsPerRow;
									}
									canvas.drawLine(OL2_Export_Left, voffset, OL2_Export_Left+OL2_Export_Width, voffset, p_OL2Line);
								}
								//draw selectable Delete List
								if (SelectedOption2 == 4) {
									canvas.drawRect(OL2_Delete_Left, OL2_Delete_Top, OL2_Delete_Left+OL2_Delete_Width, OL2_Delete_Top+(OL2_Delete_PixelsPerRow*OL2_Delete_Options), p_OL2_Background);
									vtoffset = OL2_Delete_PixelsPerRow*0.7f;
									voffset = OL2_Delete_Top;
									for (i=0;i<OL2_Delete_Options ;i++) {
										canvas.drawLine(OL2_Delete_Left, voffset, OL2_Delete_Left+OL2_Delete_Width, voffset, p_OL2Line);
										if ((target_ready==false) && (i==0)){
											canvas.drawText(OL2_Delete_Text[(int) i], OL2_Delete_TextStartX, voffset+vtoffset, p_OL2_Text_dis);
										} else {
											if (i==OL2_Delete_SelectedOption) {
												canvas.drawText(OL2_Delete_Text[(int) i], OL2_Delete_TextStartX, voffset+vtoffset, p_OL2_Text_hl);
											} else {
												canvas.drawText(OL2_Delete_Text[(int) i], OL2_Delete_TextStartX, voffset+vtoffset, p_OL2_Text);
											}
										}

										voffset = voffset+OL2_Delete_PixelsPerRow;
									}
									canvas.drawLine(OL2_Delete_Left, voffset, OL2_Delete_Left+OL2_Delete_Width, voffset, p_OL2Line);
								}

							}






							// Fade to black over about 260 ms; then the edit screen opens with its
							// own fade-in.
							if (SetLocationPressed == true) {
								alpha = (int) (250*(currenttime-SetLocationPressTime)/LocationFadeTime);
								if (alpha < 0) alpha=0;
								if (alpha > 255) alpha = 255;
								p_fadeintocal.setAlpha(alpha);
								canvas.drawRect(LEVEL_Left, LEVEL_Top, LEVEL_Left+LEVEL_Width, LEVEL_Top+LEVEL_Height, p_fadeintocal);
								if (currenttime-SetLocationPressTime > (LocationFadeTime*0.65f)) {
									SetLocationPressed = false;
									SetLocationMode=true;
									LocationScreenStarttime = System.currentTimeMillis();
								}
							}

							// Fade from black over 300 ms after leaving the edit screen.
							if (fadebackin==true) {
								alpha = (int) (255-(250*(currenttime-fadebackinstarttime)/fadebackinduration));
								if (alpha < 0) alpha=0;
								if (alpha > 255) alpha = 255;
								p_fadeintocal.setAlpha(alpha);
								canvas.drawRect(LEVEL_Left, LEVEL_Top, LEVEL_Left+LEVEL_Width, LEVEL_Top+LEVEL_Height, p_fadeintocal);
								if (currenttime-fadebackinstarttime > fadebackinduration) fadebackin=false;
							}

						}
						ourHolder.unlockCanvasAndPost(canvas);
					}

				}
			}
		}
}

 

/**
 * Maps the custom point onto the world map and clamps it to the map's edges. On a 960 px map with
 * left edge 60, longitude 90 lands at 60 + 480 + 240 = 780, and latitude 90 lands on the top edge.
 */
private void updateCrossHair(){
        
        
        SLCrossHair_X=(float)(SL_WorldMap_Left+SL_WorldMap_Width*0.5f + (CustomLongitude/180.0)*SL_WorldMap_Width*0.5);
        SLCrossHair_Y=(float)(SL_WorldMap_Top+SL_WorldMap_Height*0.5f - (CustomLatitude/90.0)*SL_WorldMap_Height*0.5);
        
        
        if(SLCrossHair_X<SL_WorldMap_Left){
                SLCrossHair_X=SL_WorldMap_Left;
        }
        if(SLCrossHair_X>SL_WorldMap_Left+SL_WorldMap_Width){
                SLCrossHair_X=SL_WorldMap_Left+SL_WorldMap_Width;
        }
        
        if(SLCrossHair_Y<SL_WorldMap_Top){
                SLCrossHair_Y=SL_WorldMap_Top;
        }
        if(SLCrossHair_Y>SL_WorldMap_Top+SL_WorldMap_Height){
                SLCrossHair_Y=SL_WorldMap_Top+SL_WorldMap_Height;
        }
        
}

}
