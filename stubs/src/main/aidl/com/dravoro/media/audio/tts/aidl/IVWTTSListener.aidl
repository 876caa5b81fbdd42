// The TTS service's callback, as the TTS engine app defines it (stand-in interface).
package com.dravoro.media.audio.tts.aidl;

interface IVWTTSListener {
	void speakFinishListener();
}
