/*
 * Plays a generated VOX buffer through Player and checks the PCM and format that reach the track.
 * It also checks the status and stop mode after a natural end, a stop while paused, a resume by a
 * second pause, and a change of source mid-play.
 */
package com.dravoro.media.audio.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerVoxTest {
	private final TrackTap tap = new TrackTap();

	@After
	public void tearDown() {
		tap.close();
	}

	/** Half a second of a 440 Hz tone as 16-bit PCM, which the VOX stand-in passes through. */
	private static byte[] vox() {
		// 8000 bytes are 4000 samples, half a second at 8000 Hz.
		byte[] b = new byte[8000];
		for (int i = 0; i < b.length / 2; i++) {
			int s = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
			// Little-endian: the low byte of the 16-bit sample comes first, then the high byte.
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}

	@Test
	public void playsToTheEndThenReleases() throws Exception {
		byte[] vox = vox();
		Player p = new Player(vox, vox.length, Player.AUDIO_VOX, tap);
		p.start();
		TrackTap.await(tap.calls[0]);
		TrackTap.waitFor(() -> tap.track.getState() == AudioTrack.STATE_UNINITIALIZED);
		assertArrayEquals(vox, tap.pcm.toByteArray());
		assertEquals(8000, tap.format.getSampleRate());
		assertEquals(1, tap.format.getChannelCount());
		// Unlike the MP3 clip, the VOX clip ends in AUDIO_STOP, and release leaves that status
		// unchanged.
		assertEquals(Player.AUDIO_STOP, p.getplaystatus());
		assertEquals(Player.AUDIO_STOP_NORML, p.getstopmode());
		p.release();
		assertEquals(Player.AUDIO_STOP, p.getplaystatus());
	}

	@Test
	public void pauseThenStopEndsTheClip() throws Exception {
		byte[] vox = vox();
		Player p = new Player(vox, vox.length, Player.AUDIO_VOX, tap);
		tap.hold();
		p.start();
		TrackTap.await(tap.firstWrite);
		p.pause();
		assertEquals(Player.AUDIO_PAUSE, p.getplaystatus());
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, tap.track.getPlayState());
		p.stop();
		assertEquals(Player.AUDIO_STOP, p.getplaystatus());
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, tap.track.getPlayState());
		tap.release();
		TrackTap.await(tap.calls[0]);
		// 320 bytes, 20 ms of 8000 Hz mono, is the held first write; stopping while paused ends
		// the clip with nothing more written.
		assertEquals(320, tap.size());
	}

	@Test
	public void pauseAgainResumes() throws Exception {
		byte[] vox = vox();
		Player p = new Player(vox, vox.length, Player.AUDIO_VOX, tap);
		tap.hold();
		p.start();
		TrackTap.await(tap.firstWrite);
		p.pause();
		tap.release();
		Thread.sleep(100);
		// Still only the first write: the released write waits in the tap while the track is
		// paused.
		assertEquals(320, tap.size());
		p.pause();
		assertEquals(Player.AUDIO_RUNNING, p.getplaystatus());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, tap.track.getPlayState());
		TrackTap.await(tap.calls[0]);
		// Once the second pause resumes playback, the rest of the clip plays and the whole buffer
		// arrives unchanged.
		assertArrayEquals(vox, tap.pcm.toByteArray());
	}

	@Test
	public void changesourcePlaysTheNewClip() throws Exception {
		byte[] vox = vox();
		byte[] part = Arrays.copyOf(vox, 1000);
		Player p = new Player(vox, vox.length, Player.AUDIO_VOX, tap);
		tap.hold();
		p.start();
		TrackTap.await(tap.firstWrite);
		p.SetDataSource(part, part.length);
		p.changesource();
		tap.release();
		TrackTap.await(tap.calls[1]);
		// the stand-in finishes the first clip, then the loop plays the new one
		assertEquals(vox.length, (int) tap.marks.get(0));
		// marks hold the PCM total at each callback: 8000 at the first clip's end, then 1000 more
		// for the new clip.
		assertEquals(vox.length + part.length, (int) tap.marks.get(1));
	}
}
