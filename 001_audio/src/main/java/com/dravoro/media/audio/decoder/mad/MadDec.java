/*
 * Decodes a compressed audio buffer through the native decode method on a worker thread, and
 * either plays the PCM through an Audio device or collects it in mout, as chosen by btype. init
 * must run first: it copies the input, syncs a frame Header to size the output and opens the
 * device. run then loops over decode while pause, stop, changesource and audiorelease, called from
 * other threads, steer it through the shared mbstats state. audioOut returns 1 while running or
 * resumed and 0 once stopped, changed or released, and it shares the object lock with
 * audiorelease.
 */
package com.dravoro.media.audio.decoder.mad;

import android.os.SystemClock;

import com.dravoro.media.audio.play.Audio;
import com.dravoro.media.audio.play.CallBack;

public class MadDec implements Runnable {
		static{	
			try{		
				System.loadLibrary("besta_mad");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
    
		public static final int AUDIO_STOP 				= 0;   	
		public static final int AUDIO_RUNNING 	  		= 1;
	    public static final int AUDIO_PAUSE 			= 2; 
	    public static final int AUDIO_CHANGED 			= 3;   
	    public static final int AUDIO_RELEASE 	  		= 4;
	    
	    /**
	     * stop() and run() read these stop modes: AUDIO_STOP_NORLS only halts the device and
	     * leaves the thread idling, while any other value, including the default AUDIO_STOP_NORML,
	     * releases the device.
	     */
	    public static final int AUDIO_STOP_NORML 	  	= 0;
	    public static final int AUDIO_STOP_NORLS 	  	= 1;
		
	    private byte[] 	     min       				= null;
	    public  byte[] 	     mout     					= null;
	    private Audio 	     maudio    				= null;
	    private int 	     mleng     				= 0;
	    /**
	     * Write position in mout in buffer mode; only init resets it.
	     */
	    private int 	     moffset   				= 0;
	    private int 	     mbstats   				= 0;
	    private int 	     mstopmod  				= 0;
	    
	    private boolean		 btype   				= false;
	    
	    private Header 		mhd;
	    private CallBack 	mcb 					= null;
	    
	    public int 			moutsize 				= 0;
	    
	    protected native int  decode(byte[] data,long len,MadDec mdd);
	    /**
	     * iputbuffer  -->  (min)
	     * inputlen    -->  (mleng)
	     * outputbuffer-->  pcm  (mout)
	     *                                
	     * (btype)  false  equate: audiotrack/  true  equate  just buffer.
	     **/
	    public int init(byte[] inputbuffer,int inputlen,boolean btype,CallBack mccb){
	         min = new byte[inputlen];
	         mleng = inputlen;
	         mbstats = 0;
	         mcb = mccb;
	         mhd = new Header();
	         this.btype = btype;
	         moffset = 0;
	         System.arraycopy(inputbuffer, 0, min, 0, inputlen); 
			 // A negative result means no frame header was found, and init then returns 0 with its
			 // fields already reset but no output set up.
			 int retv = mhd.syncFrame(min, 0, inputlen);
			 if(retv<0){			 
				        return 0;
			 };
			 int bitrate = mhd.getBitrate();
		   	 int frequency = mhd.getFrequency();
		   	 // A zero bitrate throws ArithmeticException here; e.g. 16000 bytes at bitrate 128
		   	 // give 16000*8/128 = 1000.
		   	 int ms = (mleng*8)/bitrate;
		   	 int chan = mhd.getChannels();
		   	 // A header reporting 2 channels gives 1 and any other count gives 2; this only sizes
		   	 // mout, while the device opens with the header's own count.
		   	 if(chan == 2){
		   		 chan = 1;
		   	 }else{
		   		 chan = 2;
		   	 }
		   	 if(this.btype) {
		   	 	// Divided by 1000 last, e.g. 44100 Hz, chan 1, ms 1000 gives 44100*2*1*1001/1000 =
		   	 	// 88288 bytes.
		   	 	moutsize = (int)((long)frequency*2*chan*(ms+1)/1000);
		   	 	mout = new byte[moutsize];
		   	 }
		 if(!this.btype){	 
			try{
		    	synchronized (this) {
	    		   	if(maudio != null) maudio.close();
	    		   	maudio = new Audio();
		   	 		if(maudio != null){		   	 	
		   	 			maudio.open(frequency, mhd.getChannels());
		   	 		}
	    		 }
			}catch(Exception e) {
					e.printStackTrace();
					return 0;
			}
		 }
	      return inputlen;
	    }
	    
	    public void pause(){
	    	// a copy, as the decode thread's audiorelease may null maudio meanwhile
	    	Audio audio = maudio;
	    	if(audio == null){
	    	 	return; 
	    	}
	    	// From running it pauses; from any other state, including AUDIO_CHANGED and
	    	// AUDIO_STOP, it resumes the device and marks running, which is how run() leaves those
	    	// states.
	    	if (mbstats == AUDIO_RUNNING){
	    		audio.pause(true);
	    		mbstats = AUDIO_PAUSE;
	    	}else{
	    		audio.pause(false);
	    		mbstats = AUDIO_RUNNING;
	    	}	    			    	
	    }
	    
	    public void stop(){
	    	Audio audio = maudio;
	    	if(audio == null){
	    	 	return; 
	    	}
	    	if (getstopmode() == MadDec.AUDIO_STOP_NORLS){
	    		mbstats =  AUDIO_STOP;
	    		audio.stop();
	    	}else{
	    		audiorelease();
	    	}
	    }	    
	    
	    public void changesource(){	    	 
	    	 mbstats = AUDIO_CHANGED;
	    }
	    
	    public int getplaystatus(){
	    	return mbstats;
	    }
	    
	    public int audiorelease(){
	    	if(!btype){
	    		// Setting AUDIO_RELEASE under the lock ends run()'s loop and makes audioOut return
	    		// 0; in buffer mode nothing changes and 1 is still returned.
	    		synchronized (this) {	    	
	    			if(maudio!=null){	    			  
		    	    	mbstats = AUDIO_RELEASE;	    	    	
		    	    	System.out.println("audioMadDac/audiorelease/close().");
		    	    	maudio.close();
		    	    	maudio = null;
		    	    	System.out.println("audioMadDac/audiorelease/close()......OK");
		    		}
	    		}
	    	}
	    	 return 1;
	    }
	    
	    public int audioIn(byte[] inputbuffer,int audioInlen){
	    	if (mbstats != AUDIO_RUNNING){
	    		return 0;
	    	}
	    	return 1;
	    }
	    
	    public int audioOut(byte[] outputbuffer,int audioOutlen){
	    	
	    	switch (mbstats){
	    	
	    	case AUDIO_RUNNING:
	    		   {
	    			  
	    		   	  if(!btype){
	    		   		synchronized (this) {   
	    		   		 // Rechecked under the lock, since audiorelease may have changed the state
	    		   		 // or nulled maudio after the switch was taken.
	    		   		 if (mbstats != AUDIO_RUNNING)return 0;
	    		   		 if(maudio==null) return 0;
	    		   		 System.out.println("audioMadDac/maudio.write()....");
	       		         maudio.write(outputbuffer, audioOutlen);
	       		         System.out.println("audioMadDac/maudio.write()...OK.");
	    		    	}
	    		   	  }else{
	    		   		// A chunk that would overrun mout is dropped whole, yet 1 is still
	    		   		// returned.
	    		   		if((moffset+audioOutlen)<=moutsize){
	    		   			System.arraycopy(outputbuffer, 0, mout, moffset, audioOutlen); 
	    		   			moffset = moffset+audioOutlen;
	    		   		}   
	    		     }
	    		     SystemClock.sleep(10);			  
	    			return 1;			
	    		}
	    	case AUDIO_PAUSE: 			
	    		  {
	    			 // Blocks the caller, polling every 200 ms, until another thread changes the
	    			 // state; returns 1 only if playback resumed.
	    			 while (mbstats == AUDIO_PAUSE){
	    				SystemClock.sleep(200);
	    			 }
	    			 if (mbstats == AUDIO_RUNNING){
	    				return 1;
	    			 }    		    						
					 return 0;				
	    		  }
	    	case AUDIO_RELEASE: 
	    	case AUDIO_CHANGED: 
	    	case AUDIO_STOP: 
	    	    		{    	
	    					return 0;				
	    				}
	    	}
	    	
	    	// Reached only for state values outside the five constants.
	    	return 1;
	    }
	     
		public byte[] getOutputBuffer(){
	    	return mout;
	    }
		
		public void run() {
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 2);	
	    	mbstats = AUDIO_RUNNING;
	    	while(mbstats != AUDIO_RELEASE){
	    		if(maudio == null && !btype) return;
	    		if(mbstats == AUDIO_STOP){
		    		SystemClock.sleep(200);
		    		continue;
		    	}	    	
	    		    	
		    	decode(min,mleng,this);
		        if (mcb != null){
		        	mcb.startCallback();
				}

		        // After changesource and setdatasource, the wait and pause() turn AUDIO_CHANGED
		        // back into running, so the next pass decodes the new data.
		        if(mbstats==AUDIO_CHANGED){
		        	SystemClock.sleep(200);	    	
	    	    	pause();
		    	}else{
		    		// When a device exists, stop() sets AUDIO_STOP and the loop idles at the top
		    		// until pause() resumes it and replays min; in any other stop mode the loop
		    		// ends.
		    		if(getstopmode()==MadDec.AUDIO_STOP_NORLS){ 
	    				stop();
	    			}else{
	    				break;
	    			}
	    		}
		    	
	    	}		    
	    	
	    	 // After a break the mode is not AUDIO_STOP_NORLS, so this stop() releases the device.
	    	 if (mbstats!=AUDIO_RELEASE)stop();    	  
		}	
		
		
		public int setdatasource(byte[] inputbuffer,int inputlen){		  
			int retv = mhd.syncFrame(inputbuffer, 0, inputlen);
				if(retv<0){			  
					return 0;
			 	}
				// Keeps the caller's array without copying, unlike init; mhd is created in init,
				// so init must run first.
				min = inputbuffer;
		   	 	
		    	mleng = inputlen;
		        return 1;
		}
		
		 public void setstopmode(int stopmod){
	    	 mstopmod = stopmod;
		 }
	    
	     public int getstopmode(){
	    	 return mstopmod;
		 }
}
