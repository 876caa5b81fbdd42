/*
 * Wraps one streaming AudioTrack of 16-bit PCM on the music stream. open creates it at the minimum
 * buffer size and starts playback. write pushes bytes into it, and pause switches between paused
 * and playing. close stops, releases and drops it, so a later open can create a new one. Every
 * method except setPlaybackRate does nothing while no track exists.
 */
package com.dravoro.media.audio.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

public final class Audio {

	private AudioTrack audioTrack = null;

	public static final int CHANNEL_STEREO = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	public static final int CHANNEL_MONO = AudioFormat.CHANNEL_CONFIGURATION_MONO;



	public void open(int sampleRateInHz, int channels) throws Exception {
		// A second open while a track exists is ignored, and the first rate and channels stay in
		// effect.
		if (audioTrack != null) {
			System.out.println("Audio output has been opened, can't open again.");
			return;
		}
		
		System.out.println("sample rate = " + sampleRateInHz);
		int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,channels, AudioFormat.ENCODING_PCM_16BIT);
		System.out.println("bufferSize = " + bufferSize);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,channels, AudioFormat.ENCODING_PCM_16BIT, bufferSize,AudioTrack.MODE_STREAM);
		SystemClock.sleep(200);
		if (audioTrack != null) {
			audioTrack.play();
		} else {
			System.out.println("Audiotrack new failed!");
		}
	}

	public void write(byte[] b, int len) {
		if (audioTrack != null) {
			audioTrack.write(b, 0, len);
		}
	}

	public void pause(boolean bPause) {
		if (audioTrack != null) {
			if (bPause) {
				audioTrack.pause();
			} else {
				audioTrack.play();
			}
		}
	}

	public int setPlaybackRate(int sampleRateInHz) {
		return audioTrack.setPlaybackRate(sampleRateInHz);
	}
	
	public void stop() {
		if(audioTrack != null) {
			audioTrack.stop();
		}
	}

	public void close() {
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}
	
	
}
