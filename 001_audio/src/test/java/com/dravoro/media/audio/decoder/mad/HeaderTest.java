/*
 * Checks syncFrame and the getters against two real clips, and checks that header-like words with
 * no matching frame after them, whether inside an ID3v2 tag or loose, are passed over.
 */
package com.dravoro.media.audio.decoder.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravoro.media.audio.play.Audio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderTest {
	private final Header h = new Header();

	private static byte[] clip(String name) throws Exception {
		try (InputStream in = HeaderTest.class.getResourceAsStream("/" + name)) {
			return in.readAllBytes();
		}
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	@Test
	public void monoClipBehindItsId3Tag() throws Exception {
		byte[] mp3 = clip("hello_mono.mp3");
		// lame's 95-byte ID3v2 tag, then MPEG-2 Layer III frames
		assertEquals(105, h.syncFrame(mp3, 0, mp3.length));
		assertEquals(32, h.getBitrate());
		assertEquals(22050, h.getFrequency());
		assertEquals(Audio.CHANNEL_MONO, h.getChannels());
	}

	@Test
	public void stereoClip() throws Exception {
		byte[] mp3 = clip("hello_stereo.mp3");
		assertEquals(0, h.syncFrame(mp3, 0, mp3.length));
		assertEquals(64, h.getBitrate());
		assertEquals(44100, h.getFrequency());
		assertEquals(Audio.CHANNEL_STEREO, h.getChannels());
	}

	@Test
	public void falseSyncsAreNotTaken() throws Exception {
		byte[] mp3 = clip("hello_stereo.mp3");
		// a header-like word with no frame after it, inside a tag and in loose bytes
		byte[] fake = {(byte) 0xff, (byte) 0xfb, 0x50, 0x04, 1, 2, 3, 4, 5, 6};
		// Size bytes 0,0,0,10 and no footer flag make id3v2Size 20, so the fake word inside the
		// tag is never scanned.
		byte[] tag = cat(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10}, fake);
		assertEquals(20, h.syncFrame(cat(tag, mp3), 0, 20 + mp3.length));
		// Without the tag the fake word passes frameLength, but its frame does not end on a
		// matching header, so the scan moves on to the clip at 10.
		assertEquals(10, h.syncFrame(cat(fake, mp3), 0, 10 + mp3.length));
	}

	@Test
	public void inputWithNoFrame() {
		byte[] b = new byte[2000];
		// The 0xFF runs fail the layer check, and the lone header at 1500 is followed by zeros,
		// which are neither a header, a tag nor fill.
		java.util.Arrays.fill(b, 1000, 1010, (byte) 0xff);
		b[1500] = (byte) 0xff;
		b[1501] = (byte) 0xfb;
		b[1502] = 0x50;
		assertTrue(h.syncFrame(b, 0, b.length) < 0);
		// Three bytes are too few for a header word.
		assertTrue(h.syncFrame(new byte[3], 0, 3) < 0);
	}
}
