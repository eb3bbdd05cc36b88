package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import java.io.File;

public class GPSwaypoints extends Activity implements View.OnTouchListener,SensorEventListener {
	
	static final int mags_historylength = 220;

	static final int g_historylength = 100;

	static final int max_waypoints = 500;

	/**
	 * Must equal OptionTitles.length; OptionRootCount2 likewise must equal OptionTitles2.length.
	 */
	static final int OptionRootCount=4;
	static final int OptionRootCount2=5;

	static final String[] OptionTitles = {"Sound", "Units", "Location", "Coordinates"};
	static final String[] OL_Sound_Text = {"On", "Off"};
	static final String[] OL_Units_Text = {"meters / km", "feet / miles", "meters / miles"};
	static final String[] OL_Location_Text = {"GPS/Network", "GPS", "Network"};
	static final String[] OL_Coordinates_Text = {"Degrees", "Degrees Minutes", "Deg Min Sec"};

	static final String[] OptionTitles2 = {"Edit Waypoint", "New Waypoint", "Import", "Export", "Delete"};

	static final String[] OL2_Export_Text = {"This Waypoint", "All Waypoints"};
	static final String[] OL2_Delete_Text = {"This Waypoint", "All Waypoints"};

	/**
	 * Each count must equal the length of its matching text array, e.g. OL_Units_Options is 3 for
	 * the three OL_Units_Text entries.
	 */
	static final int OL_Sound_Options = 2;
	static final int OL_Units_Options = 3;
	static final int OL_Location_Options = 3;
	static final int OL_Coordinates_Options = 3;

	static final int OL2_Export_Options = 2;
	static final int OL2_Delete_Options = 2;

	float OL_Options_Top,
	OL_Options_Left,
	OL_Options_Width,
	OL_Options_TextSze,
	OL_Options_TextStartX;

	float OLHeight;
	float OL2Height;
	
	
	float OL2_Options_Top,
	OL2_Options_Left,
	OL2_Options_Width,
	OL2_Options_TextSze,
	OL2_Options_TextStartX;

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
	 * Rate at which the option list's open percentage changes, in percent per second; 200 opens it
	 * fully in 500 ms.
	 */
	static final float OLoptions_PCperSec = 200;

	int OL_Options_PixelsPerRow;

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
	 * Times in milliseconds: the info button needs a 2000 ms hold, next and previous a 400 ms
	 * hold, then step every 200 ms while held.
	 */
	static final int Button_Info_PressDuration = 2000;
	static final int Button_Next_PressDuration = 400;
	static final int Button_Prev_PressDuration = 400;
	static final int Button_Next_ShiftInterval = 200;
	static final int Button_Prev_ShiftInterval = 200;
	static final int maxloadingprogress = 34;


	int ImportStart;
	int ImportEnd;

	Handler myHandler;

	double Latitude;
	double Longitude;
	double Altitude;
	double GPSAltitude;
	boolean	GPShasAltitude;
	Location CurrentLocation;
	float Roll;
	float Pitch;
	float Theta;
	float Phi;	
	float Beta_ic;
	float Gamma_ic;
	float Epsilon_ic;
    GeomagneticField GeoMagField;
	float	DISPLAY_Width;
	float	DISPLAY_Height;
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

	Canvas canvas;

	float	CompassRingSize;
	float	CompassRingCover_X;
	float	CompassRingCover_Y;
	float	ArrowSize;
	float	CompassRinghalfSize;
	float	ArrowhalfSize;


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

	float	LEVEL_Top;
	float	LEVEL_Left;
	float	LEVEL_Width;
	float	LEVEL_Height;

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

	float	SL_IconGrid_Top;
	float	SL_IconGrid_Left;
	float	SL_IconGrid_Width;
	float	SL_IconGrid_Height;

	float	SL_IconGridStartX;
	float	SL_IconGridStartY;
	float	SL_IconGrid_Delta;

	float	SL_WorldMap_Top;
	float	SL_WorldMap_Left;
	float	SL_WorldMap_Width;
	float	SL_WorldMap_Height;

	float	TargetIcon_X;
	float	TargetIcon_Y;

	float	CenterX;
	float	CenterY;

	long currenttime;
	long lasttime;

	SensorManager SensorM;
	Sensor magSensor;
	Sensor accSensor;

	boolean AccSensorFound;
	boolean MagneticSensorFound;
	String MagSensorVendor;
	String MagSensorName;
	int MagSensorVersion;
	float MagSensorResolution;
	float MagSensorPower;
	float MagSensorRange;


	float NMF_X,NMF_Y,NMF_Y2;

	String[] fileList;
	boolean	upsidedown;
	boolean	soundOn = true;

	double target_Latitude;
	double target_Longitude;
	boolean	target_ready;

	/**
	 * Initial value of sufficient length to exercise text overflow handling when the name is
	 * drawn.
	 */
	String target_Name = "Home 123456789Home 123456789Home 123456789Home 123456789";
	int target_Icon = 1;
	double target_Bearing;
	double target_Distance;
	double target_DistanceError;

