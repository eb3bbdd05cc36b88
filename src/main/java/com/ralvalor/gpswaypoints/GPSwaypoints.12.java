package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.SensorEventListener;
import android.view.SurfaceView;
import android.view.View;
import java.util.Locale;

public class GPSwaypoints extends Activity implements View.OnTouchListener, SensorEventListener {
	static final String[] OptionTitles = new String[]{"Sound","Units","Location","Coordinates"};
	static final String[] OL_Sound_Text = new String[]{"On","Off"};
	static final String[] OL_Units_Text = new String[]{"meters / km","feet / miles","meters / miles"};
	static final String[] OL_Location_Text = new String[]{"GPS/Network","GPS","Network"};
	static final String[] OL_Coordinates_Text = new String[]{"Degrees","Degrees Minutes","Deg Min Sec"};
	
	static final String[] OptionTitles2 = new String[]{"Edit Waypoint","New Waypoint","Import","Export","Delete"};
	static final String[] OL2_Export_Text = new String[]{"This Waypoint","All Waypoints"};
	static final String[] OL2_Delete_Text = new String[]{"This Waypoint","All Waypoints"};

	float ArrowhalfSize,CompassRinghalfSize,CompassRingCover_X,CompassRingCover_Y;

	boolean Button_Info_Pressed,Button_Prev_Pressed,Button_Prev_Released,Button_Next_Pressed,Button_Next_Released;
	long Button_Info_Presstime,Button_Prev_Presstime,Button_Prev_Releasetime,Button_Prev_Shifttime;
	long Button_Next_Presstime,Button_Next_Shifttime,Button_Next_Releasetime;
	float Button_Next_Left,Button_Prev_Left,Button_Prev_Top,Button_Next_Top,Button_Info_Left,Button_Info_Top;
	float Button_EditWaypoint_Left,Button_Settings_Left;
	float Button_EditWaypoint_Top,Button_Settings_Top;

	double Latitude,Longitude;

	float Phi;

	float GPSText_Loc_X,GPSText_Loc_X2,GPSText_Loc_Y,GPSText_Loc_Y2,GPSText_Loc_Y3,GPSText_Loc_Y4,CenterX,CenterY;
	float DISPLAY_Width,DISPLAY_Height,Icon_Width,Icon_Height,LEVEL_Left,LEVEL_Top,LEVEL_Width,LEVEL_Height;

	float DistanceText_X,DistanceText_Y,DistanceText_Yb,DistanceErrorText_X,DistanceErrorText_Y;
	float NMF_X,NMF_Y,NMF_Y2;

	float OLHeight;
	float OL_Options_Left,OL_Options_TextStartX,OL_Options_TextSze,OL_Options_Top,OL_Options_Width;
	int OL_Options_PixelsPerRow;
	float OL_Sound_Left,OL_Sound_PixelsPerRow,OL_Sound_TextStartX,OL_Sound_Top,OL_Sound_Width;
	float OL_Units_Left,OL_Units_PixelsPerRow,OL_Units_TextStartX,OL_Units_Top,OL_Units_Width;
	float OL_Location_Left,OL_Location_PixelsPerRow,OL_Location_TextStartX,OL_Location_Top,OL_Location_Width;
	float OL_Coordinates_Left,OL_Coordinates_PixelsPerRow,OL_Coordinates_TextStartX,OL_Coordinates_Top,OL_Coordinates_Width;

	float OL2Height;
	float OL2_Options_Left,OL2_Options_TextStartX,OL2_Options_TextSze,OL2_Options_Top,OL2_Options_Width;
	int OL2_Options_PixelsPerRow;
	float OL2_Export_Left,OL2_Export_PixelsPerRow,OL2_Export_TextStartX,OL2_Export_Top,OL2_Export_Width;
	float OL2_Delete_Left,OL2_Delete_PixelsPerRow,OL2_Delete_TextStartX,OL2_Delete_Top,OL2_Delete_Width;

	Canvas canvas;
	Bitmap bm_ti1;
	Bitmap bm_ti10;
	Bitmap bm_ti11;
	Bitmap bm_ti2;
	Bitmap bm_ti3;
	Bitmap bm_ti4;
	Bitmap bm_ti5;
	Bitmap bm_ti6;
	Bitmap bm_ti7;
	Bitmap bm_ti8;
	Bitmap bm_ti9;

