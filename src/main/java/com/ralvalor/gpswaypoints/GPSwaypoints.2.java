package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;

public class GPSwaypoints extends Activity implements View.OnTouchListener, SensorEventListener {

	GraphicsSurface ourSurfaceView; // Object of class GraphicsSurface
    
    double Latitude, Longitude, Altitude;
    double GPSLatitude, GPSLongitude, GPSAltitude;
    boolean GPShasAltitude;
    double NetworkLatitude, NetworkLongitude, NetworkAltitude;
    boolean NetworkhasAltitude;
    GeomagneticField GeoMagField;
        
    Location CurrentLocation;
    SoundPool sp;
    
    int sound1, sound2, sound3;
    
    Thread FileIO_Thread;
    Thread loadThread;
    
    boolean Button_Info_Pressed;
    boolean Button_Prev_Pressed, Button_Prev_Released, Button_Next_Pressed, Button_Next_Released;

    SensorManager SensorM;
    Sensor accSensor;
    LocationManager locManager;
    Location lastKnownLocation;
    boolean hasGPS;
    boolean hasNetLoc;

    Toast toast;
    Handler myHandler;  
    // Used with postDelayed() and removeCallbacks()
    
    File filePath = new File(Environment.getExternalStorageDirectory() + "/examplesoft");
    String fileNameImport = "";
    boolean IO_Thread_started = false;
    boolean importing_gpx = false;
    boolean soundOn = true;
    int WAYPOINT_PTR = 0;
    boolean LocationFound = false;
    int LocationMode = 0;
    boolean GPSlocationListernerStarted = false;
    boolean NetworklocationListernerStarted = false;
    long lastLocationTime = 0L;
    boolean lastknown = false;
    boolean GPSPostitionSet = false;
    boolean NetworkPostitionSet = false;
    boolean SetLocationMode = false;
    boolean SetLocationPressed = false;
    boolean setlocationdone = false;
    long setlocationfinishtime = 0L;
    boolean SL_WorldMapPress = false;
    boolean ResumeDone = false;
  		
