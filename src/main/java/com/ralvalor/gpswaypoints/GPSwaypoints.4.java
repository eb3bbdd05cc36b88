package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import java.io.File;

public class GPSwaypoints extends Activity implements View.OnTouchListener, SensorEventListener {

	SharedPreferences prefs;
	
	//folder
	File filePath = new File(Environment.getExternalStorageDirectory()+"/samplesoft");
	boolean KeuwlsoftDirOk = false;	// true if folder ok to use
	int FileCount=0;
	
	//threads
	boolean IO_Thread_started = false;
	boolean exporting_gpx = false;
	boolean importing_gpx = false;
	Thread FileIO_Thread;
	
	Toast toast;
	
	boolean soundOn=true;

	//target
	double target_Latitude = 0d;
	double target_Longitude = 0d;
	boolean target_ready = false;
	String target_Name = "Home 123456789Home 123456789Home 123456789Home 123456789";
	int target_Icon = 1;
	boolean bearinganddistance_set = false;
	
	//waypoints
	int WAYPOINT_PTR = 0;	//currently displayed waypoint (number)
	double WAYPOINT_Latitude[] = new double [500];
	double WAYPOINT_Longitude[] = new double [500];
	int WAYPOINT_Icon[] = new int[500];
	String WAYPOINT_Name[] = new String[500];
	boolean WAYPOINT_Set[] = new boolean[500];	//true if the waypoint slot is in use

	int LocationMode = 0;
	int OPTION_CoordinateMode = 1;
	
	// magnetic sensor
	boolean MagneticSensorFound = false; 
	SensorManager SensorM;
	Sensor magSensor;
	//sensor details
	String MagSensorName;
	String MagSensorVendor;
	int MagSensorVersion;
	float MagSensorResolution;
	float MagSensorRange;
	float MagSensorPower;
	float Beta = 0f;
	float Gamma = 0f;
	float Epsilon = 0f;
	
	//graphics
	boolean Graphicsloaded = false;	//true when graphics fully loaded
	int loadingprogress = 0;	//incremented as loading steps finish
	Thread loadThread;
	
