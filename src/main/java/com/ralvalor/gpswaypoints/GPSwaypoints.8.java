package com.ralvalor.gpswaypoints;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.view.View;

public class GPSwaypoints extends Activity implements View.OnTouchListener,  SensorEventListener {
  float Phi;
  float Pitch;
  float Rmag;
  float Roll;
  float Theta;
  // Reading history: last 100 readings with timestamps
  float[] xArray = new float[100]; // X-reading history
  float[] yArray = new float[100]; // Y-reading history
  float[] zArray = new float[100]; // Z-reading history
  long[] timeArray = new long[100]; // timestamp for each sample in ms
  int ghistory_ptr = 0;  // Circular-buffer index into the history arrays
  // Weighted average of recent readings (computed in calcAngle)
  float aX = 0.0f; // Averaged X-reading in device frame
  float aY = 0.0f; // Averaged Y-reading in device frame
  float aZ = 0.0f; // Averaged Z-reading in device frame
  // Copies of the averaged readings
  float aXC = 0.0f;
  float aYC = 0.0f;
  float aZC = 0.0f;
  // Scaled and rotated readings
  float aX2 = 0.0f;
  float aY2 = 0.0f;
  float aZ2 = 0.0f;
  float aXC2 = 0.0f;
  float aYC2 = 0.0f;
  float aZC2 = 0.0f;
  // Per-axis multiplication factors
  float Xmf = 1.0f;
  float Ymf = 1.0f;
  float Zmf = 1.0f;
  long readingCount = 0; // Number of accumulated sensor readings
  // Rotation angles in degrees applied to the readings
  float Beta = 0.0f;
  float Gamma = 0.0f;
  float Epsilon = 0.0f;
  boolean anglecalcs = false;
  boolean sensorread = false;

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
      i = ghistory_ptr-1;
      if (i < 0)
      {
        i = i+100;
      }
      t1 = timeArray[i];
      aX = 0.0f;
      aY = 0.0f;
      aZ = 0.0f;
      if ((t2-t1) > 1200)
      {
        aX = xArray[i];
        aY = yArray[i];
        aZ = zArray[i];
      }
      else
      {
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
            i+=100;
          }
          t1 = timeArray[i];
        }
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
            i+=100;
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
        if (Gamma > 90.0f)
        {
           float ax = aX2;
           float ay = aY2;
           aX2 = ay;
           aY2 = ax;
        }
      }
      aXC2 = aX2;
      aYC2 = aY2;
      aZC2 = aZ2;

      float ax = aX2;
      aX2 = (float)(aX2*Math.cos((Epsilon/180.0f) *Math.PI) - aY2*Math.sin((Epsilon/180.0f) *Math.PI));
      aY2 = (float)(aY2*Math.cos((Epsilon/180.0f) *Math.PI) + ax*Math.sin((Epsilon/180.0f) *Math.PI));
      
      // Magnitude of the reading vector
      Rmag = (float) Math.sqrt(aX2*aX2 + aY2*aY2 + aZ2*aZ2);
      if (Rmag > 0)
      {
        // Angle from the Z axis
        Theta = (float) ((Math.acos((double) (aZ2/Rmag))/Math.PI)* 180.0) ; // Theta
      }

      float aX3 = aY2;  // Rotate by 90 degrees about the Z axis
      float aY3 = -aX2;
      Roll = (float) ((Math.atan2(-aX3,aZ)*180.0)/Math.PI); // degrees
      float p = (float) Math.sqrt(aX3*aX3+aZ2*aZ2);
      Pitch = (float) ((Math.atan( aY3/p )*180.0)/Math.PI); // degrees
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

}
