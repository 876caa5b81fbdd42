// The TTS service's interface, as the TTS engine app defines it (stand-in interface).
package com.dravoro.media.audio.tts.aidl;

import com.dravoro.media.audio.tts.aidl.IVWTTSListener;

interface IVWTTS {
	boolean GetSpeakingState();
	int loadTTSDB(int language);
	int unloadTTSDB(int language);
	int playTTS(String text, int language, IVWTTSListener listener);
	int stopTTS(int language);
	byte[] synthesizeToBuffer(String text, int language);
}
