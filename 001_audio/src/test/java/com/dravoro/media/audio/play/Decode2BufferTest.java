/*
 * Checks that Decode2Buffer decodes an MP3 clip into its output buffer instead of an AudioTrack,
 * and that this buffer begins with exactly the PCM that Player plays for the same clip.
 */
package com.dravoro.media.audio.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Decode2BufferTest {
	private final TrackTap tap = new TrackTap();

	@After
	public void tearDown() {
		tap.close();
	}

	@Test
	public void decodesAStereoClipIntoTheBuffer() throws Exception {
		// 44100 Hz, 64 kbit/s stereo of a mono voice: both channels carry the same signal
		byte[] mp3 = TrackTap.clip("hello_stereo.mp3");
		Decode2Buffer d = new Decode2Buffer(mp3, mp3.length, tap);
		d.start();
		TrackTap.await(tap.calls[0]);
		byte[] pcm = d.mplayer.getOutputBuffer();
		// MadDec sizes the buffer from the first header: 44100 Hz * 2 bytes * 2 channels * (ms + 1) / 1000
		assertEquals(44100 * 2 * 2 * (mp3.length * 8 / 64 + 1) / 1000, pcm.length);
		long sum = 0, diff = 0;
		// Samples are 16-bit little-endian, left then right, four bytes per stereo frame.
		for (int i = 0; i + 3 < pcm.length; i += 4) {
			short l = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			short r = (short) ((pcm[i + 2] & 0xff) | (pcm[i + 3] << 8));
			sum += l * l;
			diff += (l - r) * (l - r);
		}
		// a voice, not silence, and channels interleaved: left and right agree within coding noise
		assertTrue(Math.sqrt(sum * 4.0 / pcm.length) > 1000);
		assertTrue(diff < sum / 100);
		// Nothing reaches an AudioTrack while decoding to the buffer.
		assertEquals(0, tap.size());
	}

	@Test
	public void holdsAllThePcmThatPlayerWrites() throws Exception {
		byte[] mp3 = TrackTap.clip("hello_stereo.mp3");
		new Player(mp3, mp3.length, Player.AUDIO_MP3, tap).start();
		TrackTap.await(tap.calls[0]);
		byte[] played = tap.pcm.toByteArray();
		Decode2Buffer d = new Decode2Buffer(mp3, mp3.length, tap);
		d.start();
		// calls[1] counts two startCallback calls: Player's first, then Decode2Buffer's.
		TrackTap.await(tap.calls[1]);
		byte[] pcm = d.mplayer.getOutputBuffer();
		// The buffer may run longer than what Player wrote, so only its start is compared.
		assertTrue(pcm.length >= played.length);
		assertArrayEquals(played, Arrays.copyOf(pcm, played.length));
	}
}
