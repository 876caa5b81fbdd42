/*
 * Runs RealVoice's index and length calls over sample voice data that VoiceData copies into a
 * temporary folder, which the nativerw.dir property points the reader at. External storage is left
 * unmounted. One test rewrites vox.idx entries to show that an entry's top bits set the reported
 * voice type. Another packs voxaddr.dat and the two split data files into one voice.dat and
 * expects the same clips back. The property is cleared after each test.
 */
package com.dravoro.media.audio.realvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RealVoice over the sample data in the NativeRW data folder (external storage not mounted). */
@RunWith(RobolectricTestRunner.class)
public class RealVoiceTest {

	private final RealVoice realVoice = new RealVoice();
	private File voiceDir;

	@Before
	public void setUp() throws Exception {
		File dir = Files.createTempDirectory("nativerw").toFile();
		voiceDir = VoiceData.copyTo(new File(dir, "voice"));
		// The property names the parent of the copied voice folder, not the voice folder itself.
		System.setProperty("nativerw.dir", dir.getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty("nativerw.dir");
	}

	// job 13
	@Test
	public void japaneseAndLengthCalls() throws Exception {
		assertArrayEquals(VoiceData.padded("konnichiwa.mp3"), realVoice.GetJapaneseIndexVoiceBuffer(0));
		// The length is the unpadded clip size, while the buffer call returns the clip padded as
		// VoiceData.padded builds it.
		assertEquals(VoiceData.read("konnichiwa.mp3").length, realVoice.GetJapaneseVoiceDataLength(0));
		assertEquals(VoiceData.read("hello.mp3").length, realVoice.GetEnglishVoiceDataLength(1, realVoice.PHONETIC_MP3));
		assertEquals(VoiceData.read("world.pcm").length,
			realVoice.GetVoiceDataLength(2, realVoice.PHONETIC_MP3, RealVoice.ENGLISH_LANGUAGE));
		// An index past the sample set gives length 0 rather than throwing.
		assertEquals(0, realVoice.GetVoiceDataLength(99, realVoice.PHONETIC_MP3, RealVoice.ENGLISH_LANGUAGE));
	}

	@Test
	public void typeComesFromTheTopBitsOfTheIndexEntry() throws Exception {
		// hello (1) marked VOX, world (2) MP3, café (4) with the SWB bit
		try (RandomAccessFile idx = new RandomAccessFile(new File(voiceDir, "vox.idx"), "rw")) {
			// Skips the first 4 bytes and overwrites entries 1 to 4. reverseBytes turns writeInt's
			// big-endian output into little-endian, the low bits keep each entry's number and the
			// top bits carry the flag.
			idx.seek(4);
			for (int value : new int[] {1, 2 | 0x10000000, 3 | 0x10000000, 4 | 0x20000000}) {
				idx.writeInt(Integer.reverseBytes(value));
			}
		}
		// No flag gives 2, 0x10000000 gives 1 and 0x20000000 gives -1 from GetKeyWordVoiceType,
		// which reports the type of the last clip read.
		int[] expected = {2, 1, 1, -1};
		for (int i = 0; i < 4; i++) {
			realVoice.GetKeyWordIndexVoiceBuffer(i + 1, RealVoice.ENGLISH_LANGUAGE);
			assertEquals("value " + (i + 1), expected[i], realVoice.GetKeyWordVoiceType());
		}
	}

	@Test
	public void singleDataFileServesAsTheSplitFiles() throws Exception {
		// The four clips are read from the split files first, for comparison once those files are
		// deleted.
		byte[][] split = new byte[4][];
		for (int i = 0; i < 4; i++) {
			split[i] = realVoice.GetKeyWordIndexVoiceBuffer(i + 1, RealVoice.ENGLISH_LANGUAGE);
		}
		// voice.dat: count, where the clips start, then per clip (offset from there, length), then the clips
		ByteBuffer addr = ByteBuffer.wrap(VoiceData.read("voxaddr.dat")).order(ByteOrder.LITTLE_ENDIAN);
		byte[][] files = {VoiceData.read("voice000.dat"), VoiceData.read("voice001.dat")};
		// The size is an 8-byte header, plus 8 bytes for each of the four clip entries, plus both
		// data files' bytes.
		ByteBuffer single = ByteBuffer.allocate(8 + 8 * 4 + files[0].length + files[1].length).order(ByteOrder.LITTLE_ENDIAN);
		// The count is 4 and the clips start at 40, which is 8 + 8 * 4, right after the table.
		single.putInt(4).putInt(40);
		int at = 0;
		for (int p = 0; p < 4; p++) {
			// Each entry holds an offset from the data start and then the clip length, taken from
			// voxaddr.dat's entry p at byte 12 + 8 * p. The offsets add up the lengths so far,
			// placing the clips back to back.
			single.putInt(at).putInt(addr.getInt(12 + 8 * p));
			at += addr.getInt(12 + 8 * p);
		}
		single.put(files[0]).put(files[1]);
		Files.write(new File(voiceDir, "voice.dat").toPath(), single.array());
		for (String name : new String[] {"voxaddr.dat", "voice000.dat", "voice001.dat"}) {
			// With the split files deleted, only voice.dat can serve the reads below.
			new File(voiceDir, name).delete();
		}
		for (int i = 0; i < 4; i++) {
			assertArrayEquals("value " + (i + 1), split[i], realVoice.GetKeyWordIndexVoiceBuffer(i + 1, RealVoice.ENGLISH_LANGUAGE));
		}
	}
}
