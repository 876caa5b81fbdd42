/*
 * Binds TTSService, through its onBind, inside a recording IVWTTS.Stub and registers that stub
 * with ShadowApplication for the Intent TTSPronounce binds with, so bindService reaches the
 * wrapper. The wrapper forwards every call, logs each playTTS as text/language, opens the playing
 * latch once the engine call returns, and keeps the last synthesized PCM for identity checks. The
 * constructor also reports 512 MiB of free memory through the shadow ActivityManager. Done
 * collects the completion from either the player or TTSPronounce, and its await runs the main
 * looper so the posted connection happens.
 */
package com.dravoro.media.audio.realvoice;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.dravoro.media.audio.tts.TTSService;
import com.dravoro.media.audio.tts.aidl.IVWTTS;
import com.dravoro.media.audio.tts.aidl.IVWTTSListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part for the TTS tests: binds the TTS stand-in to TTSPronounce's Intent as the device
 * would, gives the device free memory, and records what the engine is asked to speak.
 */
class TtsHost {
	final Context app = RuntimeEnvironment.getApplication();
	// "text/language" of each playTTS, in order
	final List<String> played = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Volatile and replaceable: tests swap in a fresh latch before a playback to wait for that
	 * playback's first playTTS.
	 */
	volatile CountDownLatch playing = new CountDownLatch(1);
	/**
	 * synthesizeToBuffer sets this, and tests check returned PCM against it with assertSame.
	 */
	volatile byte[] lastPcm;

	TtsHost() {
		// setupService creates a real TTSService, and asInterface wraps the binder it returns.
		final IVWTTS tts = IVWTTS.Stub.asInterface(Robolectric.setupService(TTSService.class).onBind(null));
		IVWTTS.Stub recorder = new IVWTTS.Stub() {
			public boolean GetSpeakingState() throws RemoteException { return tts.GetSpeakingState(); }
			public int loadTTSDB(int lang) throws RemoteException { return tts.loadTTSDB(lang); }
			public int unloadTTSDB(int lang) throws RemoteException { return tts.unloadTTSDB(lang); }
			public int stopTTS(int lang) throws RemoteException { return tts.stopTTS(lang); }
			public int playTTS(String text, int lang, IVWTTSListener l) throws RemoteException {
				played.add(text + "/" + lang);
				// The latch is counted down only after the engine call returns, so a test that
				// wakes on it knows the engine has started.
				int ret = tts.playTTS(text, lang, l);
				playing.countDown();
				return ret;
			}
			public byte[] synthesizeToBuffer(String text, int lang) throws RemoteException {
				return lastPcm = tts.synthesizeToBuffer(text, lang);
			}
		};
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		// The action and package here match what TTSPronounce binds with, so the shadow resolves
		// its bind to the recorder.
		Intent intent = new Intent("com.dravoro.media.audio.tts").setPackage(TTSPronounce.TTS_PKG_NAME);
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(TTSPronounce.TTS_PKG_NAME, TTSService.class.getName()), recorder);
		// as on a device, unbinding does not call onServiceDisconnected
		shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 << 20 bytes is 512 MiB.
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
	}

	/** Counts the completion callbacks of one playback. */
	static class Done implements BestaPlayRealVoice.OnPlayCompleteListener, TTSPronounce.OnTTSPlayCompleteListener {
		final CountDownLatch latch = new CountDownLatch(1);
		/**
		 * Counted apart from the latch, so a second completion is still noticed and makes await
		 * return false.
		 */
		final AtomicInteger count = new AtomicInteger();

		public void onPlayComplete() { count.incrementAndGet(); latch.countDown(); }
		/**
		 * A TTSPronounce completion counts the same as a player completion.
		 */
		public void onTTSPlayComplete() { onPlayComplete(); }
		public void isSpeaking() { }
		public void onTTSisSpeaking() { }
		public void gettingDataStart() { }
		public void gettingDataComplete() { }

		/** Runs the posted onServiceConnected, then waits for the end; true when it came once. */
		boolean await() throws InterruptedException {
			shadowOf(Looper.getMainLooper()).idle();
			boolean ended = latch.await(5, SECONDS);
			// This second idle runs anything posted after the end, so a duplicate completion shows
			// up in count before it is checked.
			shadowOf(Looper.getMainLooper()).idle();
			return ended && count.get() == 1;
		}
	}
}
