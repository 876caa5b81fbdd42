/*
 * Speaks each text of the texts property through BestaPlayRealVoice, with TTSService answering the
 * TTS bind Intent, and prints the callbacks and the PCM from GetTTSPCMBuffer. Robolectric is told
 * to hand that service's binder to binds of the Intent for TTSPronounce's package, and not to call
 * onServiceDisconnected on unbind. It also reports 512 MB of free memory. After each play the main
 * looper is idled before the test waits up to 10 s.
 */
package com.dravoro.example;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravoro.media.audio.realvoice.BestaPlayRealVoice;
import com.dravoro.media.audio.realvoice.TTSPronounce;
import com.dravoro.media.audio.tts.TTSService;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Speaks each text of -Dtexts (split at '|') through BestaPlayRealVoice and the TTS stand-in, and
 * prints the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsExample {

	@Test
	public void speak() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the device's part: the TTS engine app answers TTSPronounce's Intent, and memory is free
		ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
		// Binds whose Intent has this action and package get the binder from the service's onBind.
		device.setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.dravoro.media.audio.tts").setPackage(TTSPronounce.TTS_PKG_NAME),
				new ComponentName(TTSPronounce.TTS_PKG_NAME, TTSService.class.getName()),
				Robolectric.setupService(TTSService.class).onBind(null));
		device.setUnbindServiceCallsOnServiceDisconnected(false);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 << 20 is 536,870,912 bytes, 512 MB.
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

		BestaPlayRealVoice player = new BestaPlayRealVoice(app);
		// Without the property the two default texts are spoken. '|' is escaped because split
		// takes a regex.
		for (String text : System.getProperty("texts", "END:good morning|CNP:ni3.hao3.").split("\\|")) {
			final CountDownLatch done = new CountDownLatch(1);
			player.setPlayCompleteListener(new BestaPlayRealVoice.OnPlayCompleteListener() {
				public void onPlayComplete() { System.out.println("  onPlayComplete"); done.countDown(); }
				public void isSpeaking() { System.out.println("  isSpeaking"); }
				public void gettingDataStart() { System.out.println("  gettingDataStart"); }
				public void gettingDataComplete() { System.out.println("  gettingDataComplete"); }
			});
			System.out.println(text + " -> RealVoicePlay " + player.RealVoicePlay(text));
			// The test thread owns the main looper. Without idling, work posted to it, such as
			// Robolectric's bind callbacks, would not run while the test waits.
			shadowOf(Looper.getMainLooper()).idle();
			// A timeout is only printed, and the loop goes on to the next text.
			if (!done.await(10, SECONDS)) {
				System.out.println("  no onPlayComplete within 10 s");
			}
			// Read after the wait whether or not the play completed; null prints as "none".
			byte[] pcm = player.GetTTSPCMBuffer();
			System.out.println("  TTS PCM: " + (pcm == null ? "none" : pcm.length + " bytes"));
		}
	}
}
