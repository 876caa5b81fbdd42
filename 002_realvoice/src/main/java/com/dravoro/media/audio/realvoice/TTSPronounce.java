/*
 * Speaks a mixed-language string through a remote TTS service by splitting it into runs of one
 * language and playing the runs one after another. TTSPlayExt binds to and starts the service.
 * Once it is connected, a Timer task calls playTTSFunction, which counts the runs, fills the
 * parallel voiceStrings and voiceLans arrays and plays the first run. Each finish callback from
 * the service enters playsubfinished, which unloads that run's language data and then loads and
 * plays the next run. Playback ends in TTSPlayEnd, which unbinds and notifies the
 * OnTTSPlayCompleteListener; stopTTS cuts the sequence short.
 */
package com.dravoro.media.audio.realvoice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.dravoro.media.audio.tts.aidl.IVWTTS;
import com.dravoro.media.audio.tts.aidl.IVWTTSListener;

import java.util.Timer;
import java.util.TimerTask;

public class TTSPronounce
{
	/**
	 * Two-letter codes that FontConfig.judgeLanguage results are compared against;
	 * getVoiceLanguage maps each one to the int code of the same language below.
	 */
	public static final String ENGLISH_LANGUAGE = "en";// 英语
	public static final String CHINESE_LANGUAGE = "zh";// 汉语
	public static final String JAPANESE_LANGUAGE = "ja";// 日语
	public static final String KOREAN_LANGUAGE = "ko";// 韩语
	public static final String GUANGDONG_LANGUAGE = "gd";// 广东话
	
	/**
	 * Int language codes passed to the service calls; getVoiceLanguage returns -1 for a code it
	 * cannot map.
	 */
	public static final int iENGLISH_LANGUAGE = 0;// 英语
	public static final int iCHINESE_LANGUAGE = 1;// 汉语
	public static final int iJAPANESE_LANGUAGE = 2;// 日语
	public static final int iKOREAN_LANGUAGE = 3;// 韩语
	public static final int iGUANGDONG_LANGUAGE = 4;// 广东话
	
	public static final String TTS_PKG_NAME = "com.dravoro.media.audio.tts";
	
	/**
	 * Remote service interface, set in onServiceConnected and null until then.
	 */
	private IVWTTS vwtts;
	private ServiceConnection mConnection = null;
	private Intent ttsIntent;
	private Context mcontext;
	String voiceStr;
	private String voiceLanguage;
	
	private OnTTSPlayCompleteListener mCompleteListener = null;

	
	/**
	 * Output of the last synthesizeToBuffer call in playsubfinished, returned by GetTTSPCMBuffer;
	 * it stays null until a synthesis succeeds.
	 */
	byte[] PCMBuffer = null;
	
	/**
	 * True only between a successful bindService and the unbind in TTSPlayEnd, so the connection
	 * is unbound at most once.
	 */
	private boolean isBindService = false;
	
	/**
	 * Index of the run now playing in voiceStrings and voiceLans; lanNum is the number of runs.
	 */
	private int playVoiceIndex;
	private int lanNum;
	private boolean isSpeaking = false;
	/**
	 * Set by stopTTS; once it is true, playsubfinished ends playback instead of starting the next
	 * run.
	 */
	private boolean TTSInterrupt = false;
	private static final int MAIN_THREAD_PLAY_STOP = 1;
	private static final int MAIN_THREAD_PLAY_END = 2;
	private static final int MAIN_THREAD_PLAY = 3;
	private static final int MAIN_THREAD_ANALYSE_STRING = 4;

	/**
	 * Parallel arrays of length lanNum holding each run's text and its two-letter code, filled by
	 * getVoiceStrsAndLans.
	 */
	private String[] voiceStrings;

	private String[] voiceLans;
	
	/**
	 * The run being spoken, reused across runs; voiceLanguage holds an int code from
	 * getVoiceLanguage.
	 */
	private class PlayVoiceInfo {
		public String voiceStr;
		public int voiceLanguage;
	}
	
