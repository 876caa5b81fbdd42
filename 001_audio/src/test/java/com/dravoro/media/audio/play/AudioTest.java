/*
 * Drives Audio directly and checks, through the TrackTap listener, the PCM, format and play states
 * that reach its AudioTrack, and that writes after close are dropped.
 */
package com.dravoro.media.audio.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	private final TrackTap tap = new TrackTap();

	@After
	public void tearDown() {
		tap.close();
	}

	@Test
	public void playsRawPcm() throws Exception {
		byte[] pcm = new byte[640];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) (i * 7);
		}
		Audio a = new Audio();
		a.open(16000, Audio.CHANNEL_STEREO);
		// Only the first 600 of the 640 bytes are written, as the expected array shows.
		a.write(pcm, 600);
		assertArrayEquals(java.util.Arrays.copyOf(pcm, 600), tap.pcm.toByteArray());
		assertEquals(16000, tap.format.getSampleRate());
		assertEquals(2, tap.format.getChannelCount());
		// tap.track is set by the first write, and that same track is then checked through every
		// later state.
		AudioTrack t = tap.track;
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, t.getPlayState());
		a.pause(true);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, t.getPlayState());
		a.pause(false);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, t.getPlayState());
		// Robolectric keeps no playback rate; the call reaches the track and succeeds
		assertEquals(AudioTrack.SUCCESS, a.setPlaybackRate(8000));
		a.stop();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, t.getPlayState());
		a.close();
		// close releases the track, leaving it uninitialized.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, t.getState());
		// once closed, writes are dropped
		a.write(pcm, pcm.length);
		assertEquals(600, tap.size());
	}
}
