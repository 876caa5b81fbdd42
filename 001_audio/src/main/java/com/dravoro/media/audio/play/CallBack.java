/*
 * One-method listener that the player code signals through startCallback.
 */
package com.dravoro.media.audio.play;

/**
 * Told when a decoder has finished a clip (played it through, stopped, or filled its buffer).
 */
public interface CallBack {
	void startCallback();
}
