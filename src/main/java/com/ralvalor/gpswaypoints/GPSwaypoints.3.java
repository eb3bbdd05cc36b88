package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class GPSwaypoints extends Activity implements View.OnTouchListener,
		SensorEventListener {


	// ---- GPX file import variables ---------
	int ImportEnd;
	int ImportStart;

	Toast toast;

	/**
	 * Folder used both for reading and writing GPX files.
	 */
	File filePath = new File(Environment.getExternalStorageDirectory()
			+ "/mapfiles");
	
	String fileNameExport = "";
    String fileNameImport = "";
    int FileCount = 0;
    
    boolean IO_Thread_started = false;
    boolean exporting_gpx = false;
			
	/**
	 * Zero-based slot index; dialogs show it plus one.
	 */
	int WAYPOINT_PTR = 0;

	/**
	 * Parallel arrays indexed by slot number, 500 slots; a slot counts as used only when
	 * WAYPOINT_Set is true.
	 */
	double WAYPOINT_Latitude [] = new double [500];
	double WAYPOINT_Longitude [] = new double [500];
	int WAYPOINT_Icon [] = new int [500];
	String WAYPOINT_Name [] = new String [500];
	boolean WAYPOINT_Set [] = new boolean[500];
	
	/**
	 * Staging area filled by import_gpx and copied into the live arrays only after the user
	 * confirms.
	 */
	double ImportWAYPOINT_Latitude [] = new double [500];
	double ImportWAYPOINT_Longitude [] = new double [500];
	int ImportWAYPOINT_Icon [] = new int [500];
	String ImportWAYPOINT_Name [] = new String [500];
	boolean ImportWAYPOINT_Set [] = new boolean[500];

	boolean ExportAll = false;
	
	/**
	 * Reads the whole file into memory, scans it for wpt or waypoint elements by plain text search
	 * and asks the user before overwriting slots. Toasts and dialogs go through runOnUiThread, so
	 * this may run off the UI thread.
	 */
	private void import_gpx () {
		boolean error = false;
		int cnicount = 0;
		int ImportWayPointCount = 0;
		String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals(state) ) {
			File file = new File(filePath, fileNameImport);
			
			StringBuilder sbuilder=new StringBuilder();
			BufferedReader reader = null;
			try{
			    reader = new BufferedReader(new FileReader(file));
			    String line;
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
			// Parsing is skipped on any read error; a toast has already been shown.
			if (!error) {	
			    String iString = sbuilder.toString();
			    int loc = 0;
			    int loc2 = 0;
			    int loce = 0;
			    int loce2 = 0;
			    String wptText = "";
			    
			    boolean success = false;
			    // Loop while another tag is found, allowing the count to reach 501; that extra
			    // step is what lets the "max reached" check below fire when the file holds more
			    // than 500 waypoints.
			    while ( loc >= 0 && ImportWayPointCount < (500+1) ) {
			    	// Search always starts at index 0 because iString is cut down after each
			    	// waypoint, so each pass sees only text not yet consumed.
			    	loc = iString.indexOf("<waypoint");
			    	// Whichever of the two tag spellings appears first is taken, so files mixing
			    	// both are read in document order.
			    	loc2 = iString.indexOf("<wpt"); // allow for a different format		    	
			    	if (loc < 0) {
			    		loc = loc2;
			    	}
			    	if (loc2 >= 0) {
			    		if (loc2 < loc) {
			    			loc = loc2;
			    		}		    	
			    	}
			    	
			    	if (loc >= 0) {
				    	loce = iString.indexOf("</waypoint", loc);
				    	loce2 = iString.indexOf("</wpt", loc);
				    	if (loce < 0) {
				    		loce = loce2;
				    	}
				    	if (loce2 >=0) {
				    		if (loce2 < loc) {
				    			loce = loce2;	
				    		}
				    	}
				    	
				    	// With no closing tag the rest of the file is taken as this waypoint's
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
				    	// The offset 5 is the length of lat=" so the substring starts at the first
				    	// digit; the same applies to lon=" below.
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
							    		success = true;
							    	}
					    		}
					    	}
				    	}
				    	
				    	if (success) {
					    	// - - - - - name
					    	String nameString = "";
					    	// The offset 6 is the length of <name>; a missing name leaves an empty
					    	// string rather than failing the waypoint.
					    	int name1 = wptText.indexOf("<name>");
					    	if (name1 >= 0) {
					    		int name2 = wptText.indexOf("</name>",name1+6);
					    		if (name2 >= 0) {
					    			nameString = wptText.substring(name1 + 6, name2);
					    		}
					    	}
					    	
					    	// - - - - icon type
					    	String iconString = "";
					    	// Reads the Icon="n" text that getGPXwpt writes inside desc, so
					    	// exported files keep their icon on reimport; offset 6 is the length
					    	// of Icon=".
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
						    		// Parsed as float, matching the float precision used on
						    		// export, then widened to double.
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
					    	// Icon numbers are clamped to 0..12, e.g. "15" becomes 12 and "-3"
					    	// becomes 0; text that is not a number gives 0 without failing the
					    	// waypoint.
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
					    	
				    		// Only the first 500 waypoints are stored; later ones still raise the
				    		// count so the overflow can be reported.
				    		if (success && ImportWayPointCount < 500) {
								ImportWAYPOINT_Latitude[ImportWayPointCount] = latitude_value;
					    		ImportWAYPOINT_Longitude[ImportWayPointCount] = longitude_value;
					    		ImportWAYPOINT_Icon[ImportWayPointCount] = icon_no;
					    		ImportWAYPOINT_Name[ImportWayPointCount] = nameString;
					    		ImportWAYPOINT_Set[ImportWayPointCount] = true;
				    		}
				    		ImportWayPointCount++;
				    	}
				    	
					    if (!success) {
					    	
					    	// Only the first unreadable waypoint shows a toast, so a bad file does
					    	// not queue one toast per entry.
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
				    	iString = iString.substring(loce);		    	
			    	}
			    }
			    // A count of 501 means the loop stopped on the cap, not at the end of the file.
			    if (ImportWayPointCount > 500) {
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
			    	// A single waypoint replaces the currently selected slot only; nothing is
			    	// written until OK is pressed.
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
			    		// Clamp to capacity before working out the target range.
			    		if (ImportWayPointCount >= 500) {
			    			ImportWayPointCount = 500;
			    		}
			    		// The range starts at the current slot but is shifted down if it would run
			    		// past slot 499. Example: pointer 480 and 30 waypoints gives 500-480=20
			    		// free slots, fewer than 30, so start is 470 and end 499.
			    		ImportStart = WAYPOINT_PTR;
			    		if (ImportWayPointCount > (500-WAYPOINT_PTR)) {
			    			ImportStart = 500-ImportWayPointCount;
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
												for (int i=ImportStart;i<=ImportEnd;i++) {
													WAYPOINT_Latitude[i] = ImportWAYPOINT_Latitude[count];
													WAYPOINT_Longitude[i] = ImportWAYPOINT_Longitude[count];
													WAYPOINT_Icon[i] = ImportWAYPOINT_Icon[count];
													WAYPOINT_Name[i] = ImportWAYPOINT_Name[count];
													WAYPOINT_Set[i] = true;
													count++;
												}
												// Selection moves to the first imported slot.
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
	
	private void fileDialogExport() {
			// Zero-pads the counter to four digits, e.g. FileCount 7 gives Location_File0007.gpx.
			String filen = String.valueOf(FileCount);
			while (filen.length() < 4) {
				filen = "0" + filen;
			}
			filen = "Location_File" + filen + ".gpx";
			
			if (filePath.exists()) {

				File[] file = filePath.listFiles();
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
						// Guards against a click position outside the file list.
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
										// Overwrite is detected only by exact name match against
										// files already in the folder when the dialog opened.
										if (len > 0) {
											for (int i=0;i<len;i++) {
												if (newfilename.equals(kfileList[i])) {
													overwrite = true;
												}
											}
										}
										fileNameExport = newfilename;

										if (overwrite) {
											overwrite_export_dialog();
										}
										else {
											// The worker thread is started once; setting
											// exporting_gpx is what asks it to write the file.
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
	 * Second confirmation before replacing an existing file; the export is triggered only on OK.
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
	 * Writes a GPX 1.1 document holding either every used slot or only the current one, depending
	 * on ExportAll.
	 */
	private void export_gpx() {
		boolean error = false;
		String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals(state) ) {			
			File file = new File(filePath, fileNameExport);
			// This initial content is never written; every write below replaces data first.
			byte [] data = new String ("data to write to file").getBytes();
			try {
				FileOutputStream fos = new FileOutputStream(file);
				
				data = new String("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n")
						.getBytes();
				fos.write(data);

				data = new String("<gpx version=\"1.1\" creator=\"GPS waypoints www.mapfiles.example\">\n")
						.getBytes();
				fos.write(data);

				data = new String("<metadata></metadata>\n").getBytes();
				fos.write(data);

				if (ExportAll) {
					// Empty slots are skipped so the file holds only waypoints that were set.
					for (int i=0;i<500;i++) {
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

				data = new String("</gpx>\n").getBytes();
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
		// The counter advances even after a failed export, so the next suggested name is always
		// new.
		FileCount++;		
	}

	private String getGPXwpt(int index) {
		String str="<wpt ";
		// Coordinates are written as float, about seven significant digits, which is also the
		// precision import reads back.
		str += "lat=" + "\"" + String.valueOf((float)WAYPOINT_Latitude[index])+"\"";
		str += " ";
		str += "lon=" + "\"" + String.valueOf((float)WAYPOINT_Longitude[index])+"\">\n";
		str += "<name>" +  WAYPOINT_Name[index] +"</name>\n";
		// The icon number is stored inside desc so the import search for Icon=" finds it.
		str += "<"+"desc>" + "Icon=\""+String.valueOf(WAYPOINT_Icon[index]) + "\""+"</desc>\n";
		str += "<time>" + "2015-11-12T22:22:00Z" + "</time>\n";
		str += "</wpt>\n";
		return str;
	}

}
