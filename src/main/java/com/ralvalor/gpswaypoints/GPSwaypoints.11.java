package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

@SuppressWarnings("unused")
public class GPSwaypoints extends Activity implements View.OnTouchListener,  SensorEventListener
{
	//Big points
    float DISPLAY_Width,DISPLAY_Height, CenterX, CenterY;
    float LEVEL_Top, LEVEL_Left,  LEVEL_Height, LEVEL_Width;
    
    //Compass rings
    float CompassRinghalfSize,CompassRingSize,CompassRingCover_X,CompassRingCover_Y;
     
    //Arrows
    float ArrowhalfSize,ArrowSize;
	
    //GPS
    float GPSText_Loc_X, GPSText_Loc_Y, GPSText_Loc_Y2, GPSText_Loc_Y3, GPSText_Loc_Y4, GPSText_Loc_X2, GPSText_Size; 
    float TargetGPSText_X, TargetGPSText_Lat_Y, TargetGPSText_Lon_Y;
    float Icon_Width, Icon_Height;
    
    //Distance
    float DistanceText_X, DistanceText_Y, DistanceText_Yb, DistanceText_Size, DistanceErrorText_X, DistanceErrorText_Y, DistanceErrorText_Size, LocationTextSize2;
    
    //NotMovingFar
    float NMF_X,NMF_Y,NMF_Y2;
    
    //Buttons
    float Button_Settings_Width,Button_Settings_Height,Button_Settings_Left,Button_Settings_Top;
    float Button_EditWaypoint_Width,Button_EditWaypoint_Height,Button_EditWaypoint_Left,Button_EditWaypoint_Top;
    float Button_Prev_Width,Button_Prev_Height,Button_Prev_Left,Button_Prev_Top;
    float Button_Next_Width,Button_Next_Height,Button_Next_Left,Button_Next_Top;
    float Button_Info_Width,Button_Info_Height,Button_Info_Left,Button_Info_Top;

	
  
    
    //Overlay_Options
    float  OL_Options_Left,OL_Options_Top,OL_Options_Width,OL_Options_TextSze,OL_Options_TextStartX;
    int OL_Options_PixelsPerRow;
    
    //Overlay_Sound
    float  OL_Sound_Left,OL_Sound_Top,OL_Sound_Width,OL_Sound_TextStartX,OL_Sound_PixelsPerRow;
    
    //Overlay_Units
    float  OL_Units_Left,OL_Units_Top,OL_Units_Width,OL_Units_TextStartX,OL_Units_PixelsPerRow;

    //Overlay_Location
    float  OL_Location_Left,OL_Location_Top,OL_Location_Width,OL_Location_TextStartX,OL_Location_PixelsPerRow;
    
    //Overlay_Coordinates
    float  OL_Coordinates_Left,OL_Coordinates_Top,OL_Coordinates_Width,OL_Coordinates_TextStartX,OL_Coordinates_PixelsPerRow;
    

    //Overlay_Options2
    float  OL2_Options_Left,OL2_Options_Top,OL2_Options_Width,OL2_Options_TextSze,OL2_Options_TextStartX;
    int OL2_Options_PixelsPerRow;
    
    //Overlay_Export
    float  OL2_Export_Left,OL2_Export_Top,OL2_Export_Width,OL2_Export_TextStartX,OL2_Export_PixelsPerRow;
    
    //Overlay_Delete
    float  OL2_Delete_Left,OL2_Delete_Top,OL2_Delete_Width,OL2_Delete_TextStartX,OL2_Delete_PixelsPerRow;
    
   //Select Location
    float SL_WorldMap_Left,SL_WorldMap_Top,SL_WorldMap_Width,SL_WorldMap_Height;
    float SL_Title_TextY,SL_Name_TextY,SL_Latitude_TextY,SL_Longitude_TextY,SL_Longitude_TextX,SL_Elevation_TextX,SL_Latitude_TextX,SL_TitleTextSize,SL_LocationTextSize;
    float SLButton_Set_Left, SLButton_Set_Top, SLButton_Set_Width, SLButton_Set_Height, SLButton_Set_Top2, SLButton_Set_Top3;
    float SLButton_From_GPS_Left, SLButton_From_GPS_Top, SLButton_From_GPS_Width, SLButton_From_GPS_Height;
    float SLButton_From_Network_Left, SLButton_From_Network_Top, SLButton_From_Network_Width, SLButton_From_Network_Height;
    float SLButton_Done_Left, SLButton_Done_Top, SLButton_Done_Width, SLButton_Done_Height;
    float SLButton_Cancel_Left, SLButton_Cancel_Top, SLButton_Cancel_Width, SLButton_Cancel_Height;
    float SL_IconGrid_Left, SL_IconGrid_Top, SL_IconGrid_Width, SL_IconGrid_Height;
    float SL_IconGrid_Delta, SL_IconGridStartX, SL_IconGridStartY;

    
    
