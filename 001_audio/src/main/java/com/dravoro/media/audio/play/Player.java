/*
 * Picks one decoder by the type code given at construction, a MadDec for AUDIO_MP3 or a voxware
 * Decoder for AUDIO_VOX. It forwards start, stop, pause, status queries, source changes and
 * release to that decoder. The VOX decoder is initialized in the constructor and the MP3 one only
 * in start, and each then runs on a new thread. stop and pause return 1 when a decoder exists for
 * the type, else 0; start always returns 0.
 */
package com.dravoro.media.audio.play;

import com.dravoro.media.audio.decoder.mad.MadDec;
import com.dravoro.media.audio.decoder.voxware.Decoder;

public class Player {
	public static final int AUDIO_MP3 = 1;
	public static final int AUDIO_VOX = 2;
	public static final int AUDIO_STOP = 0;
	public static final int AUDIO_RUNNING = 1;
	public static final int AUDIO_PAUSE = 2;
	public static final int AUDIO_CHANGED = 3;
	public static final int AUDIO_RELEASE = 4;
	public static final int AUDIO_STOP_NORML = 0;
	public static final int AUDIO_STOP_NORLS = 1;
	private int mlen = 0;
	private byte[] mbuf;
	private int mtype = 0;
	private MadDec mplayer;
	private Decoder mvoxplayer;
	private CallBack mycb;
	
	public Player(byte[] bufSrc,int len,int type, CallBack cb) {
		mlen = len;
		mtype = type;
		mycb = cb;
		// Keeps a reference to the caller's array, unlike Decode2Buffer, which makes a copy.
		mbuf = bufSrc;
		if(mtype== AUDIO_MP3){
			mplayer = new MadDec();
		} else if(mtype == AUDIO_VOX){
			mvoxplayer = new Decoder();
			mvoxplayer.init(mbuf, mlen, mycb);
		}
	}
	public int stop(){
		switch(mtype){
		case AUDIO_MP3:
			if(mplayer != null){
				mplayer.stop();
				return 1;
			}
			break;
		case AUDIO_VOX:
			if(mvoxplayer != null){
				mvoxplayer.stop();
				return 1;
			}
			break;
		}
		return 0;
	}
	public int pause(){
		switch(mtype){
		case AUDIO_MP3:
			if(mplayer != null){
				mplayer.pause();
				return 1;
			}
			break;
		case AUDIO_VOX:
			if(mvoxplayer != null){
				mvoxplayer.pause();
				return 1;
			}
			break;
		}
		return 0;
	}
	public int start(){
		Thread pthread;
		switch(mtype){
		case AUDIO_MP3:
			// The MP3 decoder gets its data and callback only here, with false as init's flag.
			if(mplayer.init(mbuf, mlen, false,mycb) > 0){
				pthread = new Thread(mplayer);
				pthread.start();
			}
			break;
		case AUDIO_VOX:
			pthread = new Thread(mvoxplayer);
			pthread.start();
			break;
		}
		return 0;

	}
	/**
	 * For VOX, release does the same as stop.
	 */
	public void release(){
		if(mtype == AUDIO_MP3){
			mplayer.audiorelease();
		} else {
			mvoxplayer.stop();
		}
	}
	
	public int getplaystatus(){
		if(mtype == AUDIO_MP3){
			return mplayer.getplaystatus();
		} else {
			return mvoxplayer.getplaystatus();
		}
	}
	/**
	 * The stop mode applies only to MP3 and is ignored for VOX, which always follows AUDIO_STOP_NORML.
	 */
	public void setstopmode(int mode){
		if(mtype == AUDIO_MP3){
			mplayer.setstopmode(mode);
		}
	}
	public int getstopmode(){
	    return mtype == AUDIO_MP3 ? mplayer.getstopmode() : AUDIO_STOP_NORML; 
	}
	public void changesource(){
		if(mtype == AUDIO_MP3){
			mplayer.changesource();
		} else {
			mvoxplayer.changesource();
		}
	}
	/**
	 * The VOX decoder reads its stored buffer at the start of each decode pass, so new data
	 * reaches a running clip through changesource.
	 */
	public void SetDataSource(byte[] bufSrc,int len){
		mbuf=  bufSrc;
		mlen = len;
		if(mtype == AUDIO_MP3){
			mplayer.setdatasource(mbuf, mlen);
		} else {
			mvoxplayer.setdatasource(mbuf, mlen);
		}
	}
}
