/*
 * Records microphone audio to a 3GP file with AMR-NB encoding and reports a smoothed sound level
 * from it. start(String) builds and starts the single recorder only when external storage is
 * mounted and none exists yet. pause() and start() pause and resume that same recorder. stop()
 * releases it so a later start(String) can build a new one. getAmplitudeEMA() blends each new
 * reading into the previous smoothed value.
 */
package com.ralsarex.mobile72.js.im.app;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.ralsarex.mobile72.js.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class SoundMeter {

	
	private MediaRecorder mRecorder=null;
	
	/**
	 * Weight given to the newest reading: the result is 60% new reading and 40% previous smoothed
	 * value.
	 */
	static final private double EMA_FILTER = 0.6; 

	private double mEMA = 0.0; 
	
	/**
	 * Does nothing when a recorder already exists. Any exception while setting up or starting
	 * releases the half-built recorder, so the next call starts from scratch.
	 */
	public void start(String name){ 
		Log.e("start","start1");
		try{

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
				if (mRecorder == null) { 
					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mRecorder.setOutputFile(FileUtil.PHOTO + File.separator + name);
					mRecorder.prepare(); 
					mRecorder.start(); 
					// Resets smoothing, so the level of a new recording does not start from the
					// last one's value.
					mEMA = 0.0; 
				} 
			} 
		} catch (IllegalStateException e) {
			System.out.print(e.getMessage()); 
			releaseRecorder();
		} catch (IOException e) { 
			System.out.print(e.getMessage()); 
			releaseRecorder();
		}catch (Exception e) {
			e.printStackTrace(); 
			releaseRecorder();
		} 
	} 

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	public void stop() {
		Log.e("stop","stop");
		if (mRecorder != null) { 
			try {

				// Releasing and nulling afterwards lets the next start(String) build a fresh
				// recorder, even if stop throws.
				mRecorder.stop(); 
			} catch (Exception e) {
				e.printStackTrace(); 
			} finally {
				mRecorder.release(); 
				mRecorder = null; 
			}		
		} 
	}
	
	/**
	 * Pauses without release, so mRecorder stays non-null and start(String) will not create a
	 * new one until stop() runs. Before Android 7.0 a recorder cannot pause, and it is stopped.
	 */
	public void pause() {
		Log.e("pause","pause");
		if (mRecorder != null) { 
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					mRecorder.pause();
				else
					mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		} 
	} 
	  
	public void start() {
		Log.e("start","start2");
		  if (mRecorder != null) { 
			  try {
				  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					  mRecorder.resume();
				  else
					  mRecorder.start();
			  } catch (Exception e) {
				  e.printStackTrace(); 
			  }
		  } 
	} 

	public double getAmplitude() { 
		Log.e("getAmplitude","getAmplitude");
		if (mRecorder != null) 
			return (mRecorder.getMaxAmplitude()/2700.0); 
		else 
			return 0; 
	} 

	public double getAmplitudeEMA() { 
		try {
			double amp = getAmplitude(); 
			// Example: with mEMA at 0 and a reading of 2.0, mEMA becomes 1.2. A following reading
			// of 0 gives 0.48.
			mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA; 
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return mEMA; 
	}
}
