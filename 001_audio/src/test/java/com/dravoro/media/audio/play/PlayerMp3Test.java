/*
 * Plays an MPEG-2 mono clip through Player and checks its status and the AudioTrack's state across
 * a natural end, pause and resume, stop and release in AUDIO_STOP_NORLS mode, and a change of
 * source mid-play. TrackTap's hold makes the first write block, so each call lands while the clip
 * is playing.
 */
package com.dravoro.media.audio.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerMp3Test {
	private final TrackTap tap = new TrackTap();

	@After
	public void tearDown() {
		tap.close();
	}

	@Test
	public void playsToTheEndThenReleases() throws Exception {
		byte[] mp3 = TrackTap.clip("hello_mono.mp3");
		Player p = new Player(mp3, mp3.length, Player.AUDIO_MP3, tap);
		p.start();
		TrackTap.await(tap.calls[0]);
		// The track is released after the callback fires, so the test polls for it.
		TrackTap.waitFor(() -> tap.track.getState() == AudioTrack.STATE_UNINITIALIZED);
		assertEquals(Player.AUDIO_RELEASE, p.getplaystatus());
		assertEquals(22050, tap.format.getSampleRate());
		assertEquals(1, tap.format.getChannelCount());
		// whole MPEG-2 frames of 576 samples, about the clip's 1.6 s
		assertEquals(0, tap.size() % 1152);
		// 22050 * 2 * 3 / 2 = 66150 bytes, which is 1.5 s of 16-bit mono.
		assertTrue(tap.size() > 22050 * 2 * 3 / 2);
	}

	@Test
	public void pauseTogglesAndStopKeepsTheTrackInNorlsMode() throws Exception {
		byte[] mp3 = TrackTap.clip("hello_mono.mp3");
		Player p = new Player(mp3, mp3.length, Player.AUDIO_MP3, tap);
		p.setstopmode(Player.AUDIO_STOP_NORLS);
		tap.hold();
		p.start();
		TrackTap.await(tap.firstWrite);
		// The player thread is still blocked in its first write here.
		p.pause();
		assertEquals(Player.AUDIO_PAUSE, p.getplaystatus());
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, tap.track.getPlayState());
		tap.release();
		// After release the write waits in the tap while the track stays paused, so the byte count
		// must not grow.
		Thread.sleep(100);
		int paused = tap.size();
		Thread.sleep(100);
		assertEquals(paused, tap.size());
		p.pause();
		assertEquals(Player.AUDIO_RUNNING, p.getplaystatus());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, tap.track.getPlayState());
		TrackTap.waitFor(() -> tap.size() > paused);
		TrackTap.await(tap.calls[0]);
		// at the clip's end the thread stops the track itself, keeps it and idles
		TrackTap.waitFor(() -> tap.track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
		p.stop();
		assertEquals(Player.AUDIO_STOP, p.getplaystatus());
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, tap.track.getPlayState());
		// In AUDIO_STOP_NORLS mode stop leaves the track initialized; only release frees it.
		assertEquals(AudioTrack.STATE_INITIALIZED, tap.track.getState());
		p.release();
		assertEquals(Player.AUDIO_RELEASE, p.getplaystatus());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, tap.track.getState());
	}

	@Test
	public void changesourcePlaysTheNewClip() throws Exception {
		byte[] mp3 = TrackTap.clip("hello_mono.mp3");
		// the new clip: the first 40 frames of the same stream (72 * 32000 / 22050 = 104 bytes each)
		byte[] part = Arrays.copyOf(mp3, 105 + 40 * 104);
		Player p = new Player(mp3, mp3.length, Player.AUDIO_MP3, tap);
		tap.hold();
		p.start();
		TrackTap.await(tap.firstWrite);
		p.SetDataSource(part, part.length);
		p.changesource();
		tap.release();
		TrackTap.await(tap.calls[1]);
		TrackTap.waitFor(() -> p.getplaystatus() == Player.AUDIO_RELEASE);
		// one frame of the first clip, then about 40 frames of the new one
		assertEquals(1152, (int) tap.marks.get(0));
		int added = tap.marks.get(1) - 1152;
		// This allows 38 * 1152 = 43776 to 40 * 1152 = 46080 bytes from the 40-frame clip.
		assertTrue(added % 1152 == 0 && added >= 38 * 1152 && added <= 40 * 1152);
	}
}