	boolean SLButton_From_GPS_Pressed,SLButton_From_Network_Pressed;
	long SLButton_From_GPS_Presstime,SLButton_From_Network_Presstime;
	float SLButton_From_GPS_Left,SLButton_From_GPS_Top;
	float SLButton_From_Network_Left,SLButton_From_Network_Top;

	float SLButton_Done_Left,SLButton_Cancel_Left,SLButton_Done_Top,SLButton_Cancel_Top;
	boolean SLButton_Done_Pressed,SLButton_Cancel_Pressed,SLButton_Set1_Pressed,SLButton_Set2_Pressed;
	long SLButton_Done_Presstime,SLButton_Cancel_Presstime,SLButton_Set1_Presstime,SLButton_Set2_Presstime;

	public class GraphicsSurface extends SurfaceView implements Runnable {


		/**
		 * Maps an icon number 1 to 11 to its bitmap. Number 6 draws bm_ti10 and number 10 draws
		 * bm_ti6; every other number, including 0 and 12, draws nothing.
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

				// No drawing is done while the surface is not valid, and the loop keeps spinning
				// until it is.
				if (ourHolder.getSurface().isValid()) {

					currenttime=System.currentTimeMillis();
					if ((lasttime-currenttime) < 10) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {

						}
						currenttime=System.currentTimeMillis();
					}
					// Milliseconds since the previous frame. This drives the open and close speed
					// of the option lists, so their timing does not depend on frame rate.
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

						calcAngle();

						canvas = ourHolder.lockCanvas();
						canvas.drawRGB(0,0,0);

						// Loading ring sweep in degrees, with loadingprogress counted out of 34
						// steps. For example, 17 steps gives 180 degrees. The sweep is capped at a
						// full circle.
						a = ((loadingprogress*360f)/34);
						if (a > 360) {
							a = 360;
						}
						int alpha1;
						for (i=0;i<a;i++) {
							// Segment alpha ramps from 50 to about 200 around the ring. Once the
							// sweep passes 120 degrees, the leading segments get 54 extra alpha.
							// For example, at a=240 the segments below 180 degrees are brighter,
							// which makes a bright band chase the sweep.
							alpha1 = (int) (50 + (i*150/360));
							if ((a > 120) && (i<((a-120)*1.5f))) alpha1 = (int) (104 + (i*150/360));
							p_compassring.setAlpha(alpha1);
							// Subtracting 90 degrees starts segment 0 at the top of the screen
							// instead of at the right.
							float cc = (float) (((((i-90))))/180*Math.PI);
							float xx1 = (float) (DISPLAY_Width*0.3f * Math.cos(cc));
							float yy1 = (float) (DISPLAY_Width*0.3f * Math.sin(cc));
							canvas.drawLine(DISPLAY_Width*0.5f+xx1, DISPLAY_Height*0.5f+yy1, DISPLAY_Width*0.5f+xx1*0.7f, DISPLAY_Height*0.5f+yy1*0.7f, p_compassring);
						}

						LoadTextOffset = p_pl.measureText("Loading")*0.5f;
						path = new Path();
						// The "Loading" baseline is turned by Phi plus 90 degrees so the text
						// follows the device angle from calcAngle. The path is centred on the
						// screen and spans half the text width on each side, so the text stays
						// centred however it is rotated.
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

						if (SetLocationMode == true) {

							// location setter
							text="Edit Waypoint";
							// hemi is reused here for the waypoint number suffix, shown 1-based.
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

							// The custom waypoint fields are read once into locals, so the
							// longitude and latitude lines of one frame use the same values.
							double CustomLatitude1 = CustomLatitude;
							double CustomLongitude1 = CustomLongitude;
							double CustomAltitude1 = CustomAltitude;
							boolean CustomhasAltitude1 = CustomhasAltitude;
							// longitude
							text="Longitude = ";
							hemi1=" E";
							if (CustomLongitude1 < 0) hemi1=" W";
							lon = Math.abs(CustomLongitude1);
							if (OPTION_CoordinateMode == 0) {
								text = text + String.format(Locale.US,"%.6f", lon) + "\u00B0";
							} else 
								if (OPTION_CoordinateMode == 1) {
									// Degrees and decimal minutes. For example, 12.5 becomes 12°
									// 30.0000'.
									int londeg = (int) Math.floor(lon);
									text = text+ String.valueOf(londeg) + "\u00B0"+" ";
									lon = lon - londeg;
									text = text+String.format(Locale.US,"%.4f", lon*60)+"'";
								} else {
									// Degrees, minutes and seconds. For example, 12.5125 becomes
									// 12° 30' 45.00".
									int londeg = (int) Math.floor(lon);
									text = text+ String.valueOf(londeg) + "\u00B0"+" ";
									lon = lon - londeg;
									// The remainders are clamped at zero because the subtractions,
									// including the one using float lonmin/60f, can leave a tiny
									// negative value that would print as a minus sign.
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
							if (SL_WorldMapPress==true) {
								canvas.drawLine(SL_WorldMap_Left, SLCrossHair_Y, SL_WorldMap_Left+SL_WorldMap_Width, SLCrossHair_Y, p_CrossHair_hl);
								canvas.drawLine(SLCrossHair_X, SL_WorldMap_Top, SLCrossHair_X, SL_WorldMap_Top+SL_WorldMap_Height, p_CrossHair_hl);
							}
							canvas.drawLine(SL_WorldMap_Left, SLCrossHair_Y, SL_WorldMap_Left+SL_WorldMap_Width, SLCrossHair_Y, p_CrossHair);
							canvas.drawLine(SLCrossHair_X, SL_WorldMap_Top, SLCrossHair_X, SL_WorldMap_Top+SL_WorldMap_Height, p_CrossHair);

							canvas.drawRect(SL_IconGrid_Left, SL_IconGrid_Top, SL_IconGrid_Left+SL_IconGrid_Width, SL_IconGrid_Top+SL_IconGrid_Height, p_SLIcon_Background);

							float x = SL_IconGridStartX;
							float y = SL_IconGridStartY;

							// The icon grid has two rows of six slots, with the row breaking at
							// slot 7. Slot 12 draws no bitmap but can still show the selection box
							// when CustomIcon is 12.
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


							if (SLButton_Set1_Pressed == true) {
								// A pressed button stays highlighted for 500 ms. The flag is
								// cleared here by the render loop, not by the touch handler.
								if ((currenttime - SLButton_Set1_Presstime) > 500) SLButton_Set1_Pressed = false;
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top, p_SLButtons_hl);
							} else {
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top, null);
							}

							if (SLButton_Set2_Pressed == true) {
								if ((currenttime - SLButton_Set2_Presstime) > 500) SLButton_Set2_Pressed = false;
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top2, p_SLButtons_hl);
							} else {
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top2, null);
							}

							if (SLButton_Set3_Pressed == true) {
								if ((currenttime - SLButton_Set3_Presstime) > 500) SLButton_Set3_Pressed = false;
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top3, p_SLButtons_hl);
							} else {
								canvas.drawBitmap(bm_set, SLButton_Set_Left, SLButton_Set_Top3, null);
							}

							if (GPSPostitionSet == true) {
								// The "from GPS" button appears only once a GPS position has been
								// set and GPS is in use: mode 1, or mode 0 with the GPS listener
								// started. The network button below follows the same rule with
								// mode 2.
								if ((LocationMode == 1) || ((LocationMode == 0) && (GPSlocationListernerStarted==true))) {
									if (SLButton_From_GPS_Pressed == true) {
										if ((currenttime - SLButton_From_GPS_Presstime) > 500) SLButton_From_GPS_Pressed = false;
										canvas.drawBitmap(bm_from_gps, SLButton_From_GPS_Left, SLButton_From_GPS_Top, p_SLButtons_hl);
									} else {
										canvas.drawBitmap(bm_from_gps, SLButton_From_GPS_Left, SLButton_From_GPS_Top, null);
									}
								}
							}
							if (NetworkPostitionSet == true) {
								if ((LocationMode == 2) || ((LocationMode == 0)&&(NetworklocationListernerStarted==true))) {
									if (SLButton_From_Network_Pressed == true) {
										if ((currenttime - SLButton_From_Network_Presstime) > 500) SLButton_From_Network_Pressed = false;
										canvas.drawBitmap(bm_from_network, SLButton_From_Network_Left, SLButton_From_Network_Top, p_SLButtons_hl);
									} else {
										canvas.drawBitmap(bm_from_network, SLButton_From_Network_Left, SLButton_From_Network_Top, null);
									}
								}
							}

							if (SLButton_Done_Pressed == true) {
								if ((currenttime - SLButton_Done_Presstime) > 500) SLButton_Done_Pressed = false;
								canvas.drawBitmap(bm_done, SLButton_Done_Left, SLButton_Done_Top, p_SLButtons_hl);
							} else {
								canvas.drawBitmap(bm_done, SLButton_Done_Left, SLButton_Done_Top, null);
							}

							if (SLButton_Cancel_Pressed == true) {
								if ((currenttime - SLButton_Cancel_Presstime) > 500) SLButton_Cancel_Pressed = false;
								canvas.drawBitmap(bm_cancel, SLButton_Cancel_Left, SLButton_Cancel_Top, p_SLButtons_hl);
							} else {
								canvas.drawBitmap(bm_cancel, SLButton_Cancel_Left, SLButton_Cancel_Top, null);
							}



							// Fades in from black as the location screen opens, with alpha falling
							// from 255 to about 5 over LocationFadeTime.
							if ((currenttime-LocationScreenStarttime) < LocationFadeTime) {
								alpha = (int) (255-(250*(currenttime-LocationScreenStarttime)/LocationFadeTime));
								if (alpha < 0) alpha=0;
								if (alpha > 255) alpha = 255;
								p_fadeintocal.setAlpha(alpha);
								canvas.drawRect(LEVEL_Left, LEVEL_Top, LEVEL_Left+LEVEL_Width, LEVEL_Top+LEVEL_Height, p_fadeintocal);
							}	
							// Fades out to black after Done or Cancel. After a full
							// LocationFadeTime the loop leaves location mode and starts the fade
							// back in on the main screen.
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

							lat = Latitude;
							lon = Longitude;
							// normal mode
							text="";

							if (LocationFound == true) {
								hemi1=" E";
								if (lon < 0) hemi1=" W";
								lon = Math.abs(lon);
								if (OPTION_CoordinateMode == 0) {
									text = text + String.format(Locale.US,"%.6f", lon) + "\u00B0";
									// Pads with leading spaces so the columns line up. For
									// example, 5.1 gets two spaces and 45 gets one, while 120 gets
									// none.
									if (lon < 10) text= " "+text;
									if (lon < 100) text= " "+text;
								} else 
									if (OPTION_CoordinateMode == 1) {
										int londeg = (int) Math.floor(lon);
										// In this mode text is still empty, so the padding lands
										// before the degrees. The check on minutes below 10 adds a
										// space before the minutes field.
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
									text = "last";
									offset = p_GPS_agoText.measureText(text);
									canvas.drawText(text, GPSText_Loc_X2-offset, GPSText_Loc_Y, p_GPS_agoText);
									text = "known";
									offset = p_GPS_agoText.measureText(text);
									canvas.drawText(text, GPSText_Loc_X2-offset, GPSText_Loc_Y3, p_GPS_agoText);
								} else {
									// The age of the last fix, in milliseconds.
									dtime = System.currentTimeMillis()-lastLocationTime;
									dtime2 = (int) Math.floor(dtime/1000.0f);
									// The "Ns ago" label appears only from 2 s on. It fades in
									// between 2000 and 3000 ms; for example, 2500 ms gives alpha
									// 125.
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
									// When no target is ready, a dash placeholder is drawn in the
									// same shape as the formatted value for each coordinate mode.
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
							offset = p_TargetGPS_No.measureText(text);
							canvas.drawText(text, TargetGPSText_X_No, TargetGPSText_Y, p_TargetGPS_No);
							// - name
							canvas.drawText(target_Name, TargetGPSText_X_No+offset, TargetGPSText_Y, p_TargetGPS_Name);

							// A strip in the background colour is painted over the right side,
							// which cuts off long waypoint names at TargetGPSText_OverflowX.
							canvas.drawRect(TargetGPSText_OverflowX, TargetGPSText_OverflowY, DISPLAY_Width, TargetGPSText_OverflowY+TargetGPSText_OverflowHeight, p_background);

							// target icon
							draw_icon((int)target_Icon,TargetIcon_X, TargetIcon_Y);

							// Waypoint Arrow
							canvas.drawBitmap(bm_background, LEVEL_Left, LEVEL_Top, null);

							// The ring stays at 90 degrees unless there is both a location fix and
							// a magnetic sensor. With both, it turns by MagPhi and NorthOffset,
							// and negative angles are lifted into the positive range.
							ang2 = 90;
							if ((LocationFound == true) && (MagneticSensorFound == true)) {
								ang2 = 90 - MagPhi-NorthOffset;
								while (ang2 < 0) ang2=ang2+360;
							}
							ringMatrix.reset(); 
							ringMatrix.postRotate(ang2,CompassRinghalfSize,CompassRinghalfSize); 
							ringMatrix.postTranslate(CenterX-CompassRinghalfSize,CenterY-CompassRinghalfSize); 
							if (upsidedown==true) { 
								canvas.drawBitmap(bm_compass_ring_r, ringMatrix, null);
							} else {
								canvas.drawBitmap(bm_compass_ring, ringMatrix, null);
							}

							if (bearinganddistance_set == true) {
								dist = target_Distance;
								if (MagneticSensorFound == true) {
									// The arrow angle is the ring angle plus the target bearing.
									// When upsidedown is set the bearing is subtracted, so the
									// arrow turns the other way.
									ang3 = (float) (ang2+target_Bearing);
									if (upsidedown==true) {
										ang3 = (float) (ang2-target_Bearing);
									}

									arrowMatrix.reset(); 
									arrowMatrix.postRotate(ang3,ArrowhalfSize,ArrowhalfSize); 
									arrowMatrix.postTranslate(CenterX-ArrowhalfSize,CenterY-ArrowhalfSize); 
									// The arrow is tinted by distance: p_arrow_hl1 below
									// CloseDistance, p_arrow_hl2 below MedDistance, and untinted
									// otherwise.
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

							// The ring cover is drawn after the arrow so it sits on top of it.
							canvas.drawBitmap(bm_compass_ring_cover, CompassRingCover_X, CompassRingCover_Y, null);

							if (bearinganddistance_set==true) {

								dist = target_Distance;
								disterror = target_DistanceError;
								double targetDistance = target_Distance;
								idisterror = target_DistanceError;
								// Beyond 1500 m the error figure is hidden. Without an error line,
								// the distance text moves to DistanceText_Yb.
								if (dist>1500) disterror = 0;
								// Converts metres to feet. For example, 1609.344 m gives 5280 ft,
								// which is one mile.
								idist = dist/0.3048f;
								if (disterror>0) {
									idisterror = idisterror/0.3048f;
								}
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
										text = String.valueOf(dist);
										text=text+" km";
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
										// Errors below 10 are shown with one decimal; larger
										// errors are rounded to a whole number.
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

								} else {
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


							if (Button_Prev_Pressed == true) {

								// Hold-to-repeat: after 800 ms the list steps every 200 ms, and
								// every 100 ms after 3 s. Each repeat moves 1 waypoint, 2 after 6
								// s, 4 after 9 s and 6 after 12 s, each step playing the click
								// sound when sound is on.
								if ((System.currentTimeMillis() - Button_Prev_Presstime)>800) {
									int inter = 200;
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
								// After release, the highlight stays for 400 ms before the pressed
								// flag clears.
								if ((System.currentTimeMillis() - Button_Prev_Releasetime)>400) {
									Button_Prev_Pressed=false;
								} 
							} else {
								canvas.drawBitmap(bm_prev, Button_Prev_Left, Button_Prev_Top, null);
							}

							if (Button_Next_Pressed == true) {
								if ((System.currentTimeMillis() - Button_Next_Presstime)>800) {
									int inter = 200;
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
								if ((System.currentTimeMillis() - Button_Next_Releasetime)>400) {
									Button_Next_Pressed=false;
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
								// The info highlight lasts 2 s.
								if ((System.currentTimeMillis() - Button_Info_Presstime)>2000) {
									Button_Info_Pressed=false;
								}
							} else {
								canvas.drawBitmap(bm_info, Button_Info_Left, Button_Info_Top, null);
							}

							if (OLoptions_Open==true) {
								// Opening progress runs from 0 to 100 at 0.2 per ms, so opening or
								// closing takes 500 ms. SelectedOption resets to -1 only once the
								// list is fully closed.
								OLoptions_PC = OLoptions_PC + (0.2f*deltatime);
								if (OLoptions_PC > 100) OLoptions_PC = 100;
							} else {
								if (OLoptions_PC > 0) {
									OLoptions_PC = OLoptions_PC - (0.2f*deltatime);
									if (OLoptions_PC < 0) {
										OLoptions_PC = 0;
										SelectedOption = -1;
									}
								}
							}

							float pcheight,left;
							//draw selectable Options List
							if (OLoptions_PC > 0) {
								// The panel slides with double the progress, so it is fully in
								// place at 50. The text then fades in over the second half; for
								// example, progress 75 gives alpha 130.
								pcheight = OLoptions_PC*2;
								if (pcheight > 100) pcheight=100;
								OLHeight = OL_Options_PixelsPerRow*4;
								// This list slides in from the left; list 2 below slides in from
								// the right.
								left = (float) (OL_Options_Left-(OL_Options_Width*(1-(0.01f*pcheight))));
								canvas.drawRect(left, OL_Options_Top-OLHeight, left+OL_Options_Width, OL_Options_Top, p_OL_Background);

								if (OLoptions_PC>50) {
									alph = (int) (255-(((100-OLoptions_PC)/50)*250));
									p_OL_Text.setAlpha(alph);

									vtoffset = (float) (OL_Options_PixelsPerRow*0.7f);
									vtoffset2 = (float) (OL_Options_PixelsPerRow*0.65f);
									voffset = OL_Options_Top-OLHeight;
									for (i=0;i<4;i++) {
										canvas.drawLine(OL_Options_Left, voffset, left+OL_Options_Width, voffset, p_OLLine);
										if (i==SelectedOption) {
											canvas.drawText(OptionTitles[(int) i], OL_Options_TextStartX+left, voffset+vtoffset, p_OL_Text_hl);
											canvas.drawText("\u25B6", left+OL_Options_Width-(OL_Options_TextSze*1.2f), voffset+vtoffset2, p_OL_Text_Arrow_hl);
										} else {
											canvas.drawText(OptionTitles[(int) i], OL_Options_TextStartX+left, voffset+vtoffset, p_OL_Text);
											canvas.drawText("\u25B6", left+OL_Options_Width-(OL_Options_TextSze*1.2f), voffset+vtoffset2, p_OL_Text_Arrow);
										}
										voffset = (float) (voffset+OL_Options_PixelsPerRow);
									}
								}

							}

							// Sub-lists are drawn only while the list is opening or open and at
							// least 90 percent there, so they never show during the slide.
							if ( OLoptions_Open && (OLoptions_PC >= 90)) {
								//draw selectable Sound List
								if (SelectedOption == 0) {
									canvas.drawRect(OL_Sound_Left, OL_Sound_Top, OL_Sound_Left+OL_Sound_Width, OL_Sound_Top+(OL_Sound_PixelsPerRow*2), p_OL_Background);
									vtoffset = (float) (OL_Sound_PixelsPerRow*0.7f);
									voffset = OL_Sound_Top;
									for (i=0; i<2 ; i++) {
										canvas.drawLine(OL_Sound_Left, voffset, OL_Sound_Left+OL_Sound_Width, voffset, p_OLLine);
										// Without an accelerometer, "On" is drawn disabled and
										// only "Off" can appear selected.
										if ( (AccSensorFound==false) && (i != 1)) {
											canvas.drawText(OL_Sound_Text[(int) i], OL_Sound_TextStartX, voffset+vtoffset, p_OL_Text_dis);
										} else {
											if (i==OL_Sound_SelectedOption) {
												canvas.drawText(OL_Sound_Text[(int) i], OL_Sound_TextStartX, voffset+vtoffset, p_OL_Text_hl);
											} else {
												canvas.drawText(OL_Sound_Text[(int) i], OL_Sound_TextStartX, voffset+vtoffset, p_OL_Text);
											}
										}
										voffset = (float) (voffset+OL_Sound_PixelsPerRow);
									}
									canvas.drawLine(OL_Sound_Left, voffset, OL_Sound_Left+OL_Sound_Width, voffset, p_OLLine);
								}
								//draw selectable Units List
								if (SelectedOption == 1) {
									canvas.drawRect(OL_Units_Left, OL_Units_Top, OL_Units_Left+OL_Units_Width, OL_Units_Top+(OL_Units_PixelsPerRow*3), p_OL_Background);
									vtoffset = (float) (OL_Units_PixelsPerRow*0.7f);
									voffset = OL_Units_Top;
									for (i=0;i<3 ;i++) {
										canvas.drawLine(OL_Units_Left, voffset, OL_Units_Left+OL_Units_Width, voffset, p_OLLine);
										// Without a location fix, only the first units entry is
										// drawn enabled.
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
										voffset = (float) (voffset+OL_Units_PixelsPerRow);
									}
									canvas.drawLine(OL_Units_Left, voffset, OL_Units_Left+OL_Units_Width, voffset, p_OLLine);
								}

								//draw selectable GPS Setup List
								if (SelectedOption == 2) {
									canvas.drawRect(OL_Location_Left, OL_Location_Top, OL_Location_Left+OL_Location_Width, OL_Location_Top+(OL_Location_PixelsPerRow*3), p_OL_Background);
									vtoffset = (float) (OL_Location_PixelsPerRow*0.7f);
									voffset = OL_Location_Top;
									vtoffset2 = (float) (OL_Options_PixelsPerRow*0.65f);
									for (i=0;i<3 ;i++) {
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
										voffset = (float) (voffset+OL_Location_PixelsPerRow);
									}
									canvas.drawLine(OL_Location_Left, voffset, OL_Location_Left+OL_Location_Width, voffset, p_OLLine);
								}

								//draw selectable Coordinates List
								if (SelectedOption == 3) {
									canvas.drawRect(OL_Coordinates_Left, OL_Coordinates_Top, OL_Coordinates_Left+OL_Coordinates_Width, OL_Coordinates_Top+(OL_Coordinates_PixelsPerRow*3), p_OL_Background);
									vtoffset = (float) (OL_Coordinates_PixelsPerRow*0.7f);
									voffset = OL_Coordinates_Top;
									for (i=0;i<3;i++) {
										canvas.drawLine(OL_Coordinates_Left, voffset, OL_Coordinates_Left+OL_Coordinates_Width, voffset, p_OLLine);
										if (i==OL_Coordinates_SelectedOption) {
											canvas.drawText(OL_Coordinates_Text[(int) i], OL_Coordinates_TextStartX, voffset+vtoffset, p_OL_Text_hl);
										} else {
											canvas.drawText(OL_Coordinates_Text[(int) i], OL_Coordinates_TextStartX, voffset+vtoffset, p_OL_Text);
										}
										voffset = (float) (voffset+OL_Coordinates_PixelsPerRow);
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
								OL2Height = OL2_Options_PixelsPerRow*5;
								left = OL2_Options_Left+((OL2_Options_Width*(1-(0.01f*pcheight))));
								canvas.drawRect(left, OL2_Options_Top-OL2Height, left+OL2_Options_Width, OL2_Options_Top, p_OL2_Background);

								if (OL2options_PC>50) {
									alph = (int) (255-(((100-OL2options_PC)/50)*250));
									p_OL2_Text.setAlpha(alph);

									vtoffset = (float) (OL2_Options_PixelsPerRow*0.7f);
									vtoffset2 = (float) (OL2_Options_PixelsPerRow*0.65f);
									voffset = OL2_Options_Top-OL2Height;
									for (i=0;i<5;i++) {
										canvas.drawLine(OL2_Options_Left, voffset, left+OL2_Options_Width, voffset, p_OL2Line);
										if (i==SelectedOption2) {
											canvas.drawText(OptionTitles2[(int) i], OL2_Options_TextStartX+left, voffset+vtoffset, p_OL2_Text_hl);
											// Rows 3 and 4, Export and Delete, open sub-lists, so
											// they carry the left arrow.
											if (i>2) canvas.drawText("\u25C0", left+(OL2_Options_TextSze*0.2f), voffset+vtoffset2, p_OL2_Text_Arrow_hl);
										} else {
											canvas.drawText(OptionTitles2[(int) i], OL2_Options_TextStartX+left, voffset+vtoffset, p_OL2_Text);
											if (i>2) canvas.drawText("\u25C0", left+(OL2_Options_TextSze*0.2f), voffset+vtoffset2, p_OL2_Text_Arrow);
										}
										voffset = (float) (voffset+OL2_Options_PixelsPerRow);
									}
								}

							}

							if ( OL2options_Open && (OL2options_PC >= 90)) {
								//draw selectable Export List
								if (SelectedOption2 == 3) {
									canvas.drawRect(OL2_Export_Left, OL2_Export_Top, OL2_Export_Left+OL2_Export_Width, OL2_Export_Top+(OL2_Export_PixelsPerRow*2), p_OL2_Background);
									vtoffset = (float) (OL2_Export_PixelsPerRow*0.7f);
									voffset = OL2_Export_Top;
									for (i=0; i<2 ; i++) {
										canvas.drawLine(OL2_Export_Left, voffset, OL2_Export_Left+OL2_Export_Width, voffset, p_OL2Line);
										// "This Waypoint" is drawn disabled when no target is
										// ready.
										if ((target_ready==false) && (i==0)){
											canvas.drawText(OL2_Export_Text[(int) i], OL2_Export_TextStartX, voffset+vtoffset, p_OL2_Text_dis);
										} else {
											if (i==OL2_Export_SelectedOption) {
												canvas.drawText(OL2_Export_Text[(int) i], OL2_Export_TextStartX, voffset+vtoffset, p_OL2_Text_hl);
											} else {
												canvas.drawText(OL2_Export_Text[(int) i], OL2_Export_TextStartX, voffset+vtoffset, p_OL2_Text);
											}
										}
										voffset = (float) (voffset+OL2_Export_PixelsPerRow);
									}
									canvas.drawLine(OL2_Export_Left, voffset, OL2_Export_Left+OL2_Export_Width, voffset, p_OL2Line);
								}
								//draw selectable Delete List
								if (SelectedOption2 == 4) {
									canvas.drawRect(OL2_Delete_Left, OL2_Delete_Top, OL2_Delete_Left+OL2_Delete_Width, OL2_Delete_Top+(OL2_Delete_PixelsPerRow*2), p_OL2_Background);
									vtoffset = (float) (OL2_Delete_PixelsPerRow*0.7f);
									voffset = OL2_Delete_Top;
									for (i=0;i<2 ;i++) {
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

										voffset = (float) (voffset+OL2_Delete_PixelsPerRow);
									}
									canvas.drawLine(OL2_Delete_Left, voffset, OL2_Delete_Left+OL2_Delete_Width, voffset, p_OL2Line);
								}

							}






							if (SetLocationPressed == true) {
								alpha = (int) (250*(currenttime-SetLocationPressTime)/LocationFadeTime);
								if (alpha < 0) alpha=0;
								if (alpha > 255) alpha = 255;
								p_fadeintocal.setAlpha(alpha);
								canvas.drawRect(LEVEL_Left, LEVEL_Top, LEVEL_Left+LEVEL_Width, LEVEL_Top+LEVEL_Height, p_fadeintocal);
								// The switch to location mode happens at 65 percent of the fade
								// time, when alpha is about 162. The location screen then carries
								// on with its own fade-in from near black.
								if (currenttime-SetLocationPressTime > (LocationFadeTime*0.65f)) {
									SetLocationPressed = false;
									SetLocationMode=true;
									LocationScreenStarttime = System.currentTimeMillis();
								}
							}

							if (fadebackin==true) {
								// The fade back in after leaving location mode takes alpha from
								// 255 down to about 5 over fadebackinduration.
								alpha = (int) (255-(250*(currenttime-fadebackinstarttime)/fadebackinduration));
								if (alpha < 0) alpha=0;
								if (alpha > 255) alpha = 255;
								p_fadeintocal.setAlpha(alpha);
								canvas.drawRect(LEVEL_Left, LEVEL_Top, LEVEL_Left+LEVEL_Width, LEVEL_Top+LEVEL_Height, p_fadeintocal);
								if (currenttime-fadebackinstarttime > fadebackinduration) fadebackin=false;
							}

						}
						// Posts the frame drawn by either branch; the canvas was locked just
						// before the branch.
						ourHolder.unlockCanvasAndPost(canvas);
					}

				}
			}
		}

	}


}