	int OL_Units_SelectedOption = 0;

private void file_io_thread(){
		
	FileIO_Thread = new Thread(new Runnable() {
			
		
	    public void run() {

	    IO_Thread_started = true;

	    	// The worker polls the two request flags every 200 ms until IO_Thread_started is
	    	// cleared. Each flag is cleared only after its job returns, so a request raised during
	    	// a job of the same kind is absorbed.
	    	while (IO_Thread_started){
	    		
	    		// Export runs before import in the same pass, so if both flags are set the export
	    		// sees the waypoints as they were before the import.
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
private void createKeuwlsoftDir () {
	// The flag starts true and is lowered only by SecurityException; mkdirs returning false, e.g.
	// because storage is unavailable, still leaves it true.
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
private void GetMagSensorDetails (){
	
	// magSensor is read only when MagneticSensorFound is set; otherwise the detail fields keep
	// their defaults.
	if (MagneticSensorFound) {
	 magSensor = SensorM.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	 // The rate is given in microseconds, so 25000 asks for about 40 readings per second.
	 SensorM.registerListener(this, magSensor, 25000);
	 MagSensorName = magSensor.getName();
	 MagSensorVendor = magSensor.getVendor();
	 MagSensorVersion = magSensor.getVersion();
	 MagSensorResolution = magSensor.getResolution();
	 MagSensorRange = magSensor.getMaximumRange();
	 MagSensorPower = magSensor.getPower();
	}
	
}
private void load_thread() {
	
	loadThread = new Thread(new Runnable() {		
		public void run() {
		    	
			//load graphics, paints and bitmaps in the background
			init_graphics();
			// loadingprogress counts finished steps, reaching 2 before generateBitmaps runs;
			// Graphicsloaded is set only after all three steps finish.
			loadingprogress++;
			init_paints();
			loadingprogress++;
			generateBitmaps();
			Graphicsloaded = true;
		}
	});
	loadThread.start();
}	
private void init_prefs() {
	
	prefs = getSharedPreferences("prefs", 0);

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
	// The 500 here must match the waypoint array sizes and the loops in set_prefs and init_prefs,
	// or indices go out of range or slots go unsaved.
	for (int i = 0; i < 500; i=i+1) {	    		
		if (!prefs.contains("WAYPOINT_Name" + i))editor.putString("WAYPOINT_Name" + i, WAYPOINT_Name[i]);
		if (!prefs.contains("WAYPOINT_Icon" + i))editor.putInt("WAYPOINT_Icon" + i, WAYPOINT_Icon[i]);
		if (!prefs.contains("WAYPOINT_Set" + i))editor.putBoolean("WAYPOINT_Set" + i, WAYPOINT_Set[i]);
	    // Latitude and longitude are stored as float, so each reload loses precision; about 7
	    // significant digits remain, e.g. 51.123456789 comes back near 51.12346.
	    if (!prefs.contains("WAYPOINT_Latitude" + i))editor.putFloat("WAYPOINT_Latitude" + i, (float)WAYPOINT_Latitude[i]);	//stored as float
	    if (!prefs.contains("WAYPOINT_Longitude" + i))editor.putFloat("WAYPOINT_Longitude" + i, (float)WAYPOINT_Longitude[i]);
	}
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
	
    for (int i = 0; i < 500; i=i+1) {
        WAYPOINT_Name[i] = prefs.getString("WAYPOINT_Name" + i, WAYPOINT_Name[i]);
		WAYPOINT_Icon[i] = prefs.getInt("WAYPOINT_Icon" + i, WAYPOINT_Icon[i]);
		WAYPOINT_Set[i] = prefs.getBoolean("WAYPOINT_Set" + i, WAYPOINT_Set[i]);
		WAYPOINT_Latitude[i] = prefs.getFloat("WAYPOINT_Latitude" + i, (float)WAYPOINT_Latitude[i]);	//stored as float
	    WAYPOINT_Longitude[i] = prefs.getFloat("WAYPOINT_Longitude" + i, (float)WAYPOINT_Longitude[i]);
	}
}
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
     for (int i = 0; i < 500; i=i+1) {
		editor.putString("WAYPOINT_Name" + i, WAYPOINT_Name[i]);
		editor.putInt("WAYPOINT_Icon" + i, WAYPOINT_Icon[i]);
		editor.putBoolean("WAYPOINT_Set" + i, WAYPOINT_Set[i]);
	    editor.putFloat("WAYPOINT_Latitude" + i, (float)WAYPOINT_Latitude[i]);	//stored as float
	    editor.putFloat("WAYPOINT_Longitude" + i, (float)WAYPOINT_Longitude[i]); //stored as float
	}
	editor.commit();
}
public void waypoints_clear() {
	//defaults erase waypoints
    for(int i=0;i< 500 ;i++){
		WAYPOINT_Latitude[i] = 0;
		WAYPOINT_Longitude[i] = 0;
		WAYPOINT_Icon[i] = 0;
		WAYPOINT_Name[i] = "";
		WAYPOINT_Set[i] = false;
    }
}
public void waypoint_delete (int wp_no) {	//erases waypoint and marks it as not set
	
	// wp_no must be 0 to 499, otherwise the array write throws before any preferences are saved.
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
public void waypoints_deleteall () {

	//defaults erase waypoints
	waypoints_clear();
	
	//also reset selected waypoint
	target_ready = false;
	target_Name="";
	target_Icon=0;
	bearinganddistance_set = false;
	
	// Saving straight away keeps the stored slots in step with the erased arrays.
	set_prefs();	//update preferences file immediately
	
}
public int waypoints_findfirstfree () {	//returns -1 if waypoints all used up

	//index of the first waypoint slot that is not set
	boolean found = false;
	int ptr = -1;

	// The loop stops at ptr 499 at most, so it checks slots 0 to 499 and then exits with found
	// still false when all are set.
	while ((!found) && (ptr < 500 - 1)){
		ptr++;
		if (WAYPOINT_Set[ptr] == false) found = true;
	}
	if (!found) ptr = -1;	//no found waypoint
	
	return ptr;
}
public void waypoints_previous () {
	
	//goto previous waypoint
	WAYPOINT_PTR--;
	// Stepping back from slot 0 wraps to 499; set and unset slots are both visited.
	if (WAYPOINT_PTR < 0) {
		WAYPOINT_PTR = 499;
	}
	waypoint_set (WAYPOINT_PTR);
}
public void waypoints_next () {
	
	//goto next waypoint
	WAYPOINT_PTR++;
	// Stepping forward past 499 wraps to 0.
	if (WAYPOINT_PTR >= 500) {
		WAYPOINT_PTR = 0;
	}
	waypoint_set (WAYPOINT_PTR);
}
public void waypoint_set (final int i) {
	
	target_Latitude = WAYPOINT_Latitude[i];
	target_Longitude = WAYPOINT_Longitude[i];
	target_Icon = WAYPOINT_Icon[i];
	target_Name = WAYPOINT_Name[i];
	// target_ready mirrors the slot's in-use flag, so moving onto an empty slot clears the target
	// instead of pointing at 0,0.
	target_ready = WAYPOINT_Set[i];
	bearinganddistance_set = false;
	
	// Bearing and distance are recomputed only for a slot in use; otherwise bearinganddistance_set
	// stays false.
	if (target_ready) calcDistanceBearing();	//recalculate bearing and distance for the new target
}

}