    @Override
    public void onBackPressed() {
     	// In set-location mode Back only ends that mode, stamping the finish time, instead of
     	// leaving the activity.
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
       ourSurfaceView.pause();
       // The pool is released here because onResume always builds a new SoundPool and reloads the
       // three clicks.
       sp.release();
       // Preferences are saved before waiting on the worker threads, so they are stored even if a
       // join is interrupted.
       set_prefs();
       // Wait for a running load to finish before the activity goes to the background.
       if(loadThread.isAlive()){
    	   try {
			loadThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
       }
       // Join the file I/O thread and drop the reference so the next import starts a fresh thread.
       if(FileIO_Thread !=null){
		   try{
			   FileIO_Thread.join();
		   }catch(InterruptedException e){
			   e.printStackTrace();
		   }
		   FileIO_Thread = null;
    	}
	   // Only unregister if onResume found a sensor, since the listener is registered only when
	   // one exists.
	   if(MagneticSensorFound || AccSensorFound){
		   	SensorM.unregisterListener(this);
	   }
	   // Stops the periodic runnable scheduled in onResume; a new Handler is created there on
	   // every resume.
	   myHandler.removeCallbacks(runnable); 
    }  
         
    // ==============================================================================================
    
    LocationListener locationListenerGPS, locationListenerNetwork;
      
    @Override
	protected void onResume() {
	    super.onResume();
	    ourSurfaceView.resume(); 
	    // Touch and mode flags are reset on every resume so no press carries over from before the
	    // pause.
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
	    // The waypoint list is cleared before the preferences are read, then the stored
	    // WAYPOINT_PTR is selected.
	    waypoints_clear();
	    init_prefs();
	    waypoint_set(WAYPOINT_PTR);
	    // Up to 5 simultaneous streams; 3 is the music stream type.
	    sp = new SoundPool(5, 3, 0);
	    sound1 = sp.load(this, R.raw.clicka, 1);
		sound2 = sp.load(this, R.raw.clickup, 1);
		sound3 = sp.load(this, R.raw.clickdown, 1);	
	    lastKnownLocation = null;
	    GeoMagField = null;
	    // LocationMode 0 prefers GPS and falls back to Network, 1 is GPS only, 2 is Network only.
	    if(LocationMode==0){
		   	if(hasGPS){
		   		// A cached fix gives an immediate position and declination while the listener
		   		// waits for a live one.
		   		lastKnownLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    	if(lastKnownLocation != null){
		    		CurrentLocation = lastKnownLocation;
			    	GPSLatitude = Latitude = lastKnownLocation.getLatitude();
			    	GPSLongitude = Longitude = lastKnownLocation.getLongitude();
			    	GPShasAltitude = lastKnownLocation.hasAltitude();
			    	if(GPShasAltitude){
			    		GPSAltitude = Altitude = lastKnownLocation.getAltitude();
			    	}else{
			    		// With no altitude in the fix, 0.0 is used both for display and for the
			    		// declination model.
			    		Altitude = GPSAltitude = 0.0;
			    	}
			    	GPSPostitionSet = true;
			    	// Declination converts magnetic compass bearings to true north for the current
			    	// place and time.
			    	GeomagneticField g = new GeomagneticField((float)Latitude, (float)Longitude, (float)Altitude, System.currentTimeMillis()); 
			        NorthOffset = g.getDeclination();
			        LocationFound = true;
		    		lastLocationTime = System.currentTimeMillis();
		    		calcDistanceBearing();
		    	}
		    	// The GPS listener starts even when no cached fix was found.
		    	getlocationGPS();
		   	}else if(hasNetLoc){
		   		lastKnownLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    	if(lastKnownLocation != null){
		    		CurrentLocation = lastKnownLocation;
			    	// Marks the position as a cached fix; the listeners clear this when a live fix
			    	// arrives.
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
		   		// Neither provider exists, so the user is pointed to entering a location by hand.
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
	    	// A missing GPS provider is reported, but any cached position already set is kept.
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
			// Without an accelerometer the listener is not registered, and onPause skips
			// unregistering it.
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
        	GetMagSensorDetails();
        }
	     // --- end get Sensor values
	     // schedule the periodic runnable on the Handler
	     myHandler = new Handler();  
	     // The first run of the runnable comes 150 ms after resume.
	     myHandler.postDelayed(runnable, 150);
	  // Marks that resume finished setting up the sound pool, sensors and handler.
	  ResumeDone = true;
	   
	}
 // ==============================================================================================
    
    private void getlocationGPS() {
    	// The started flag keeps a second GPS listener from being registered while one is active.
    	if(!GPSlocationListernerStarted){
	    	locationListenerGPS = new LocationListener() {
		        public void onLocationChanged(Location location) {
		          GPSLatitude = location.getLatitude();
		          GPSLongitude = location.getLongitude();
		          GPShasAltitude = location.hasAltitude();
			      if(GPShasAltitude){
			    	  GPSAltitude = location.getAltitude();
			      }else{
			    	  // A fix without altitude is stored as 0.0 so earlier altitude values are not
			    	  // reused.
			    	  GPSAltitude = 0.0;
			      }
			      GPSPostitionSet = true;
			      // GPS fixes are always stored, but they drive the displayed position only in
			      // modes 0 and 1.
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
		    		// If the mode changed to Network only, the GPS listener removes itself on its
		    		// next fix.
		    		if(LocationMode>1){  // GPS not used in this mode, so stop listening
		        		GPSlocationListernerStarted = false;
		        		locManager.removeUpdates(locationListenerGPS);
		        	}
		        }
		        public void onStatusChanged(String provider, int status, Bundle extras) {}
		        public void onProviderEnabled(String provider) {}
		        public void onProviderDisabled(String provider) {}
		      };
		    // Updates at most every 1000 ms, with no minimum distance, so fixes come even when
		    // standing still.
		    locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, locationListenerGPS);
		    GPSlocationListernerStarted = true;
	    }
    }
    
    private void getlocationNetwork() {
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
			      // Network fixes drive the position in mode 0 too, until GPS takes over.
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
		          // In mode 0 the Network fix serves only until GPS is running, so after one fix
		          // it stops listening.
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
		    // Same 1000 ms, 0 m update settings as GPS.
		    locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0f, locationListenerNetwork);
		    NetworklocationListernerStarted = true;
    	}
    }

 // ==============================================================================================
    

    boolean MagneticSensorFound, AccSensorFound;
    

    float NorthOffset;
    
    private void fileDialogImport() {
    	if(filePath.exists()){
			File[] file = filePath.listFiles();
			// len is the real file count; len2 is at least 1 so the list can hold a placeholder
			// when the folder is empty.
			final int len = file.length;
			int len2 = len;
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
					// Positions at or past len can only be the placeholder, so tapping it selects
					// nothing.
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
						// The chosen name must exactly match a listed entry; an empty or untouched
						// field fails the check.
						String newfilename = tv2.getText().toString();
						boolean exists = false;
						if(len>0) for(int i=0; i< len; i++){
							if(newfilename.equals(kfileList[i])) exists=true;
						}
						if(exists){
							fileNameImport = newfilename;
							// Only one file I/O thread is started; the import flag is set whether
							// or not it was already running.
							if(!IO_Thread_started){
								file_io_thread(); // multi-threaded file input-output process
							}
							importing_gpx = true;
						}else{
							// The toast is posted through runOnUiThread.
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
    
} // end class GPSwaypoints extends Activity
