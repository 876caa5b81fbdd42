/*
 * Copies len bytes of the source. start gives the copy to a new MadDec, passing true to init, and
 * runs it on its own thread only if init returns a positive value.
 */
package com.dravoro.media.audio.play;

import com.dravoro.media.audio.decoder.mad.MadDec;

public class Decode2Buffer {
	
	public MadDec mplayer;
	private CallBack mcb;
	private byte[] buffer;
	private int bufferSize;
	
	public Decode2Buffer(byte[] bufSrc,int len, CallBack cb) {
		
		buffer = new byte[len];
		mcb = cb;
		bufferSize = len;
		System.arraycopy(bufSrc, 0, buffer, 0, len);
	}
	
	public int start(){
		
		mplayer = new MadDec();
		if(mplayer.init(buffer, bufferSize, true,mcb) > 0){
			Thread pthread = new Thread(mplayer);
			pthread.start();
		}
		
		return 0;
	}

}
