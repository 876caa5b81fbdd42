/*
 * Plays texts through BestaPlayRealVoice and TTSPronounce, with TtsHost providing the bound TTS
 * engine, and checks the host's log for which texts reached the engine and in which language. Each
 * play registers a fresh TtsHost.Done as listener and requires RealVoicePlay to return 0; await
 * then runs the looper and waits for exactly one completion. Recorded keywords play as audio.
 * Missing keywords, D:, P:, unprefixed text and mixed-language runs go to the engine as language
 * 0, 1 or 2.
 */
package com.dravoro.media.audio.realvoice;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TtsPlayTest {
	private final TtsHost host = new TtsHost();
	private final BestaPlayRealVoice player = new BestaPlayRealVoice(host.app);

	private TtsHost.Done play(String text) {
		TtsHost.Done done = new TtsHost.Done();
		player.setPlayCompleteListener(done);
		// 0 is only the start result; the completion arrives later through the listener.
		assertEquals(text, 0, player.RealVoicePlay(text));
		return done;
	}

	// job 9: with no recorded voice, A:, B: and " :" speak the text through TTS
	@Test
	public void fallbacksSpeakThroughTts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The local voice data holds hello but not zebra crossing, which is what sends the later
		// texts to TTS.
		VoiceData.copyTo(new File(Environment.getExternalStorageDirectory(), "Besta/voice"));
		// a recorded keyword is played, not spoken
		assertTrue(play("ENA:hello").await());
		assertEquals(0, host.played.size());
		for (String text : new String[] { "ENA:zebra crossing", "ENB:zebra crossing", "EN :zebra crossing" }) {
			assertTrue(text, play(text).await());
		}
		assertEquals(Arrays.asList("zebra crossing/0", "zebra crossing/0", "zebra crossing/0"), host.played);

		int[] type = new int[1];
		// The buffer is the very array synthesizeToBuffer returned, and the type slot reports
		// VOICE_PCM.
		byte[] pcm = player.GetRealVoiceBuffer("EN :zebra crossing", type);
		assertNotNull(pcm);
		assertSame(host.lastPcm, pcm);
		assertEquals(BestaPlayRealVoice.VOICE_PCM, type[0]);
		// another text's PCM is not this text's
		assertNull(player.GetRealVoiceBuffer("EN :zebra", type));
	}

	// job 10: D:, P: and text with no prefix are spoken; StopPlay ends a TTS at once
	@Test
	public void speaksTtsTextsAndStops() throws Exception {
		for (String text : new String[] { "END:good morning", "CNP:ni3.hao3.", "hello" }) {
			assertTrue(text, play(text).await());
		}
		// The P: text goes through ChinesePinYinStringProcess and is spoken as language 1, while
		// the others use 0.
		assertEquals(Arrays.asList("good morning/0", FontConfig.ChinesePinYinStringProcess("ni3.hao3.") + "/1",
				"hello/0"), host.played);

		// A fresh latch, so the wait below is for this long text's own playTTS.
		host.playing = new CountDownLatch(1);
		// At 300 characters, playing to the end takes about 2 s, so finishing in under a second
		// shows StopPlay cut it short.
		char[] longText = new char[300];
		Arrays.fill(longText, 'a');
		TtsHost.Done done = play("END:" + new String(longText));
		// Runs the posted service connection so that playTTS actually gets called.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.playing.await(5, SECONDS));
		long stop = System.nanoTime();
		player.StopPlay();
		// Even a stopped playback must end with exactly one completion.
		assertTrue(done.await());
		// spoken to the end, 300 characters take 2 s
		assertTrue((System.nanoTime() - stop) / 1000000 < 1000);
	}

	// job 15: mixed text is spoken run by run, in order; stopTTS ends before the later runs
	@Test
	public void speaksLanguageRunsInOrder() throws Exception {
		TtsHost.Done done = new TtsHost.Done();
		// Mixed English, Chinese and Japanese text is split into runs, each spoken with its own
		// language code, 0, 1 and 2.
		TTSPronounce tts = new TTSPronounce(host.app, "Hello 你好こんにちは", TTSPronounce.ENGLISH_LANGUAGE, done);
		assertEquals(0, tts.TTSPlayExt());
		assertTrue(done.await());
		assertEquals(Arrays.asList("Hello /0", "你好/1", "こんにちは/2"), host.played);
		// GetTTSPCMBuffer returns the same array the engine last synthesized.
		assertSame(host.lastPcm, tts.GetTTSPCMBuffer());

		host.played.clear();
		host.playing = new CountDownLatch(1);
		TtsHost.Done stopped = new TtsHost.Done();
		tts = new TTSPronounce(host.app, "good morning 你好こんにちは", TTSPronounce.ENGLISH_LANGUAGE, stopped);
		assertEquals(0, tts.TTSPlayExt());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.playing.await(5, SECONDS));
		// Stopping while the first run is speaking leaves the later runs unsent, yet the listener
		// still sees exactly one completion.
		tts.stopTTS();
		assertTrue(stopped.await());
		assertEquals(Arrays.asList("good morning /0"), host.played);
	}
}