	boolean bearinganddistance_set;

	SharedPreferences prefs;

	GraphicsSurface ourSurfaceView;

	boolean LocationScreenNew;


	//EditWayPoint Screen
	int EditWayPointIndex;
	int WAYPOINT_PTR;
	/**
	 * All WAYPOINT_ arrays are parallel: one index describes one waypoint across latitude,
	 * longitude, icon, name and set flag, up to max_waypoints (500) entries.
	 */
	double [] WAYPOINT_Latitude = new double[max_waypoints];
	double [] WAYPOINT_Longitude = new double[max_waypoints];
	int [] WAYPOINT_Icon = new int[max_waypoints];
	String [] WAYPOINT_Name = new String[max_waypoints];
	boolean [] WAYPOINT_Set = new boolean[max_waypoints];


	static final int SLButtons_PressDuration = 500;

	//Import Waypoints

	double [] ImportWAYPOINT_Latitude = new double[max_waypoints];
	double [] ImportWAYPOINT_Longitude = new double[max_waypoints];
	int [] ImportWAYPOINT_Icon = new int[max_waypoints];
	String [] ImportWAYPOINT_Name = new String[max_waypoints];
	boolean [] ImportWAYPOINT_Set = new boolean[max_waypoints];

	boolean	LocationFound;
	int	LocationMode;
	LocationManager locManager;
	LocationListener locationListenerGPS;
	LocationListener locationListenerNetwork;

	boolean hasGPS;
	boolean hasNetLoc;
	boolean GPSlocationListernerStarted;
	boolean NetworklocationListernerStarted;
	long lastLocationTime;
	boolean lastknown;

	boolean CustomPostitionSet;
	double CustomLatitude;
	double CustomLongitude;
	int CustomIcon;
	String CustomName = "";
	double CustomAltitude;
	boolean CustomhasAltitude;
	float CustomOffset = -5.54f;
	float CloseDistance = 10.0f;
	float MedDistance = 30.0f;

	boolean GPSPostitionSet;
	boolean NetworkPostitionSet;
	int OPTION_CoordinateMode = 1;




	Location lastKnownLocation,TargetLocation;

	boolean SetLocationMode;
	long LocationScreenStarttime;
	int LocationFadeTime = 400;
	boolean SetLocationPressed;
	long SetLocationPressTime;
	boolean setlocationdone;
	long setlocationfinishtime;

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

	boolean Button_Info_Pressed;
	long Button_Info_Presstime;

	boolean Button_Next_Pressed,Button_Next_Released;
	long Button_Next_Presstime;
	long Button_Next_Shifttime;

	boolean Button_Prev_Pressed,Button_Prev_Released;
	long Button_Prev_Presstime;
	long Button_Prev_Shifttime;
	long Button_Next_Releasetime;
	long Button_Prev_Releasetime;
	boolean SL_WorldMapPress;

	double GPSLatitude;
	double GPSLongitude;

	boolean firstMagMeasurementdone;


	float	MagSensortime_const = 1000.0f;

	float	uTESLAvalueR;
	float	uTESLAvalueX;
	float	uTESLAvalueY;
	float	uTESLAvalueZ;
	float	MagTheta;
	float	MagPhi;
	float	Inclination;
	float	NorthOffset;


	/**
	 * Ring buffers of mags_historylength (220) magnetometer samples per axis with their times;
	 * mags_history_ptr indexes the next slot.
	 */
	float[] mags_0 = new float[mags_historylength];
	float[] mags_1 = new float[mags_historylength];
	float[] mags_2 = new float[mags_historylength];
	long[] mags_t = new long[mags_historylength];
	int mags_history_ptr;


	/**
	 * Ring buffers of g_historylength (100) accelerometer samples per axis with their times;
	 * ghistory_ptr indexes the next slot.
	 */
	float[] xArray = new float[g_historylength];
	float[] yArray = new float[g_historylength];
	float[] zArray = new float[g_historylength];
	long[] timeArray = new long[g_historylength];
	int ghistory_ptr;
	float aX,aY,aZ,aXC,aYC,aZC;
	float aX2,aY2,aZ2,aXC2,aYC2,aZC2;

	/**
	 * Per-axis magnetometer scale factors start at 1 so raw readings pass unchanged until
	 * calibration sets them.
	 */
	float Xmf = 1.0f,Ymf = 1.0f,Zmf = 1.0f,Xmf_ic,Ymf_ic,Zmf_ic;
	float Xmax,Ymax,Zmax;
	Path path,path2; 

	long readingCount;
	float deviceRotation;
	
	float originaloffsetPhi,offsetPhi,targetoffsetPhi,Rmag;
	float Beta,Gamma,originalEpsilon,Epsilon;	
	float aXCal1,aXCal2,aXCal3,aYCal1,aYCal2,aYCal3,aZCal1,aZCal2,aZCal3;
	boolean anglecalcs,calcalcs,sensorread;
	boolean ResumeDone;
	boolean Graphicsloaded;
	boolean fadebackin;
	double NetworkLatitude;