    /**
     * Must run after DISPLAY_Width and DISPLAY_Height are set; every position below is derived
     * from the LEVEL box, and the crosshair step at the end reads the map rectangle, so it has to
     * come last.
     */
    private void init_graphics(){
		
		
		
		// Layout is designed on a 1080x1920 portrait grid and scaled uniformly into the largest
		// box of that 9:16 shape that fits the display. If the height ratio is the smaller one,
		// height limits the scale and the box is centred horizontally; otherwise width limits it
		// and the box is centred vertically. Example: on 1440x2960, 2960/1920=1.54 and
		// 1440/1080=1.33, so width limits, LEVEL_Height=2560 and LEVEL_Top=200.
		if(DISPLAY_Height/1920f<DISPLAY_Width/1080f)
		{
			LEVEL_Top=0;
			LEVEL_Height=DISPLAY_Height;
			LEVEL_Width=(DISPLAY_Height/1920f)*1080;
			// Centres the box horizontally; the spare width is split evenly on both sides.
			LEVEL_Left=(DISPLAY_Width-LEVEL_Width)*0.5f;
		}
		else
		{
			LEVEL_Left=0;
			LEVEL_Width=DISPLAY_Width;
			LEVEL_Height=(DISPLAY_Width/1080f)*1920;
			// Centres the box vertically; on a display wider than 9:16 this stays at zero or above
			// because the width limits the scale.
			LEVEL_Top =(DISPLAY_Height-LEVEL_Height)*0.5f;
		}
		CenterX = LEVEL_Left+LEVEL_Width*0.5f;
		CenterY = LEVEL_Top+LEVEL_Height*0.5f;
		
		//Compass Ring
		CompassRinghalfSize=(int)(LEVEL_Width)*0.5f;
		CompassRingSize=CompassRinghalfSize+CompassRinghalfSize;
		//Top left corner of square to cover compass ring 
		CompassRingCover_X=CenterX-CompassRinghalfSize;
		CompassRingCover_Y=CenterY-CompassRinghalfSize;
		
		//Arrows
		ArrowhalfSize=(int)(LEVEL_Width)/1080f*310;
		ArrowSize=ArrowhalfSize+ArrowhalfSize;
		
		//GPS
	    GPSText_Loc_X = LEVEL_Left+(int)(230*LEVEL_Width/1080);
	    // Each coordinate below is a design-pixel value scaled by the same factor, then truncated
	    // to a whole pixel before the box offset is added. Example: 1745*2560/1920 is about
	    // 2326.7, which becomes 2326.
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
        
        
        //NotMovingFar
        NMF_X=LEVEL_Left+(int)(540*LEVEL_Width/1080);
        NMF_Y =LEVEL_Top+(int)(935*LEVEL_Height/1920); 
        NMF_Y2 =LEVEL_Top+(int)(1025*LEVEL_Height/1920); 
        
        //Buttons on Main Interface
        Button_Settings_Width = (int)(LEVEL_Width*132/1080);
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
        OL_Options_TextSze=OL_Options_PixelsPerRow*0.5f;
        OL_Options_Width=OL_Options_PixelsPerRow*3.9f;
        OL_Options_Left=LEVEL_Left+OL_Options_PixelsPerRow*0.2f;
        OL_Options_TextStartX=OL_Options_TextSze;
        // The options column starts four rows down so that the side panels, placed zero to three
        // rows above its top, begin at the same header line of 210 design pixels.
        OL_Options_Top=LEVEL_Top+(int)(LEVEL_Height*210/1920)+4*OL_Options_PixelsPerRow;
          
        // The Sound, Units, Location and Coordinates panels all sit just right of the options
        // column, separated by a gap of 0.15 rows. Each panel's top is offset upward by its own
        // row count from OL_Options_Top, so each one lines up with the row that opens it.
        OL_Sound_Left=OL_Options_Left+OL_Options_Width+0.15f*OL_Options_PixelsPerRow;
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
        // This overlay is anchored to the right edge of the box, with a margin of 0.2 rows.
        OL2_Options_Left=LEVEL_Left+LEVEL_Width-OL2_Options_Width-OL2_Options_PixelsPerRow*0.2f;
        OL2_Options_TextStartX=OL2_Options_TextSze*1.4f;
        // The offset is five rows, one more than the first overlay. Export and Delete sit two rows
        // and one row above this top.
        OL2_Options_Top=LEVEL_Top+(int)(LEVEL_Height*210/1920)+5*OL2_Options_PixelsPerRow;
        

        OL2_Export_Top=OL2_Options_Top-2*OL2_Options_PixelsPerRow;
        OL2_Export_Width=OL2_Options_PixelsPerRow*4.4f;
        OL2_Export_PixelsPerRow=OL2_Options_PixelsPerRow;
        // Export and Delete open to the left of the right-anchored column, so their Left is
        // computed from that column minus their own width and the gap.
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
        // The grid step follows the height scale only, so grid cells keep a 150-design-pixel
        // spacing vertically and use the same spacing horizontally.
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
        // Divided by 960 rather than 1080, so each button is about 0.47 of the box width.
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
        
      
        // Recomputed here so the crosshair follows the newly sized map rectangle.
        updateCrossHair();
 		              
    }

/**
 * Drawing surface driven by its own thread. resume() starts a fresh thread, and pause() clears the
 * flag and waits for that thread to end.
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
     * Must only be called after resume(), because ourThread is null until then. The loop always
     * ends after one join attempt, whether or not the join was interrupted.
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
        // The flag is set before the thread starts, so run() sees it true from its first check.
        isRunning = true;
        ourThread = new Thread(this);
        ourThread.start();
    }
 

  }
 

/**
 * Maps longitude from -180 to 180 onto the map's width and latitude from -90 to 90 onto its
 * height, with north at the top. Example: a longitude of 90 lands at three quarters of the width,
 * and a latitude of 45 lands at one quarter of the height from the top.
 */
private void updateCrossHair(){
        
        
        SLCrossHair_X=(float)(SL_WorldMap_Left+SL_WorldMap_Width*0.5f + ((double)CustomLongitude/180.0)*SL_WorldMap_Width*0.5);
        SLCrossHair_Y=(float)(SL_WorldMap_Top+SL_WorldMap_Height*0.5f - ((double)CustomLatitude/90.0)*SL_WorldMap_Height*0.5);
        
        
        // Out-of-range coordinates are clamped to the map edges, so the crosshair never draws
        // outside the map rectangle.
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
