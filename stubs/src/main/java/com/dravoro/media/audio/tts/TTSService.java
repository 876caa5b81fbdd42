package com.dravoro.media.audio.tts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dravoro.media.audio.tts.aidl.IVWTTS;
import com.dravoro.media.audio.tts.aidl.IVWTTSListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the TTS engine app's service (package com.dravoro.media.audio.tts). It has a
 * database for the languages 0 to 4 (en, zh, ja, ko, gd). Speaking a text takes 10 ms a character,
 * at most 2 s, on a thread of its own, and ends at once on stopTTS; then the listener is told. A
 * text is synthesized into a quiet 440 Hz tone, 16-bit PCM at 16000 Hz mono, 10 ms a character.
 */
public class TTSService extends Service {

	private static final int MS_PER_CHAR = 10;
	private static final int MAX_SPEAK_MS = 2000;
	private static final int SAMPLE_RATE = 16000;

	// the stop signal of the text being spoken, null when silent
	private final AtomicReference<CountDownLatch> speaking = new AtomicReference<CountDownLatch>();

	private final IVWTTS.Stub binder = new IVWTTS.Stub() {

		@Override
		public boolean GetSpeakingState() {
			return speaking.get() != null;
		}

		@Override
		public int loadTTSDB(int language) {
			return (language >= 0 && language <= 4) ? 0 : -1;
		}

		@Override
		public int unloadTTSDB(int language) {
			return 0;
		}

		@Override
		public int playTTS(final String text, int language, final IVWTTSListener listener) {
			if (loadTTSDB(language) < 0) {
				return -1;
			}
			final CountDownLatch stop = new CountDownLatch(1);
			speaking.set(stop);
			new Thread(new Runnable() {
				public void run() {
					try {
						stop.await(Math.min(text.length() * MS_PER_CHAR, MAX_SPEAK_MS), TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					speaking.compareAndSet(stop, null);
					try {
						listener.speakFinishListener();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}, "TTSService").start();
			return 0;
		}

		@Override
		public int stopTTS(int language) {
			CountDownLatch stop = speaking.get();
			if (stop != null) {
				stop.countDown();
			}
			return 0;
		}

		@Override
		public byte[] synthesizeToBuffer(String text, int language) {
			int samples = text.length() * SAMPLE_RATE * MS_PER_CHAR / 1000;
			byte[] pcm = new byte[samples * 2];
			for (int i = 0; i < samples; i++) {
				short v = (short) (2000 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
				pcm[2 * i] = (byte) v;
				pcm[2 * i + 1] = (byte) (v >> 8);
			}
			return pcm;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
