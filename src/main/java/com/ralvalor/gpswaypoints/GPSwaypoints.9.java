package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.view.View;

public class GPSwaypoints extends Activity implements View.OnTouchListener, SensorEventListener
{
	Paint	p_clear,p_clear_h, p_fadeintocal,p_ProgressRing, p_arrow_hl1, p_arrow_hl2;
	Paint	p_cancel, p_cancel_h,p_CrossHair,	p_CrossHair_hl, p_background, p_dividingline;
	Paint	p_LocationText3,  p_GPS_Text1	,p_GPS_Text2, p_GPS_agoText, p_GPS_agoText2,p_TargetGPS_Text2,	p_TargetGPS_Text1,p_TargetGPS_No,p_TargetGPS_Name;
	Paint	p_DistanceText1,p_DistanceText, p_DistanceText2, p_DistanceErrorText1, p_DistanceErrorText2, p_DistanceErrorText;
	Paint	p_OLLine, p_OL_Background, p_OL_Text_hl,  p_OL_Text_dis, p_OL_Text, p_OL2Line, p_OL2_Background, p_OL2_Text_hl,  p_OL2_Text_dis, p_OL2_Text, p_OL2_Text_Arrow_hl, p_OL2_Text_Arrow, p_OL_Text_Arrow_hl, p_OL_Text_Arrow;
	Paint   p_SLIcon_Background, p_SLIcon_hl, p_SLIcon_hl2, p_SL_NameText, p_SL_LocationText, p_SL_TitleText, p_SL_TitleText2;
	Paint	p_Info_hl,p_PrevNext_hl, p_editwaypoint_hl, p_SLButtons_hl;
	
	// text sizes
	float GPSText_Size, TargetGPSText_Size,DistanceText_Size,DistanceErrorText_Size,LocationTextSize2;
	float OL_Options_TextSze, SL_TitleTextSize, SL_LocationTextSize;

