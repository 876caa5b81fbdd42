/*
 * Plays ENE:thanks twice through BestaPlayRealVoice. The first play runs with a local VoiceServer
 * holding thanks.mp3 from the test resources; the second runs after that server is stopped, so
 * whatever sounds then comes without it. External storage is marked mounted, and a static counter
 * adds up the PCM bytes written to the AudioTrack, reset for each play.
 */
package com.dravoro.example;

import static java.util.concurrent.TimeUnit.SECONDS;

import android.os.Environment;

import com.dravoro.market.VoiceServer;
import com.dravoro.media.audio.realvoice.BestaPlayRealVoice;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Example for online voices, run on demand: starts the voice server stand-in with a clip only it
 * holds, points voice.directory.url at it and plays ENE:thanks, printing the callbacks; then stops
 * the server and plays it again from the SQLite cache.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineExample {
	/**
	 * Static so the static play() can reset and print it; the AudioTrack listener adds to it from
	 * the audio thread.
	 */
	private static final AtomicLong pcm = new AtomicLong();

	@Test
	public void fetchThenPlayFromCache() throws Exception {
		// the device's part: a mounted card for bxcvc.db
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(data.length));
		File clips = Files.createTempDirectory("voiceserver").toFile();
		// The server looks for clips under folder/voicetype/langtype/key. The file below answers
		// requests with voicetype 0, langtype 0 and key thanks.
		new File(clips, "0/0").mkdirs();
		// getResourceAsStream yields null when the resource is absent, and the copy then throws.
		try (InputStream in = getClass().getResourceAsStream("/thanks.mp3")) {
			Files.copy(in, new File(clips, "0/0/thanks.mp3").toPath());
		}
		VoiceServer server = new VoiceServer(clips);
		server.start();
		// The directory page answers with the server's base URL, which leads the player to
		// /GetVoiceData.jsp on the same server.
		System.setProperty("voice.directory.url", server.getDirectoryUrl());
		System.out.println("voice server stand-in at " + server.getBaseUrl());

		play("ENE:thanks");
		// stop(0) closes the server at once, so the second play cannot reach it.
		server.stop();
		System.out.println("voice server stopped");
		play("ENE:thanks");
	}

	private static void play(String text) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		pcm.set(0);
		// A new player for each play, so the second shares no in-memory state with the first.
		BestaPlayRealVoice player = new BestaPlayRealVoice(RuntimeEnvironment.getApplication());
		player.setPlayCompleteListener(new BestaPlayRealVoice.OnPlayCompleteListener() {
			public void onPlayComplete() { System.out.println("  onPlayComplete"); done.countDown(); }
			public void isSpeaking() { System.out.println("  isSpeaking"); }
			public void gettingDataStart() { System.out.println("  gettingDataStart"); }
			public void gettingDataComplete() { System.out.println("  gettingDataComplete"); }
		});
		System.out.println(text + " -> RealVoicePlay " + player.RealVoicePlay(text));
		// A timeout is only printed, not failed, so the run goes on to the second play.
		if (!done.await(20, SECONDS)) {
			System.out.println("  no onPlayComplete within 20 s");
		}
		System.out.println("  " + pcm.get() + " bytes of PCM played");
	}
}
