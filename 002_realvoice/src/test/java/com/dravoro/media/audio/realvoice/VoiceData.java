/*
 * Finds the sample voice data folder, copies its data files into a given folder, and reads single
 * files from it, optionally with ten 0xFF bytes appended. source() is worked out again on every
 * call from the working directory, so the same methods serve when run from this module or from a
 * sibling module.
 */
package com.dravoro.media.audio.realvoice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The sample voice data set of 002_realvoice/src/main/voice (see MakeVoiceData.java there): copies
 * its data files into a folder and reads its clips.
 */
public class VoiceData {

	/** The data set's folder, from this module's or a sibling module's folder. */
	public static File source() {
		File here = new File("src/main/voice");
		// The generator file marks the folder when the run starts in this module. Otherwise the
		// sibling path is returned whether or not it exists.
		return new File(here, "MakeVoiceData.java").exists() ? here : new File("../002_realvoice/src/main/voice");
	}

	/** Copies the data files (not the generator and its clips) into dir and returns dir. */
	public static File copyTo(File dir) throws IOException {
		dir.mkdirs();
		// When the chosen folder does not exist, listFiles yields null and this loop throws a
		// NullPointerException.
		for (File f : source().listFiles()) {
			String name = f.getName();
			if (!name.endsWith(".java") && !name.endsWith(".mp3") && !name.endsWith(".pcm")) {
				Files.copy(f.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return dir;
	}

	/** A clip, or any file, of the data set. */
	public static byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(source(), name).toPath());
	}

	/** The clip as the library hands it out: followed by ten 0xFF bytes. */
	public static byte[] padded(String name) throws IOException {
		byte[] clip = read(name);
		// copyOf zero-fills the ten extra bytes, and the next step sets them to 0xFF. A 100-byte
		// clip gives 110 bytes, with indices 100 to 109 set to 0xFF.
		byte[] out = java.util.Arrays.copyOf(clip, clip.length + 10);
		java.util.Arrays.fill(out, clip.length, out.length, (byte) 0xFF);
		return out;
	}
}
