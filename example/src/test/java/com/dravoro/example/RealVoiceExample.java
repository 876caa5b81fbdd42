/*
 * Plays each text of the texts property through one BestaPlayRealVoice against the sample voice
 * data, copied into external storage's Besta/voice. Before that it marks storage mounted and
 * reports 256 MB of free memory. An AudioTrack listener tallies PCM bytes by sample rate; the map
 * is shared with the test thread, so every access holds its lock. For each text it waits up to 30
 * s for onPlayComplete, then prints the voice type and size from GetRealVoiceBuffer.
 */
package com.dravoro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.dravoro.media.audio.realvoice.BestaPlayRealVoice;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays each of the texts given as -Dtexts="ENW:hello|ENS:1|ENK:1,2" against the sample voice data
 * (002_realvoice/src/main/voice) and prints the listener's callbacks, the voice type and the PCM
 * bytes that reached the AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
public class RealVoiceExample {

	/**
	 * Names for the voice type GetRealVoiceBuffer stores, by index 0 to 3; any other value prints
	 * as a number.
	 */
	private static final String[] TYPES = {"none", "MP3", "VOX", "PCM"};

	@Test
	public void play() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// the host's part: storage mounted, free memory, the voice data on the device's storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 256 << 20 is 268,435,456 bytes, 256 MB.
		memory.availMem = 256L << 20;
		shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		File voiceDir = new File(Environment.getExternalStorageDirectory(), "Besta/voice");
		voiceDir.mkdirs();
		// The relative path assumes the run starts in the example module's folder. The same files
		// are skipped as in VoiceData.copyTo.
		for (File f : new File("../002_realvoice/src/main/voice").listFiles()) {
			// matches tests the whole name, so "x.mp3" is skipped but "x.mp3.bak" is copied.
			if (!f.getName().matches(".*\\.(java|mp3|pcm)")) {
				Files.copy(f.toPath(), new File(voiceDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// PCM bytes by sample rate; each write takes as long as its sound, as on a device
		Map<Integer, Integer> pcm = new TreeMap<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (pcm) {
				// Adds this write's length to the count for its sample rate, starting the count
				// when the rate is new.
				pcm.merge(format.getSampleRate(), data.length, Integer::sum);
			}
			try {
				// The write's length in ms, taking 2 bytes a sample: 32,000 bytes of mono at
				// 16,000 Hz sleeps 1,000 ms.
				Thread.sleep(data.length * 1000L / (2 * format.getChannelCount() * format.getSampleRate()));
			} catch (InterruptedException e) {
				// Restores the interrupt flag that catching the exception cleared.
				Thread.currentThread().interrupt();
			}
		});

		BestaPlayRealVoice voice = new BestaPlayRealVoice(context);
		// Without the property the three default texts play. '|' is escaped because split takes a
		// regex.
		for (String text : System.getProperty("texts", "ENW:hello|ENS:1|ENK:1,2").split("\\|")) {
			System.out.println("== " + text);
			CountDownLatch done = new CountDownLatch(1);
			// Replaced for every text so that each latch is counted down by its own play.
			voice.setPlayCompleteListener(new BestaPlayRealVoice.OnPlayCompleteListener() {
				public void onPlayComplete() {
					System.out.println("   onPlayComplete");
					done.countDown();
				}
				public void isSpeaking() {
					System.out.println("   isSpeaking");
				}
				public void gettingDataStart() {
					System.out.println("   gettingDataStart");
				}
				public void gettingDataComplete() {
					System.out.println("   gettingDataComplete");
				}
			});
			synchronized (pcm) {
				// Cleared before playing so the printout covers this text alone.
				pcm.clear();
			}
			System.out.println("   RealVoicePlay returned " + voice.RealVoicePlay(text));
			if (!done.await(30, TimeUnit.SECONDS)) {
				System.out.println("   (no onPlayComplete within 30 s)");
				// Stops a play that overran before the next text starts.
				voice.StopPlay();
			}
			// One-element array through which GetRealVoiceBuffer returns the voice type.
			int[] type = new int[1];
			byte[] buffer = voice.GetRealVoiceBuffer(text, type);
			System.out.println("   GetRealVoiceBuffer: " + (buffer == null ? "no buffer" : "voice type "
				+ (type[0] >= 0 && type[0] < TYPES.length ? TYPES[type[0]] : type[0]) + ", " + buffer.length + " bytes"));
			synchronized (pcm) {
				System.out.println("   PCM bytes to the AudioTrack by sample rate: " + pcm);
			}
		}
	}
}
