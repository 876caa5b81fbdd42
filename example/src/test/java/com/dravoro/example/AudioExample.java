/*
 * Reads the MP3 named by the mp3 system property, plays it through Player, then decodes it through
 * Decode2Buffer, waiting on a latch for each one's callback. A Robolectric AudioTrack listener
 * adds up the PCM bytes written and keeps the last format, which the Player report prints. Both
 * fields are written from the audio thread, hence the atomic counter and the volatile field. The
 * player is released before decoding starts.
 */
package com.dravoro.example;

import android.media.AudioFormat;

import com.dravoro.media.audio.play.Decode2Buffer;
import com.dravoro.media.audio.play.Player;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Example for 001_audio, run on demand: plays the MP3 file named by the system property mp3
 * through Player, then decodes it through Decode2Buffer, printing what the AudioTrack got.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioExample {
	/**
	 * Set when the test instance is made, so the printed times count from just before the test
	 * runs.
	 */
	private final long start = System.nanoTime();
	private final AtomicLong bytes = new AtomicLong();
	private volatile AudioFormat format;

	private String now() {
		// Whole milliseconds: 2,500,000 ns prints as "2 ms".
		return (System.nanoTime() - start) / 1000000 + " ms";
	}

	private static void await(CountDownLatch latch, String what) throws InterruptedException {
		// A file that never calls back fails after a minute instead of hanging the run.
		if (!latch.await(60, TimeUnit.SECONDS)) {
			throw new AssertionError(what + ": no CallBack (is it an MP3 file?)");
		}
	}

	@Test
	public void playAndDecode() throws Exception {
		String name = System.getProperty("mp3");
		if (name == null) {
			throw new AssertionError("name the MP3 file with -Dmp3=FILE");
		}
		byte[] mp3 = Files.readAllBytes(Paths.get(name));
		// Registered before playback so that no write to the AudioTrack is missed.
		ShadowAudioTrack.addAudioDataListener((track, data, f) -> {
			bytes.addAndGet(data.length);
			format = f;
		});

		CountDownLatch played = new CountDownLatch(1);
		Player player = new Player(mp3, mp3.length, Player.AUDIO_MP3, () -> {
			System.out.println("Player: CallBack at " + now() + ", " + bytes.get() + " PCM bytes reached the AudioTrack");
			played.countDown();
		});
		player.start();
		await(played, "Player");
		System.out.println("Player: sample rate " + format.getSampleRate() + " Hz, channels " + format.getChannelCount());
		player.release();

		CountDownLatch decoded = new CountDownLatch(1);
		Decode2Buffer d2b = new Decode2Buffer(mp3, mp3.length, () -> {
			System.out.println("Decode2Buffer: CallBack at " + now());
			decoded.countDown();
		});
		d2b.start();
		await(decoded, "Decode2Buffer");
		// Read only after the callback, when the decoded PCM is in mplayer's output buffer.
		System.out.println("Decode2Buffer: " + d2b.mplayer.getOutputBuffer().length + " byte PCM buffer");
	}
}
