package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

@SuppressWarnings("deprecation")
public class GPSwaypoints extends Activity implements View.OnTouchListener
		 ,SensorEventListener{

	Sensor accSensor;
	Sensor magSensor;

	boolean upsidedown=false;

	boolean firstMagMeasurementdone=false;

	float MagSensortime_const=1000;

	float uTESLAvalueR=0, uTESLAvalueX=0, uTESLAvalueY=0, uTESLAvalueZ=0;
	float MagTheta=0, MagPhi=0;
	float Inclination=0;

	// Magnetometer history (circular buffer)
	float[] mags_0 = new float[220];
	float[] mags_1 = new float[220];
	float[] mags_2 = new float[220];
	long[] mags_t = new long[220];
	int mags_history_ptr = 0;

	// Accelerometer history (circular buffer)
	float[] xArray = new float[100];
	float[] yArray = new float[100];
	float[] zArray = new float[100];
	long[] timeArray = new long[100];
	int ghistory_ptr = 0;

	// Averaged accelerometer readings
	float aXC2=0,aYC2=0,aZC2=0;

	long readingCount=0;
	float deviceRotation=0;

	boolean anglecalcs=false;
	boolean sensorread=false;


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
			// sensorread is raised while the buffers are being written so the calculation side can
			// tell a write is in progress.
			sensorread = true;

			// instantaneous accelerometer
			float aXBuff = event.values[0];
			float aYBuff = event.values[1];
			float aZBuff = event.values[2];
			xArray[ghistory_ptr] = aXBuff;
			yArray[ghistory_ptr] = aYBuff;
			zArray[ghistory_ptr] = aZBuff;
			timeArray[ghistory_ptr] = System.currentTimeMillis();

			ghistory_ptr++;
			// The accelerometer buffer wraps after 100 samples, overwriting the oldest.
			if (ghistory_ptr >= 100)
				ghistory_ptr = 0;
			readingCount = readingCount + 1;
			sensorread = false;
		}

		if (event.sensor == magSensor) {
			// Handle rotation to match screen
			float newmX = event.values[0];
			float newmY = event.values[1];
			float newmZ = event.values[2];
			// The field is remapped to screen coordinates only for exact rotations of 90, 180 and
			// 270; any other value leaves the raw axes, and Z is never changed.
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
			// The magnetometer buffer wraps after 220 samples; sensor_Calcs scans all 220 slots,
			// so the two sizes must stay equal.
			if (mags_history_ptr >= 220)
				mags_history_ptr = 0;

			if (!firstMagMeasurementdone) {
				firstMagMeasurementdone = true;
			}
		}
	}

	/**
	 * Averages recent magnetometer readings, tilt-compensates them with the averaged gravity
	 * vector aXC2/aYC2/aZC2, and derives field strength, inclination and heading MagPhi in
	 * degrees.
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
		for (i=0; i<220; i++)
		{
			// Unwritten slots keep time 0, so their age is huge and they are skipped until the
			// buffer has been filled once.
			long deti = cT - mags_t[i];
			if (deti<MagSensortime_const)
				{
					// Weight falls linearly from 1 for a sample taken now to 0 at
					// MagSensortime_const ms old; with 1000, a 250 ms old sample weighs 0.75.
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
			if (i<0) i=220+i;
			uTESLAvaluetempX = mags_0[i];
			uTESLAvaluetempY = mags_1[i];
			uTESLAvaluetempZ = mags_2[i];
		}

		uTESLAvalueX = uTESLAvaluetempX;
		uTESLAvalueY = uTESLAvaluetempY;
		uTESLAvalueZ = uTESLAvaluetempZ;

		// Tilt compensation runs only once at least one accelerometer sample has arrived; before
		// that the raw averaged field is used as is.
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
					mRoll = (float)(Math.atan2(-aXC2,aZC2)*180.0/Math.PI);
					sqr = (float)Math.sqrt((aXC2*aXC2)+(aZC2*aZC2));
					// sqr is zero only if both X and Z gravity are zero, which this branch rules
					// out since |aZC2| is the largest.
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
							// The old magX is kept because magY must be rotated from the value
							// before magX was overwritten.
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

			uTESLAvalueX = magX;
			uTESLAvalueY = magY;
			uTESLAvalueZ = magZ;
		}

		// *************** Calculate Uncalibrated Magnetic Heading **************
		uTESLAvalueR = (float)Math.sqrt((uTESLAvalueX*uTESLAvalueX)+(uTESLAvalueY*uTESLAvalueY)+(uTESLAvalueZ*uTESLAvalueZ));

		// With zero field strength MagTheta keeps its previous value rather than dividing by zero.
		if (uTESLAvalueR>0)
			MagTheta = (float)(Math.acos(uTESLAvalueZ/uTESLAvalueR)/Math.PI*180.0);

		// Magnetic Inclination
		Inclination = -(90-MagTheta);

		// heading angle in the right quadrant, handling +/- 90 degrees
		if (uTESLAvalueY>=0)
			{
			if (uTESLAvalueX>=0)
			{
				// X equal to 0 is handled apart to avoid dividing by zero: straight along +Y is 90
				// and along -Y is 270.
				if (uTESLAvalueX==0)
					MagPhi = 90;
				else
					MagPhi = (float)(Math.atan(uTESLAvalueY/uTESLAvalueX)/Math.PI*180.0);
			}
			else
			{
	    		// Second quadrant: X=-1, Y=1 gives 180-45 = 135.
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
				// Third quadrant: X=-1, Y=-1 gives 180+45 = 225.
				MagPhi = (float)(180.0+Math.atan((uTESLAvalueY)/uTESLAvalueX)/Math.PI*180.0);
			}
			}
	}

}
