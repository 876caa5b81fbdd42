/*
 * Serves as both the Robolectric audio-write listener and the CallBack, so one object sees every
 * write and every clip end in order. Tests block on its latches and poll with waitFor. Meanwhile
 * onAudioDataWritten runs on the player thread and records the track and format it was given.
 */
package com.dravoro.media.audio.play;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Test helper: collects the PCM that reaches any AudioTrack and counts CallBack calls. With
 * hold(), the first write waits until release() so a test can act while a clip is mid-play; a
 * write to a paused track waits until it plays or stops.
 */
class TrackTap implements ShadowAudioTrack.OnAudioDataWrittenListener, CallBack {
	final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
	final CountDownLatch firstWrite = new CountDownLatch(1);
	/**
	 * calls[0] opens at the first startCallback, calls[1] at the second.
	 */
	final CountDownLatch[] calls = {new CountDownLatch(1), new CountDownLatch(2)};
	volatile AudioTrack track;
	volatile AudioFormat format;
	/**
	 * PCM byte total at each startCallback, in call order.
	 */
	final List<Integer> marks = new CopyOnWriteArrayList<>();
	/**
	 * Null unless hold() was called; await treats null as already open, so writes then pass
	 * straight through.
	 */
	private CountDownLatch gate;

	TrackTap() {
		ShadowAudioTrack.addAudioDataListener(this);
	}

	void hold() {
		gate = new CountDownLatch(1);
	}

	void release() {
		// Call only after hold().
		gate.countDown();
	}

	void close() {
		// The listener list is static on ShadowAudioTrack, so without this a later test's writes
		// would still reach this tap.
		ShadowAudioTrack.removeAudioDataListener(this);
	}

	@Override
	public void onAudioDataWritten(AudioTrack t, byte[] data, AudioFormat f) {
		synchronized (pcm) {
			pcm.write(data, 0, data.length);
		}
		track = t;
		format = f;
		firstWrite.countDown();
		await(gate);
		// a device's write blocks while its track is paused
		waitFor(() -> t.getPlayState() != AudioTrack.PLAYSTATE_PAUSED);
	}

	@Override
	public void startCallback() {
		// The size is recorded before the latches open, so a test that awaits them sees the mark.
		marks.add(size());
		calls[0].countDown();
		calls[1].countDown();
	}

	int size() {
		synchronized (pcm) {
			return pcm.size();
		}
	}

	static void await(CountDownLatch latch) {
		try {
			if (latch != null && !latch.await(10, TimeUnit.SECONDS)) {
				throw new AssertionError("timed out");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Polls cond for up to 10 s of real time. */
	static void waitFor(BooleanSupplier cond) {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!cond.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A clip from the test resources, ending in ten 0xFF bytes as voice buffers do. */
	static byte[] clip(String name) throws Exception {
		try (InputStream in = TrackTap.class.getResourceAsStream("/" + name)) {
			byte[] b = in.readAllBytes();
			// The ten 0xFF bytes pass Header.followed as fill after the last frame.
			byte[] out = java.util.Arrays.copyOf(b, b.length + 10);
			java.util.Arrays.fill(out, b.length, out.length, (byte) 0xff);
			return out;
		}
	}
}
