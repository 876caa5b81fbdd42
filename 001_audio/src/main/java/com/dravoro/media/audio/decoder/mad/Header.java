/*
 * Locates the first MPEG Layer III frame in a byte range and stores its bitrate, sample rate and
 * channel mode for the getters. After skipping a leading ID3v2 tag, syncFrame tries each byte
 * offset in turn. frameLength rejects words that are not Layer III headers and gives each frame's
 * size, and followed checks what starts where that frame ends. The fields change only on a match,
 * so after a -1 the getters keep the previous values.
 */
package com.dravoro.media.audio.decoder.mad;

import com.dravoro.media.audio.play.Audio;

/**
 * MPEG audio frame header parser for Layer III of MPEG-1, 2 and 2.5. syncFrame finds the first
 * valid frame and keeps its bitrate, sample rate and channel mode for the getters.
 */
public class Header {

	// kbit/s by bitrate index; index 0 (free format) and 15 are not accepted.
	private static final int[] BITRATE_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] BITRATE_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
	// Hz by version bits (0 MPEG-2.5, 2 MPEG-2, 3 MPEG-1) and sample rate index.
	private static final int[][] FREQUENCY = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

	private static final int MODE_MONO = 3;

	private int bitrate;
	private int frequency;
	private int mode;

	/**
	 * Returns the position of the first valid frame header in buf[offset, offset+len), or -1.
	 * A leading ID3v2 tag is skipped by its size. A header counts only when the frame after it
	 * starts with a matching header too, or when the range ends there (or in 0xFF fill or an
	 * ID3v1 tag).
	 */
	public int syncFrame(byte[] buf, int offset, int len) {
		if (buf == null || offset < 0 || len <= 0) {
			return -1;
		}
		int end = Math.min(buf.length, offset + len);
		int pos = offset + id3v2Size(buf, offset, end);
		// Four bytes are needed for a header word; a tag that claims more bytes than the range
		// holds puts pos past end and yields -1.
		for (; pos + 4 <= end; pos++) {
			int h = word(buf, pos);
			int flen = frameLength(h);
			if (flen <= 0 || !followed(buf, pos + flen, end, h)) {
				continue;
			}
			int version = (h >>> 19) & 3;
			bitrate = (version == 3 ? BITRATE_V1 : BITRATE_V2)[(h >>> 12) & 15];
			frequency = FREQUENCY[version][(h >>> 10) & 3];
			mode = (h >>> 6) & 3;
			return pos;
		}
		return -1;
	}

	/** kbit/s of the frame found last. */
	public int getBitrate() {
		return bitrate;
	}

	/** Hz of the frame found last. */
	public int getFrequency() {
		return frequency;
	}

	/** Audio.CHANNEL_MONO for a single-channel stream, else Audio.CHANNEL_STEREO. */
	public int getChannels() {
		return mode == MODE_MONO ? Audio.CHANNEL_MONO : Audio.CHANNEL_STEREO;
	}

	private static int word(byte[] b, int p) {
		return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
	}

	/** Bytes taken by an ID3v2 tag at p, 0 when there is none. */
	private static int id3v2Size(byte[] b, int p, int end) {
		if (end - p < 10 || b[p] != 'I' || b[p + 1] != 'D' || b[p + 2] != '3') {
			return 0;
		}
		int size = 0;
		for (int i = 6; i < 10; i++) {
			if ((b[p + i] & 0x80) != 0) {
				return 0;
			}
			size = (size << 7) | b[p + i];
		}
		// Four 7-bit size bytes give the tag body; 10 is the header, plus a 10-byte footer when
		// flag 0x10 is set, so size bytes 0,0,0,10 with no flag give 20.
		return 10 + size + ((b[p + 5] & 0x10) != 0 ? 10 : 0);
	}

	/** Frame length in bytes of a valid Layer III header, else 0. */
	private static int frameLength(int h) {
		int version = (h >>> 19) & 3;
		int bitrateIndex = (h >>> 12) & 15;
		int rateIndex = (h >>> 10) & 3;
		// Requires 11 sync bits, a version other than reserved 1, layer bits 01 (Layer III), a
		// bitrate index other than 0 and 15, a rate index other than 3 and emphasis other than 2.
		if ((h & 0xffe00000) != 0xffe00000 || version == 1 || ((h >>> 17) & 3) != 1
				|| bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3 || (h & 3) == 2) {
			return 0;
		}
		int kbps = (version == 3 ? BITRATE_V1 : BITRATE_V2)[bitrateIndex];
		int slots = version == 3 ? 144 : 72;
		// MPEG-2 at 32 kbit/s and 22050 Hz gives 72 * 32000 / 22050 = 104 bytes, plus 1 when the
		// padding bit is set.
		return slots * kbps * 1000 / FREQUENCY[version][rateIndex] + ((h >>> 9) & 1);
	}

	/** Whether what follows a frame at next fits a stream of header h. */
	private static boolean followed(byte[] b, int next, int end, int h) {
		if (next > end) {
			return false;
		}
		if (next + 4 > end) {
			return true;
		}
		int n = word(b, next);
		// The mask compares only the sync, version, layer and sample-rate bits, so bitrate,
		// padding, CRC bit and mode may change between frames.
		if (frameLength(n) > 0 && (n & 0xfffe0c00) == (h & 0xfffe0c00)) {
			return true;
		}
		if (b[next] == 'T' && b[next + 1] == 'A' && b[next + 2] == 'G') {
			return true;
		}
		for (int i = next; i < end; i++) {
			if (b[i] != (byte) 0xff) {
				return false;
			}
		}
		return true;
	}
}
