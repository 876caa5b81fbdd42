/*
 * Plays an in-memory encoded clip on a background thread. init stores the clip and callback and
 * opens an 8000 Hz mono output. run passes the clip and this object to the native voxdec, and
 * audioback writes PCM blocks to the output. After each pass run calls startCallback and decodes
 * again if changesource was called during that pass. stop, pause and the final close in run
 * synchronize on this object.
 */
package com.dravoro.media.audio.decoder.voxware;

import android.os.SystemClock;

import com.dravoro.media.audio.play.Audio;
import com.dravoro.media.audio.play.CallBack;

public final class Decoder implements Runnable {

	private byte[] buffer;
	private int length ;
	private Audio audio;
	private CallBack mcb ;
	public static final int AUDIO_STOP = 0;
	public static final int AUDIO_RUNNING = 1;
	public static final int AUDIO_PAUSE = 2;
	public static final int AUDIO_CHANGED = 3;
	private int status;

	static {
        try {
            System.loadLibrary("besta_vox_jni");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Takes the clip bytes, their count and this decoder; run ignores the int it returns.
	 */
	protected native int voxdec(byte[] input, int size, Decoder decoder);
	
	public int init(byte[] ibuf, int ilength,CallBack cb){
		buffer=ibuf;
		length = ilength;
		mcb = cb;
		try {
			audio = new Audio();
			audio.open(8000, Audio.CHANNEL_MONO);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}
	
	public synchronized void stop(){
		status = AUDIO_STOP;
		// run closes and nulls audio at the end of a clip, so release after the end finds none.
		if(audio != null) audio.stop();
		
	}
	public synchronized void pause(){
		if(audio != null){
			// A toggle, as in MadDec: any state other than running resumes playback.
			if(status == AUDIO_RUNNING){
				status = AUDIO_PAUSE;
				audio.pause(true);
			}else{
				status = AUDIO_RUNNING;
				audio.pause(false);
			}
		}
	}
	public void changesource(){
		status = AUDIO_CHANGED;
	}
	/**
	 * Writes len bytes to the output and returns 1, or returns 0 without writing while status is
	 * AUDIO_STOP.
	 */
	public int audioback(byte[] audiocode,int len){
		if(status==AUDIO_STOP) return 0;
		audio.write(audiocode, len);
		return 1;
	}
	public void run() {
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

		// decode again while the source has been changed during playback
		do{
			if (audio != null) {
				status = AUDIO_RUNNING;
				SystemClock.sleep(200);
				voxdec(buffer, length, this);
				mcb.startCallback();
				// Status is set to running before each pass, so only a changesource made during
				// the pass causes another one.
				if(status != AUDIO_CHANGED) break;
			} else {
				return;
			}
		}while(true);
		synchronized (this) {
			status = AUDIO_STOP;
			audio.close();
			audio = null;
		}
		SystemClock.sleep(200);
		System.out.println("play over.");
	}
	public int setdatasource(byte[] buf,int len){
		buffer = buf;
		length = len;
		return 1;
	}
	public int getplaystatus(){ return status;}
}