	public TTSPronounce(Context context, String voiceStr, String voiceLan,
			OnTTSPlayCompleteListener pronounceCompletionListener) {
		this.mcontext = context;
		this.voiceStr = voiceStr;
		this.voiceLanguage = voiceLan;
		this.mCompleteListener = pronounceCompletionListener;
	}

	/**
	 * onTTSPlayComplete fires when playback ends, when stopTTS is called while idle, or when the
	 * service disconnects.
	 */
	public interface OnTTSPlayCompleteListener {
		public void onTTSPlayComplete();
		public void onTTSisSpeaking();			
	}
	
	// Called when one language segment finishes; plays the next segment or ends playback
	void playsubfinished() {
		// Cantonese runs are not synthesized. For other languages, the finished run's text is
		// synthesized again into PCMBuffer, and the language data is unloaded if that throws.
		if(iGUANGDONG_LANGUAGE != playVoiceInfo.voiceLanguage){
			try {
				PCMBuffer = vwtts.synthesizeToBuffer(playVoiceInfo.voiceStr, playVoiceInfo.voiceLanguage);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					vwtts.unloadTTSDB(playVoiceInfo.voiceLanguage);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
		}
		// The finished run's language data is unloaded before the next language is loaded.
		try {
			vwtts.unloadTTSDB(playVoiceInfo.voiceLanguage);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		// Example with lanNum 2: after run 0 the index becomes 1 and run 1 is played. After run 1
		// the index becomes 2, fails the inner check, and control falls through to TTSPlayEnd.
		// stopTTS sets the index to lanNum, so a stop also ends here.
		if(playVoiceIndex < lanNum && !TTSInterrupt){
			playVoiceIndex++;
			if(playVoiceIndex < lanNum) {
				if(null == playVoiceInfo) {
					playVoiceInfo = new PlayVoiceInfo();
				}
				playVoiceInfo.voiceStr = voiceStrings[playVoiceIndex];
				playVoiceInfo.voiceLanguage = getVoiceLanguage(voiceLans[playVoiceIndex]);
				// An unmapped language code ends the whole sequence rather than skipping the run.
				if(-1 == playVoiceInfo.voiceLanguage) {
					TTSPlayEnd();
					return;
				}
				
				try {
					int ret = vwtts.loadTTSDB(playVoiceInfo.voiceLanguage);
					if(ret < 0) {
						TTSPlayEnd();
						return;
					}
					// The listener re-enters this method when this run finishes, so the runs chain
					// one callback at a time.
					ret = vwtts.playTTS(playVoiceInfo.voiceStr, playVoiceInfo.voiceLanguage, new IVWTTSListener.Stub() {
						
						@Override
						public void speakFinishListener() throws RemoteException {
							Log.i("TTSPronounce", "TTSPronounce play complete listener is called");
							playsubfinished();
						}
					});	
					// A negative load result ends playback without unloading; a negative play
					// result first unloads the data that was just loaded.
					if(ret < 0) {
						vwtts.unloadTTSDB(playVoiceInfo.voiceLanguage);
						TTSPlayEnd();					
						return;
					}				
				} catch (RemoteException e) {
					e.printStackTrace();
					TTSPlayEnd();
				}
				
				return ;
			} 
		}
		 
		TTSPlayEnd();
	}
	
	/**
	 * Runs playTTSFunction on the Timer's own thread, not on the thread that received the service
	 * connection.
	 */
	public class PlayTimerTask extends TimerTask {
		public void run()
		{
			playTTSFunction();
		}
	}
	
	public void playTTSFunction()
	{
		
		// Counting comes first because getVoiceStrsAndLans writes into arrays sized by this count.
		lanNum = getVoiceStrLanNum();
		Log.i("TTSPronounce", "language number = " + lanNum);
		
		// With no recognized character there are 0 runs, so playback ends at once and the listener
		// is told it completed.
		if(lanNum <= 0) {
			Log.i("TTSPronounce", " TTS onServiceDisconnected");			
			TTSPlayEnd();
			return;
		}
		voiceStrings = new String[lanNum];
		voiceLans = new String[lanNum];
		
		getVoiceStrsAndLans();
		
		playVoiceIndex = 0;
		
		playVoiceInfo = new PlayVoiceInfo();
		
		playVoiceInfo.voiceStr = voiceStrings[playVoiceIndex];
		playVoiceInfo.voiceLanguage = getVoiceLanguage(voiceLans[playVoiceIndex]);
		if(-1 == playVoiceInfo.voiceLanguage) {
			TTSPlayEnd();
			return ;
		}	
		
		try {
			// isSpeaking turns true before the data loads, so a later stopTTS takes the remote
			// stop path instead of reporting completion directly.
			isSpeaking = true;
			int ret = vwtts.loadTTSDB(playVoiceInfo.voiceLanguage);
			if( ret < 0) {
				TTSPlayEnd();
				return;
			}
			ret = vwtts.playTTS(playVoiceInfo.voiceStr, playVoiceInfo.voiceLanguage, new IVWTTSListener.Stub() {
				
				@Override
				public void speakFinishListener() throws RemoteException {
					Log.i("TTSPronounce", "TTSPronounce play complete listener is called");
					playsubfinished();
				}
			});
			if(ret < 0) {
				vwtts.unloadTTSDB(playVoiceInfo.voiceLanguage);
				TTSPlayEnd();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			TTSPlayEnd();
		}				
	}	

	/**
	 * Returns 0 when the service was bound and started, and -1 when bindService returns false or
	 * startService returns null. Playback itself starts later, from onServiceConnected.
	 */
	public int TTSPlayExt() {	
		int ret = 0;
		Log.i("TTSPronounce", "before new intent");
		ttsIntent = new Intent();
		ttsIntent.setAction("com.dravoro.media.audio.tts");	
		ttsIntent.setPackage(TTS_PKG_NAME);
		Log.i("TTSPronounce", "after new intent");
		
		mConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {	
				vwtts = IVWTTS.Stub.asInterface(service);
				
				if (vwtts != null) {
					// Delay playback by 1s if the service is still speaking
					int time = 0;
					// An exception from GetSpeakingState is ignored and leaves the delay at 0.
					try {
						if(vwtts.GetSpeakingState()) {
							Log.i("TTSPronounce", "play delay 1s ");
							time = 1000;
						}
						
					} catch(Exception e) {
						
					}
					
					PlayTimerTask mPlayTimerTask = new PlayTimerTask();	
					
					// A new Timer is created for each connection and runs the task once, after 0
					// or 1000 ms.
					Timer timer = new Timer();	

					timer.schedule(mPlayTimerTask,time);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// A lost connection is reported to the listener as completion, without unbinding.
				isSpeaking = false;	
				Log.i("TTSPronounce", " TTS onServiceDisconnected");
				if (mCompleteListener != null) {					
					mCompleteListener.onTTSPlayComplete();
				}
			}

		};

		try {
			Log.i("TTSPronounce", "before bindService");
			boolean bind = mcontext.bindService(ttsIntent, mConnection,
					Context.BIND_AUTO_CREATE);
			if (!bind) {
				Log.e("TTSPronounce", "bindService == false, can't start TTS service");				
				ret = -1;
				return ret;
			}
			isBindService = true;
			Log.i("TTSPronounce","before startService");
			ComponentName componentName = mcontext.startService(ttsIntent);
			// A null component gives -1 but keeps the binding made above.
			if (componentName == null) {
				ret = -1;
				Log.e("TTSPronounce", "componentName == null, can't start TTS service");
			}else
			{
				Log.i("TTSPronounce", "after startService"+componentName.toString());
			}	
			
		} catch (Exception ex) {
			Log.e("TTSPronounce", "ERROR : [" + ex.toString() + "]");
			// unbinds when bindService succeeded
			TTSPlayEnd();
		}
		return ret;		
	}
	private PlayVoiceInfo playVoiceInfo = null;
	
	private Handler playThreadHandler;
	private Handler mainThreadHandler;

	private Message mainThreadMsg;

	private Message playThreadMsg;

	private Looper playThreadLooper;

	private Looper mainThreadLooper;
	
	
	//stop TTS
	public void stopTTS() {
		if(isSpeaking) {
			TTSInterrupt = true;
			Log.i("TTSPronounce", "TTSPronounce stop TTS called");		
			// With the index at lanNum, the next finish callback makes playsubfinished end the
			// sequence.
			playVoiceIndex = lanNum;
			if(null != vwtts) {
				try {
					if(null != playVoiceInfo) {
						Log.i("TTSPronounce", "vwtts.stopTTS,voiceLanguage = " + playVoiceInfo.voiceLanguage);
						// Only the current run's language is stopped; a RemoteException ends
						// playback locally.
						vwtts.stopTTS(playVoiceInfo.voiceLanguage);
					}							
				} catch (RemoteException e) {
					TTSPlayEnd();
					e.printStackTrace();
				}	
			}
			
		} else {
			Log.i("TTSPronounce", "TTS is not playing");	
			if (mCompleteListener != null) {
				mCompleteListener.onTTSPlayComplete();				
			}	
		}
	}
	
	/**
	 * Replaces any pending message with the same what and obj, then posts the new one after
	 * delayTime ms; does nothing while mainThreadHandler is null.
	 */
	private void sendMainThreadMsg(int what, int arg1, int arg2, Object obj, int delayTime)
	{
		if(mainThreadHandler != null)
		{
			
			mainThreadHandler.removeMessages(what, obj);
			
			mainThreadMsg = mainThreadHandler.obtainMessage(what,arg1,arg2, obj);
			mainThreadHandler.sendMessageDelayed(mainThreadMsg, delayTime);
		}
	}
	
	/**
	 * Returns true at the first character FontConfig.iswchinese accepts and false for an empty
	 * string; a null string throws NullPointerException.
	 */
	public static boolean hasChinese(String string){
        boolean tag = false;
        int len = string.length();
        for(int i = 0 ; i < len ; i++){
            tag = FontConfig.iswchinese(string.charAt(i));
            
            if(tag){
                break;
            }
        }
        return tag;
    }
	
	public byte[] GetTTSPCMBuffer()
	{
		return PCMBuffer;
	}	
	
	// Splits voiceStr into consecutive runs of the same language
	protected void getVoiceStrsAndLans() {
		String lan = "";
		int begin = 0;
		int index = 0;
		String charLan;
		for(int i=0; i<voiceStr.length(); i++) {						
			charLan = FontConfig.judgeLanguage(voiceStr.charAt(i) + "",voiceLanguage);
			// Leading characters with an empty code are skipped, so the first run begins at the
			// first recognized character. Empty-code characters after that stay inside the current
			// run.
			if(charLan.equals("") && lan.equals(""))
				continue;
			if(charLan.equals(ENGLISH_LANGUAGE) || charLan.equals(CHINESE_LANGUAGE) || charLan.equals(GUANGDONG_LANGUAGE)|| charLan.equals(JAPANESE_LANGUAGE)|| charLan.equals(KOREAN_LANGUAGE)) {
				if(lan.equals(""))
				{
					lan = charLan;
					begin = i;	
				}		
				
				// Example with codes en, en, zh: at i = 2, characters 0 to 1 are stored as run 0
				// with en. The last-character check then stores index 2 onward as run 1 with zh.
				if(!(charLan.equals(lan))) {
					
					voiceLans[index] = lan;
					voiceStrings[index] = voiceStr.substring(begin, i);
					lan = charLan;
					begin = i;
					index++;
				}
				
				if(i == voiceStr.length()-1)
				{
					voiceLans[index] = lan;
					voiceStrings[index] = voiceStr.substring(begin);
				}
			} else {
				// A trailing empty-code character also closes the last run, so the run keeps the
				// characters after its last recognized one.
				if(charLan.equals("") && i == voiceStr.length()-1) 
				{
					voiceLans[index] = lan;
					voiceStrings[index] = voiceStr.substring(begin);
				}
			}
		}	
	}

	// Counts the language changes in voiceStr
	protected int getVoiceStrLanNum() {
		int ret = 0;
		String lan = "";
		String charLan;
		for(int i=0; i<voiceStr.length(); i++) {
			charLan = FontConfig.judgeLanguage(voiceStr.charAt(i) + "",voiceLanguage);
			// Empty codes never split a run, so the count equals the number of runs. For example,
			// codes en, zh, en give 3, matching what getVoiceStrsAndLans stores.
			if(charLan.equals(""))
				continue;
			if(charLan.equals(ENGLISH_LANGUAGE) || charLan.equals(CHINESE_LANGUAGE) || charLan.equals(GUANGDONG_LANGUAGE)|| charLan.equals(JAPANESE_LANGUAGE)|| charLan.equals(KOREAN_LANGUAGE)) {
				if(!(lan.equals(charLan))) {
					ret ++;
					lan = charLan;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Works like sendMainThreadMsg, but posts to playThreadHandler.
	 */
	private void sendPlayThreadMsg(int what, int arg1, int arg2, Object obj, int delayTime)
	{
		if(playThreadHandler != null)
		{
			
			playThreadHandler.removeMessages(what, obj);
			
			playThreadMsg = playThreadHandler.obtainMessage(what,arg1,arg2, obj);
			playThreadHandler.sendMessageDelayed(playThreadMsg, delayTime);
		}
	}
	
	/**
	 * Clears isSpeaking, unbinds only while still bound, and notifies the listener on both
	 * branches. An unbind error is logged and still clears isBindService.
	 */
	private void TTSPlayEnd()
	{
		Log.i("TTSPronounce", "TTSplayEnd(),TTS tread play end message received");
		isSpeaking = false;
		
		if(isBindService){
			Log.i("TTSPronounce", "isBindService is true! ");
			if(mcontext != null && mConnection != null) {			
				Log.i("TTSPronounce", "TTS service unbind");	
				
				try {
					mcontext.unbindService(mConnection);
				} catch(Exception ex) {
					Log.e("TTSPronounce", "unbindService ERROR : [" + ex.toString() + "]");
				}
				Log.i("TTSPronounce", "TTS service unbind success!!!");
				isBindService = false;
			}
			if (mCompleteListener != null) {
				mCompleteListener.onTTSPlayComplete();
			}
		} else {
			Log.i("TTSPronounce", "isBindService is false! ");
			if (mCompleteListener != null) {
				mCompleteListener.onTTSPlayComplete();
			}
		}
		
		
	}
	
/**
 * Maps a two-letter code to its int code; null or any other string gives -1, which ends playback.
 */
private int getVoiceLanguage(String voiceLan)
{
	if(null == voiceLan)
	{
		return -1;
	}
	else if(voiceLan.equals(ENGLISH_LANGUAGE))
	{
		return iENGLISH_LANGUAGE;
	}
	else if(voiceLan.equals(CHINESE_LANGUAGE))
	{
		return iCHINESE_LANGUAGE;
	}
	else if(voiceLan.equals(JAPANESE_LANGUAGE))
	{
		return iJAPANESE_LANGUAGE;
	}
	else if(voiceLan.equals(KOREAN_LANGUAGE))
	{
		return iKOREAN_LANGUAGE;
	}
	
	else if(voiceLan.equals(GUANGDONG_LANGUAGE))
	{
		return iGUANGDONG_LANGUAGE;
	}	
	else
	{
		return -1;
	}		
}

	


	/**
	 * True from the start of playback in playTTSFunction until TTSPlayEnd or a service disconnect.
	 */
	public boolean isSpeaking() {
		return isSpeaking;
	}
	

	
}
