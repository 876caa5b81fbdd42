/*
 * Copies sample voice files from src/main/voice into a temporary folder, under the composite names
 * the online readers open, and runs the sentence lookup and the keyword index search over them.
 * GetSentenceVoiceBuffer filters the text, finds the clip and returns it with a leading type byte
 * and trailing padding. TextWiseSearchInFile returns a keyword's index, or -1 when the keyword is
 * absent. Deleting the index file and then the hash file shows that each read throws
 * FileNotFoundException once its file is gone.
 */
package com.dravoro.media.audio.realvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 17: OnlineSentenceVoice and OnlineSearchMethod on the sample voice data set, laid out in a
 * data folder under the names they build: the folder, "\CA014\" and the file name (on Linux the
 * backslashes are part of the file name).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDataFolderTest {
	/**
	 * This is a relative path, resolved against the directory the tests run from.
	 */
	private static final Path SAMPLES = Paths.get("src/main/voice");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsSentenceVoicesAndKeywordIndexesInADataFolder() throws Exception {
		// No directory named voice is created: folder is only a prefix, and together with
		// "\CA014\" and the file name it forms one flat file name in the temporary root.
		String folder = tmp.getRoot() + "/voice";
		for (String name : List.of("Enghash.dat", "Engsame.dat", "Engexamvox.idx", "Engvoxaddr.dat", "Engexamvoc000.dat",
				"keyidx.dat", "keyword.dat")) {
			Files.copy(SAMPLES.resolve(name), Paths.get(folder + "\\CA014\\" + name));
		}

		OnlineSentenceVoice sentences = new OnlineSentenceVoice();
		byte[] clip = Files.readAllBytes(SAMPLES.resolve("nice_to_meet_you.mp3"));
		// Mixed case, a doubled space and "!" still match the stored sentence.
		byte[] voice = sentences.GetSentenceVoiceBuffer("Nice to  meet you!", "0", folder);
		// the type, the clip, then ten 0xFF bytes
		assertEquals(BestaPlayRealVoice.VOICE_MP3, voice[0]);
		assertArrayEquals(clip, Arrays.copyOfRange(voice, 1, 1 + clip.length));
		assertEquals(1 + clip.length + 10, voice.length);
		// A sentence that is not in the sample set gives null rather than an error.
		assertNull(sentences.GetSentenceVoiceBuffer("Good night.", "0", folder));

		try (RandomAccessFile idx = new RandomAccessFile(folder + "\\CA014\\keyidx.dat", "r");
				RandomAccessFile txt = new RandomAccessFile(folder + "\\CA014\\keyword.dat", "r")) {
			OnlineSearchMethod search = new OnlineSearchMethod(idx, txt);
			assertEquals(1, search.TextWiseSearchInFile("Hello", idx, txt));
			// "Cafe" and "café" are separate entries, 3 and 4, so the search does not fold
			// accents.
			assertEquals(3, search.TextWiseSearchInFile("Cafe", idx, txt));
			assertEquals(4, search.TextWiseSearchInFile("café", idx, txt));
			assertEquals(-1, search.TextWiseSearchInFile("zebra", idx, txt));
		}

		// a missing index or hash file is not found
		Files.delete(Paths.get(folder + "\\CA014\\Engexamvox.idx"));
		// Only the index file is gone at this point, and the read by number already fails on it.
		assertThrows(FileNotFoundException.class, () -> sentences.SentenceGetVoiceBuffer(1, 0, folder));
		Files.delete(Paths.get(folder + "\\CA014\\Enghash.dat"));
		assertThrows(FileNotFoundException.class, () -> sentences.GetSentenceVoiceBuffer("Nice to meet you.", "0", folder));
	}
}