	long fadebackinstarttime;
	int fadebackinduration = 300;
	Thread FileIO_Thread;
	int loadingprogress; 
	boolean OLoptions_Open;
	float OLoptions_PC;
	long deltatime;
	int SelectedOption = -1;
	int OL_Sound_SelectedOption;
	int OL_Units_SelectedOption;
	int OL_Location_SelectedOption;
	/**
	 * Indexed in the same order as OL_Location_Text; only the first three entries are set in
	 * onCreate.
	 */
	boolean OL_Location_Enabled[] = { true,true,true,true,true };
	int OL_Coordinates_SelectedOption;
	
	boolean OL2options_Open;
	float OL2options_PC;
	long deltatime2;
	int SelectedOption2 = -1;
	int OL2_Export_SelectedOption = -1;
	int OL2_Delete_SelectedOption = -1;
	boolean ExportAll;

	double NetworkLongitude;
	double NetworkAltitude;
	boolean	NetworkhasAltitude;

	Matrix ringMatrix = new Matrix();
	Matrix arrowMatrix = new Matrix();

	// Repeats the sensor calculations about every 100 ms, the delay kept between 20 and 1000 ms
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			
			long ntime;
			long startcalcstime = System.currentTimeMillis();
			// Skips the calculations until the first magnetometer reading exists, but the loop
			// keeps rescheduling itself so it picks up once readings arrive.
			if (firstMagMeasurementdone)
			{
				sensor_Calcs();
			}
			ntime = System.currentTimeMillis();

			int ndeltatime = (int)(ntime-startcalcstime);
		
			// Aims for a 100 ms period measured from the start of the calculations: a 30 ms run
			// waits 70 ms. A run over 80 ms still waits 20 ms, so the loop never spins without a
			// pause; the 1000 ms cap only matters if the clock steps back and ndeltatime goes
			// negative.
			int delay = 100-ndeltatime;
			if (delay<20)
				delay = 20;
			if (delay>1000)
				delay = 1000;
		     // Reposts itself on myHandler, so the loop runs until its callbacks are removed from
		     // that handler; myHandler must be set before the first post.
		     myHandler.postDelayed(this, delay);
			
		}
	};

	boolean	exporting_gpx;
	boolean	importing_gpx;

	Boolean GOOGLE = true;
	/**
	 * Files for import and export live in this folder on external storage.
	 */
	File filePath = new File(Environment.getExternalStorageDirectory() + "/examplesoft");

	String fileNameExport = "";
	String fileNameImport = "";
			
	boolean KeuwlsoftDirOk;
	int	FileCount	;
	boolean IO_Thread_started;

	int dpi;
	Thread loadThread;
	Toast toast;
	SoundPool sp;
	int sound1;
	int sound2;
	int sound3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on while the activity is shown so the compass and distance stay visible
		// without touching the device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		
		// Display size and density are captured once here; layout values derived from them assume
		// the size does not change while the activity lives.
		dpi = getResources().getDisplayMetrics().densityDpi;
		DISPLAY_Width = getResources().getDisplayMetrics().widthPixels;
		DISPLAY_Height = getResources().getDisplayMetrics().heightPixels;

		
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);		  
        Display display = wm.getDefaultDisplay();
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
		// Overrides the rotation switch above: Epsilon always ends as deviceRotation+90, so
		// ROTATION_90 gives 180 and ROTATION_270 gives 360, not 0, and ROTATION_180 gives 270, not
		// -90. Change this line, not the switch, to alter the start angle.
		Epsilon = originalEpsilon = deviceRotation+90;
		originaloffsetPhi = 0;
		offsetPhi = 0;
		targetoffsetPhi = offsetPhi;
		
		locManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		// Read once in onCreate, so a provider switched on or off later is not reflected in these
		// flags.
		hasGPS = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		hasNetLoc = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Entry 1 of OL_Location_Enabled matches "GPS" in OL_Location_Text and entry 2 matches
		// "Network"; a provider switched off when the activity is created greys out its choice.
		if (hasGPS== false)
		{
			OL_Location_Enabled[1] = false;
		}

		if (hasNetLoc== false)
		{
			OL_Location_Enabled[2] = false;
		}

		// Entry 0, "GPS/Network", is disabled only when both providers are off, since either one
		// alone can serve it.
		if ((hasNetLoc== false)&&(hasGPS==false))
		{
			OL_Location_Enabled[0] = false;
		}


		// Both start at the same moment so the first frame's time step is zero rather than the
		// time since epoch.
		lasttime = currenttime = System.currentTimeMillis();


		// Started before the surface view exists, so the loading thread must not assume
		// ourSurfaceView is set.
		load_thread();


		TargetLocation = new Location("target");
		
		// The surface gets this activity as its touch listener; touches reach onTouch here.
		ourSurfaceView = new GraphicsSurface(this);
		ourSurfaceView.setOnTouchListener(this);
		setContentView(ourSurfaceView);



	}

}