	/**
	 * Text sizes are read from the size fields when this runs, so those fields must be set first;
	 * any paint made while a size is still 0 gets text size 0 and draws nothing visible.
	 */
	private void init_paints()
	{
		// Setup paints
		p_clear = new Paint(); p_clear.setColor(Color.argb(255,0,25,50)); 
		p_cancel = new Paint(); p_cancel.setColor(Color.argb(255,0,50,75));
		p_clear_h = new Paint(); p_clear_h.setColor(Color.argb(255,25,80,120)); 
		p_cancel_h = new Paint(); p_cancel_h.setColor(Color.argb(255,25,80,120));	
		
		// Opaque black, used as the fill that content fades into.
		p_fadeintocal = new Paint(); p_fadeintocal.setColor(Color.argb(255,0,0,0)); 
		p_ProgressRing = new Paint(); p_ProgressRing.setColor(Color.argb(255,0,150,255)); p_ProgressRing.setStrokeWidth(5);
		// STROKE style, so shapes drawn with this paint are outlined and not filled.
		p_dividingline = new Paint(); p_dividingline.setColor(Color.argb(255,245,135,20)); p_dividingline.setStrokeWidth(2); p_dividingline.setStyle(Style.STROKE);
		
		p_CrossHair = new Paint(); p_CrossHair.setColor(Color.argb(205,225,225, 20));p_CrossHair.setStrokeWidth(1);
		// Highlighted crosshair is wider (3 against 1) but more transparent (155 against 205) than
		// the normal one.
		p_CrossHair_hl = new Paint(); p_CrossHair_hl.setColor(Color.argb(155,205,205, 20));p_CrossHair_hl.setStrokeWidth(3);

		// Location text
		p_LocationText3 = new Paint(); 	
		p_LocationText3.setColor(Color.argb(255, 230,200,120));
		// The size is cast to int, so fractional sizes are dropped; 23.7 becomes 23. The OL paints
		// below take the float size without truncation.
		p_LocationText3.setTextSize((int)LocationTextSize2); p_LocationText3.setStyle(Style.FILL_AND_STROKE);
		// A text scale of 0.85 narrows glyphs to 85% width so longer coordinate strings fit. The
		// monospace typeface keeps digits in fixed columns so values don't shift sideways as they
		// change.
		p_GPS_Text1 = new Paint(); p_GPS_Text1.setColor(Color.argb(255, 180,180,180)); p_GPS_Text1.setTextSize((int)GPSText_Size);p_GPS_Text1.setTextScaleX((float) 0.85); p_GPS_Text1.setTypeface(Typeface.MONOSPACE);p_GPS_Text1.setStyle(Style.FILL_AND_STROKE);
		p_GPS_Text2 = new Paint(); p_GPS_Text2.setColor(Color.argb(255, 220,220,220)); p_GPS_Text2.setTextSize((int)GPSText_Size);p_GPS_Text2.setTextScaleX((float) 0.85); p_GPS_Text2.setTypeface(Typeface.MONOSPACE);p_GPS_Text2.setStyle(Style.FILL_AND_STROKE);
		
		// The "ago" paints keep the default typeface and full width, unlike the coordinate paints
		// above.
		p_GPS_agoText = new Paint(); p_GPS_agoText.setColor(Color.argb(255, 120,120,120)); p_GPS_agoText.setTextSize((int)GPSText_Size);p_GPS_agoText.setStyle(Style.FILL_AND_STROKE);
		p_GPS_agoText2 = new Paint(); p_GPS_agoText2.setColor(Color.argb(255, 150,150,150)); p_GPS_agoText2.setTextSize((int)GPSText_Size);p_GPS_agoText2.setStyle(Style.FILL_AND_STROKE);
	
		
		p_TargetGPS_Text1 = new Paint(); p_TargetGPS_Text1.setColor(Color.argb(255, 180,180,180)); p_TargetGPS_Text1.setTextSize((int)TargetGPSText_Size);p_TargetGPS_Text1.setTextScaleX((float) 0.85); p_TargetGPS_Text1.setTypeface(Typeface.MONOSPACE);p_TargetGPS_Text1.setStyle(Style.FILL_AND_STROKE);
		p_TargetGPS_Text2 = new Paint(); p_TargetGPS_Text2.setColor(Color.argb(255, 220,220,220)); p_TargetGPS_Text2.setTextSize((int)TargetGPSText_Size);p_TargetGPS_Text2.setTextScaleX((float) 0.85); p_TargetGPS_Text2.setTypeface(Typeface.MONOSPACE);p_TargetGPS_Text2.setStyle(Style.FILL_AND_STROKE);
		// Same size and font as the other target paints but dimmer grey, set apart from the
		// brighter text paints.
		p_TargetGPS_No = new Paint(); p_TargetGPS_No.setColor(Color.argb(255, 120,120,120)); p_TargetGPS_No.setTextSize((int)TargetGPSText_Size);p_TargetGPS_No.setTextScaleX((float) 0.85); p_TargetGPS_No.setTypeface(Typeface.MONOSPACE);p_TargetGPS_No.setStyle(Style.FILL_AND_STROKE);
		
		p_TargetGPS_Name = new Paint(); p_TargetGPS_Name.setColor(Color.argb(255, 220,220,100)); p_TargetGPS_Name.setTextSize((int)TargetGPSText_Size);p_TargetGPS_Name.setTextScaleX((float) 0.85); p_TargetGPS_Name.setTypeface(Typeface.MONOSPACE);p_TargetGPS_Name.setStyle(Style.FILL_AND_STROKE);	
		
		p_DistanceText = new Paint(); p_DistanceText.setColor(Color.argb(255, 236,172,0)); p_DistanceText.setTextSize((int)DistanceText_Size); p_DistanceText.setTextScaleX((float) 0.85);p_DistanceText.setTypeface(Typeface.MONOSPACE);p_DistanceText.setStyle(Style.FILL_AND_STROKE);
		p_DistanceErrorText = new Paint(); p_DistanceErrorText.setColor(Color.argb(255,198, 177, 119)); p_DistanceErrorText.setTextSize((int)DistanceErrorText_Size); p_DistanceErrorText.setTextScaleX((float) 0.85);p_DistanceErrorText.setTypeface(Typeface.MONOSPACE);p_DistanceErrorText.setStyle(Style.FILL_AND_STROKE);
		
		// The distance paints come in three colour sets (no suffix, 1, 2) that share size, scale
		// and font; only colour differs, so a change in size or font must be made in all six.
		p_DistanceText1 = new Paint(); p_DistanceText1.setColor(Color.argb(255, 17, 172,200)); p_DistanceText1.setTextSize((int)DistanceText_Size); p_DistanceText1.setTextScaleX((float) 0.85);p_DistanceText1.setTypeface(Typeface.MONOSPACE);p_DistanceText1.setStyle(Style.FILL_AND_STROKE);
		p_DistanceErrorText1 = new Paint(); p_DistanceErrorText1.setColor(Color.argb(255,27, 152, 174)); p_DistanceErrorText1.setTextSize((int)DistanceErrorText_Size); p_DistanceErrorText1.setTextScaleX((float) 0.85);p_DistanceErrorText1.setTypeface(Typeface.MONOSPACE);p_DistanceErrorText1.setStyle(Style.FILL_AND_STROKE);
		
		p_DistanceText2 = new Paint(); p_DistanceText2.setColor(Color.argb(255, 19,189, 31)); p_DistanceText2.setTextSize((int)DistanceText_Size); p_DistanceText2.setTextScaleX((float) 0.85);p_DistanceText2.setTypeface(Typeface.MONOSPACE);p_DistanceText2.setStyle(Style.FILL_AND_STROKE);
		p_DistanceErrorText2 = new Paint(); p_DistanceErrorText2.setColor(Color.argb(255,33, 166, 42)); p_DistanceErrorText2.setTextSize((int)DistanceErrorText_Size); p_DistanceErrorText2.setTextScaleX((float) 0.85);p_DistanceErrorText2.setTypeface(Typeface.MONOSPACE);p_DistanceErrorText2.setStyle(Style.FILL_AND_STROKE);
		
		p_background = new Paint(); 	
		p_background.setColor(Color.rgb(0,0, 0));p_background.setStyle(Style.FILL_AND_STROKE);
		
		p_SLIcon_Background = new Paint(); 	p_SLIcon_Background.setColor(Color.rgb(10,20,30));p_SLIcon_Background.setStyle(Style.FILL_AND_STROKE);
		p_SLIcon_hl=new Paint();	p_SLIcon_hl.setColor(Color.rgb(30,70, 70));p_SLIcon_hl.setStyle(Style.FILL_AND_STROKE);
		// STROKE with width 3 draws an outline ring around an icon, beside the filled p_SLIcon_hl.
		p_SLIcon_hl2=new Paint();	p_SLIcon_hl2.setStrokeWidth(3);p_SLIcon_hl2.setColor(Color.rgb(50,110, 110));p_SLIcon_hl2.setStyle(Style.STROKE);
		p_Info_hl=new Paint();
		// Highlight paints: colour filters that rotate the hue of the drawn image
		android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
		
		cm.reset();
		// ColorMatrix.setRotate(axis, degrees) rotates hue about one colour axis: 0 is red, 1 is
		// green, 2 is blue. Each reset() clears the previous rotation so the next filter starts
		// from identity and does not compound.
		cm.setRotate(1, 90f);
        // ColorMatrixColorFilter copies the matrix when built, so reusing and resetting cm below
        // leaves this filter unchanged.
        ColorMatrixColorFilter fliterblue = new ColorMatrixColorFilter(cm);
        p_Info_hl.setColorFilter(fliterblue);
		// setAlpha after setColorFilter makes the highlighted image draw at about 100/255 opacity,
		// so it blends over what is beneath rather than replacing it.
		p_Info_hl.setAlpha(100);	
	
		p_PrevNext_hl=new Paint();	
		// Same filter as p_Info_hl but left at full opacity, so the prev/next highlight shows
		// stronger than the info highlight.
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
        // A negative angle turns the hue the other way about the same green axis as fliterblue, so
        // the two arrow highlights come out as different colours.
        cm.setRotate(1, -90f);
        ColorMatrixColorFilter fliter2green = new ColorMatrixColorFilter(cm);
        p_arrow_hl2 = new Paint(); p_arrow_hl2.setColorFilter(fliter2green);
        
		p_OL_Text = new Paint(); 		p_OL_Text.setColor(Color.argb(255,222,222,222)); 	p_OL_Text.setTextSize(OL_Options_TextSze);   p_OL_Text.setStyle(Style.FILL_AND_STROKE);
		// Alpha 105 makes disabled option text partly see-through as well as grey.
		p_OL_Text_dis = new Paint(); 	p_OL_Text_dis.setColor(Color.argb(105, 150, 150,150)); p_OL_Text_dis.setTextSize(OL_Options_TextSze);   p_OL_Text_dis.setStyle(Style.FILL_AND_STROKE);
		p_OL_Text_hl = new Paint(); 	p_OL_Text_hl.setColor(Color.argb(255,55,250,210)); 	p_OL_Text_hl.setTextSize(OL_Options_TextSze); p_OL_Text_hl.setStyle(Style.FILL_AND_STROKE);
	    p_OL_Background = new Paint(); 	p_OL_Background.setColor(Color.argb(235,100, 192 ,155)); 				p_OL_Background.setStyle(Style.FILL_AND_STROKE);
	    // Arrow glyphs use 75% of the option text size and STROKE style, so they draw as outlines;
	    // 20 px text gives 15 px arrows.
	    p_OL_Text_Arrow = new Paint();  	p_OL_Text_Arrow.setColor(Color.argb(255,222,222,222)); 		p_OL_Text_Arrow.setTextSize(OL_Options_TextSze*0.75f);    p_OL_Text_Arrow.setStyle(Style.STROKE);
	    p_OL_Text_Arrow_hl = new Paint(); 	p_OL_Text_Arrow_hl.setColor(Color.argb(255,55,250,210)); 		p_OL_Text_Arrow_hl.setTextSize(OL_Options_TextSze*0.75f); p_OL_Text_Arrow_hl.setStyle(Style.STROKE);
	    
	    // OL line
	    p_OLLine= new Paint(); p_OLLine.setColor(Color.argb(200,150,90,110)); p_OLLine.setStrokeWidth(1); p_OLLine.setStyle(Style.STROKE);
	    
	    // OL2 Section 
	    p_OL2_Text = new Paint();  p_OL2_Text.setColor(Color.argb(255,222,222,222));	p_OL2_Text.setTextSize(OL_Options_TextSze);   p_OL2_Text.setStyle(Style.FILL_AND_STROKE);
		// Alpha 55 makes disabled text in the second option list much fainter than in the first
		// (105).
		p_OL2_Text_dis = new Paint();   p_OL2_Text_dis.setColor(Color.argb(55,120, 210,  175)); 	p_OL2_Text_dis.setTextSize(OL_Options_TextSze);   p_OL2_Text_dis.setStyle(Style.FILL_AND_STROKE);
		p_OL2_Text_hl = new Paint();   	p_OL2_Text_hl.setColor(Color.argb(255,255,155,215)); 		p_OL2_Text_hl.setTextSize(OL_Options_TextSze); p_OL2_Text_hl.setStyle(Style.FILL_AND_STROKE);
	    p_OL2_Background = new Paint();p_OL2_Background.setColor(Color.argb(235,190, 100 ,155)); p_OL2_Background.setStyle(Style.FILL_AND_STROKE);
	    p_OL2_Text_Arrow = new Paint();p_OL2_Text_Arrow.setColor(Color.argb(255,222,222,222));		p_OL2_Text_Arrow.setTextSize(OL_Options_TextSze*0.75f); p_OL2_Text_Arrow.setStyle(Style.STROKE);
	    p_OL2_Text_Arrow_hl = new Paint();p_OL2_Text_Arrow_hl.setColor(Color.argb(255,255,155,215)); 	p_OL2_Text_Arrow_hl.setTextSize(OL_Options_TextSze*0.75f); p_OL2_Text_Arrow_hl.setStyle(Style.STROKE);
	    
	    // Same colour and width as p_OLLine; change both together to keep the two lists alike.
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
}
