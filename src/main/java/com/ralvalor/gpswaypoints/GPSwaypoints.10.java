package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.view.View;

// Bitmap fields of the GPSwaypoints activity and the routine that decodes and scales
// the drawable resources, counting loading progress as it goes.
public class GPSwaypoints extends Activity implements View.OnTouchListener, SensorEventListener{
	
	/**
	 * Sizes in pixels used as scaling targets below. Each must be at least 1.0 once
	 * generateBitmaps runs, because the cast to int drops the fraction.
	 */
	float LEVEL_Width, LEVEL_Height, Button_Settings_Width, Button_Settings_Height,
	CompassRingSize, ArrowSize, Button_Prev_Width, Button_Prev_Height, Button_Next_Width,
	Button_Next_Height, Button_EditWaypoint_Width, Button_EditWaypoint_Height, Icon_Width,
	Icon_Height, Button_Info_Width, Button_Info_Height, SLButton_Set_Width,
	SLButton_Set_Height, SLButton_From_GPS_Width, SLButton_From_GPS_Height, SLButton_From_Network_Width,
	SLButton_From_Network_Height, SLButton_Done_Width, SLButton_Done_Height, SLButton_Cancel_Width,
	SLButton_Cancel_Height, SL_WorldMap_Width, SL_WorldMap_Height;
	
	Bitmap bm_background, bm_compass_ring, bm_compass_ring_r, bm_compass_ring_cover, bm_arrow, bm_settings,
	bm_prev, bm_next, bm_ti1, bm_ti2, bm_ti3, bm_ti4, bm_ti5, bm_ti6, bm_ti7, bm_ti8, bm_ti9, bm_ti10,
	bm_ti11, bm_editwaypoint, bm_info, bm_worldmap, bm_set, bm_from_gps, bm_from_network, bm_done,
	bm_cancel;
	
	/**
	 * Only ever incremented in the shown code, so it never goes down, and a second call to
	 * generateBitmaps adds another 32.
	 */
	int loadingprogress = 0;
      
	/**
	 * Decodes each drawable and scales it to its size field, adding 32 to loadingprogress in total
	 * (3 for the background, 2 for each of the three compass ring images, 1 for each of the other
	 * 23). A reader of loadingprogress that waits for completion must expect that sum. The size
	 * fields must be set before this runs. Each float is cut to an int, so 0.9 becomes 0, and
	 * Bitmap.createScaledBitmap throws IllegalArgumentException for a width or height of 0 or
	 * less.
	 */
	private void generateBitmaps(){
    // Larger images add more steps to the loading progress
    Bitmap bb = BitmapFactory.decodeResource(getResources(), R.drawable.background);
    // Three steps, as the full-screen image takes the longest to scale. Filtering is on for every
    // bitmap, giving smoother results when scaling.
    bm_background = Bitmap.createScaledBitmap(bb, (int)LEVEL_Width, (int)LEVEL_Height, true); loadingprogress++;loadingprogress++;loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.compassring);
    // The three ring images share one square size so they line up when drawn over each other. Each
    // counts two steps.
    bm_compass_ring = Bitmap.createScaledBitmap(bb, (int)CompassRingSize, (int)CompassRingSize, true); loadingprogress++;loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.compassringr);
    bm_compass_ring_r = Bitmap.createScaledBitmap(bb, (int)CompassRingSize, (int)CompassRingSize, true); loadingprogress++;loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.compassringcover);
    bm_compass_ring_cover = Bitmap.createScaledBitmap(bb, (int)CompassRingSize, (int)CompassRingSize, true); loadingprogress++;loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
    // The arrow is scaled square, so a non-square source image is stretched.
    bm_arrow = Bitmap.createScaledBitmap(bb, (int)ArrowSize, (int)ArrowSize, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.settings);
    bm_settings = Bitmap.createScaledBitmap(bb, (int)Button_Settings_Width, (int)Button_Settings_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.prev);
    bm_prev = Bitmap.createScaledBitmap(bb, (int)Button_Prev_Width, (int)Button_Prev_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.next);
    bm_next = Bitmap.createScaledBitmap(bb, (int)Button_Next_Width, (int)Button_Next_Height, true); loadingprogress++;
    bb = BitmapFactory.decodeResource(getResources(), R.drawable.editwaypoint);
    bm_editwaypoint = Bitmap.createScaledBitmap(bb, (int)Button_EditWaypoint_Width, (int)Button_EditWaypoint_Height, true); loadingprogress++;
    // All eleven ti images share one icon size, so changing Icon_Width or Icon_Height resizes them
    // all together.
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
    // The world map image is scaled to its own width and height, so its aspect ratio follows those
    // two fields and not the source image.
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
    // Last step. loadingprogress is only raised after each bitmap is assigned, so a given count
    // means the bitmaps before it are ready.
    bm_cancel = Bitmap.createScaledBitmap(bb, (int)SLButton_Cancel_Width, (int)SLButton_Cancel_Height, true); loadingprogress++;
	}
}
