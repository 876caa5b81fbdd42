/*
 * Runs each text job through BestaPlayRealVoice against the sample data set and judges it by the
 * PCM reaching AudioTracks. Each write's sample rate tells VOX at 8000 Hz apart from MP3. Byte
 * totals are compared with the clip files or with what Player writes for one clip alone. Every
 * play call resets the shared list and latches and checks that onPlayComplete fires exactly once
 * and that the voice is no longer speaking.
 */
package com.dravoro.media.audio.realvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.dravoro.media.audio.play.Player;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

/** The play jobs through BestaPlayRealVoice, with the sample data under external storage's Besta/voice/. */
@RunWith(RobolectricTestRunner.class)
public class BestaPlayRealVoiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final BestaPlayRealVoice voice = new BestaPlayRealVoice(context);
	/**
	 * Replaced by each play call; onPlayComplete counts both down, so doneTwice opens only on a
	 * second completion.
	 */
	private volatile CountDownLatch done, doneTwice;
	// sample rate of each write reaching an AudioTrack, in turn, with its byte count; each write
	// takes as long as its sound, as a device's does (instant writes would let the next clip end
	// before startCallback has checked that it was the last)
	private final List<int[]> writes = new ArrayList<>();
	private final ShadowAudioTrack.OnAudioDataWrittenListener pcm = (track, data, format) -> {
		synchronized (writes) {
			writes.add(new int[] {format.getSampleRate(), data.length});
		}
		try {
			// Sleeps bytes / (2 * channels * rate) seconds; 3200 bytes of 16000 Hz mono sleep 100
			// ms.
			Thread.sleep(data.length * 1000L / (2 * format.getChannelCount() * format.getSampleRate()));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	};

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VoiceData.copyTo(new File(Environment.getExternalStorageDirectory(), "Besta/voice"));
		ShadowAudioTrack.addAudioDataListener(pcm);
		voice.setPlayCompleteListener(new BestaPlayRealVoice.OnPlayCompleteListener() {
			public void onPlayComplete() {
				done.countDown();
				doneTwice.countDown();
			}
			public void isSpeaking() {}
			public void gettingDataStart() {}
			public void gettingDataComplete() {}
		});
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(pcm);
		// Clears the folder that playsFromTheNativeRWFolder sets, so it cannot carry into later
		// tests.
		System.clearProperty("nativerw.dir");
	}

	private int[] play(String text) throws InterruptedException {
		return play(text, false);
	}

	/**
	 * Plays text, with stop calls StopPlay once the first PCM has reached an AudioTrack, waits for
	 * onPlayComplete and checks it came once; returns the PCM bytes of MP3 (16 kHz) and VOX (8 kHz).
	 */
	private int[] play(String text, boolean stop) throws InterruptedException {
		done = new CountDownLatch(1);
		doneTwice = new CountDownLatch(2);
		writes.clear();
		voice.RealVoicePlay(text);
		// Waits up to 2000 polls of 5 ms, 10 s in all, for the first PCM before stopping.
		for (int i = 0; stop && i < 2000 && pcm() == 0; i++) {
			Thread.sleep(5);
		}
		if (stop) {
			voice.StopPlay();
		}
		assertTrue(text, done.await(20, TimeUnit.SECONDS));
		// A second onPlayComplete within 300 ms would open doneTwice.
		assertFalse(text + " completes once", doneTwice.await(300, TimeUnit.MILLISECONDS));
		assertFalse(voice.isSpeaking());
		int[] bytes = new int[2];
		synchronized (writes) {
			for (int[] w : writes) {
				// Writes at 8000 Hz count as VOX, all other rates as MP3.
				bytes[w[0] == 8000 ? 1 : 0] += w[1];
			}
		}
		return bytes;
	}

	private int pcm() {
		synchronized (writes) {
			return writes.stream().mapToInt(w -> w[1]).sum();
		}
	}

	/** The PCM bytes that Player writes for an MP3 clip of the data set played alone. */
	private int pcmOf(String clip) throws Exception {
		byte[] mp3 = VoiceData.padded(clip);
		CountDownLatch end = new CountDownLatch(1);
		writes.clear();
		// The latch counts down in the CallBack, so the end of the clip releases it.
		new Player(mp3, mp3.length, Player.AUDIO_MP3, end::countDown).start();
		assertTrue(end.await(20, TimeUnit.SECONDS));
		return pcm();
	}

	// job 5
	@Test
	public void keywordIndexesPlayOneAfterTheOther() throws Exception {
		int[] bytes = play("ENK:1,2");
		assertTrue(bytes[0] > 0);
		// The whole VOX clip reaches the track, ten bytes longer than world.pcm.
		assertEquals(VoiceData.read("world.pcm").length + 10, bytes[1]);
		synchronized (writes) {
			// ENK:1,2 plays hello, an MP3 at 16000 Hz, then world, VOX at 8000 Hz.
			assertEquals(16000, writes.get(0)[0]);
			assertEquals(8000, writes.get(writes.size() - 1)[0]);
			long switches = java.util.stream.IntStream.range(1, writes.size())
				.filter(i -> writes.get(i)[0] != writes.get(i - 1)[0]).count();
			assertEquals("hello's MP3 through, then world's VOX", 1, switches);
		}
	}

	@Test
	public void stopPlayEndsAnIndexList() throws Exception {
		int stopped = play("ENK:4,3,1", true)[0];
		// Fewer bytes than the café clip alone show the list ended inside its first clip.
		assertTrue(stopped > 0 && stopped < pcmOf("cafe_accent.mp3"));
	}

	// job 6
	@Test
	public void sentenceIndexPlays() throws Exception {
		// Index 1 is the second sentence, since each sentence's value is its position; nothing
		// plays at 8000 Hz.
		assertArrayEquals(new int[] {pcmOf("nice_to_meet_you.mp3"), 0}, play("ENS:1"));
	}

	// job 7
	@Test
	public void keywordTextPlays() throws Exception {
		assertEquals(VoiceData.read("world.pcm").length + 10, play("ENW:World")[1]);
	}

	// job 8
	@Test
	public void sentenceTextPlays() throws Exception {
		// Filtering turns nice to  meet you! into the stored nice to meet you.
		assertArrayEquals(new int[] {pcmOf("nice_to_meet_you.mp3"), 0}, play("ENC:nice to  meet you!"));
	}

	// job 9, keyword then sentence
	@Test
	public void wordOrSentenceFallsBackToTheSentence() throws Exception {
		// How are you? is not a keyword, so the sentence plays; World is a keyword and plays its
		// VOX clip.
		assertTrue(play("ENR:How are you?")[0] > 0);
		assertEquals(VoiceData.read("world.pcm").length + 10, play("ENR:World")[1]);
	}

	@Test
	public void missesEndWithOneOnPlayComplete() throws Exception {
		// no network: the index miss's online fetch ends at once
		shadowOf(context.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
		assertArrayEquals(new int[2], play("ENC:no such sentence"));
		assertArrayEquals(new int[2], play("ENR:no such text"));
		assertArrayEquals(new int[2], play("ENK:"));
		// an index that is not a number ends the list after the clips before it
		assertEquals(VoiceData.read("world.pcm").length + 10, play("ENK:2,x")[1]);
		assertArrayEquals(new int[2], play("ENW:nowhere"));
		// No keyword clip has the value 99.
		assertArrayEquals(new int[2], play("ENK:99"));
	}

	// job 12
	@Test
	public void buffersAndTypesWithoutPlaying() throws Exception {
		int[] type = new int[1];
		// The buffer matches the padded clip file, and type[0] reports its kind without any
		// playback.
		assertArrayEquals(VoiceData.padded("world.pcm"), voice.GetRealVoiceBuffer("ENK:2", type));
		assertEquals(BestaPlayRealVoice.VOICE_VOXWARE, type[0]);
		// café gets its own accented clip although it folds to the same text as cafe.
		assertArrayEquals(VoiceData.padded("cafe_accent.mp3"), voice.GetRealVoiceBuffer("ENW:café", type));
		assertEquals(BestaPlayRealVoice.VOICE_MP3, type[0]);
		assertArrayEquals(VoiceData.padded("how_are_you.mp3"), voice.GetRealVoiceBuffer("ENS:0", type));
		assertEquals(BestaPlayRealVoice.VOICE_MP3, type[0]);
		assertArrayEquals(VoiceData.padded("nice_to_meet_you.mp3"), voice.GetRealVoiceBuffer("ENC:Nice to meet you.", type));
		assertEquals(BestaPlayRealVoice.VOICE_MP3, type[0]);
		// checkKeywordExistence answers with the strings true and false.
		assertEquals("true", voice.checkKeywordExistence("ENW:hello"));
		assertEquals("false", voice.checkKeywordExistence("ENW:goodbye"));
		// Cantonese has no keyword voice data; an index that is not a number has no buffer
		assertEquals("false", voice.checkKeywordExistence("GDK:1"));
		assertNull(voice.GetRealVoiceBuffer("ENK:x", type));
		assertTrue(writes.isEmpty());
	}

	@Test
	public void playsFromTheNativeRWFolder() throws Exception {
		// With external storage removed, the data must come from the voice folder under
		// nativerw.dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		File dir = Files.createTempDirectory("nativerw").toFile();
		VoiceData.copyTo(new File(dir, "voice"));
		System.setProperty("nativerw.dir", dir.getPath());
		assertEquals(VoiceData.read("world.pcm").length + 10, play("ENK:1,2")[1]);
		assertTrue(play("ENC:How are you?")[0] > 0);
	}
}
