/*
 * Checks keyword filtering, keyword and sentence lookup, and FileAccess reads against the sample
 * data set. Each test gets a fresh temporary folder holding the data files under voice/.
 * nativerw.dir points at that folder, so FileAccess reads through NativeRW. One test switches to
 * the decoder path by clearing that property and setting besta.data.root, so tearDown clears both
 * properties to keep a test's setting from reaching the next.
 */
package com.dravoro.media.audio.realvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on, over the sample data (NativeRW data folder unless said otherwise). */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {

	/**
	 * Temporary folder of the current test; its voice/ subfolder holds the copied data files.
	 */
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("voicedata").toFile();
		VoiceData.copyTo(new File(dir, "voice"));
		// With this set, bare names such as vox.idx resolve under dir's voice/ subfolder.
		System.setProperty("nativerw.dir", dir.getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty("nativerw.dir");
		System.clearProperty("besta.data.root");
	}

	@Test
	public void keywordFilterModesAndAccents() {
		String text = "Café (au lait) 1.5%!";
		// Mode 0 folds case and accents, and drops the bracketed words with their brackets and the
		// trailing '!'. It keeps '.' and '%' inside the number.
		assertEquals("cafe 1.5%", SearchMethod.EnglishKeyWordFilter(text, 0));
		// Mode 1 keeps case, accents and the bracketed words, removing only the brackets and the
		// '!'.
		assertEquals("Café au lait 1.5%", SearchMethod.EnglishKeyWordFilter(text, 1));
		// Mode 2 only folds case and accents.
		assertEquals("cafe (au lait) 1.5%!", SearchMethod.EnglishKeyWordFilter(text, 2));
		assertEquals(text, SearchMethod.EnglishKeyWordFilter(text, 3));
		assertEquals("naive", SearchMethod.EnglishKeyWordFilter("Naïve", 0));
		// When filtering leaves nothing, the result is null rather than an empty string. The next
		// assert shows mode 2 does the same for blank text.
		assertNull(SearchMethod.EnglishKeyWordFilter("(only this)", 0));
		assertNull(SearchMethod.EnglishKeyWordFilter("  ", 2));
	}

	@Test
	public void keywordSearchPicksAmongEntriesThatFilterAlike() {
		// "cafe" (3) and "café" (4) both filter to "cafe"
		FileAccess idx = open("keyidx.dat"), txt = open("keyword.dat");
		SearchMethod search = new SearchMethod(idx, txt);
		// The exact text wins over a filtered match: "café" finds entry 4, although entry 3
		// filters to the same key.
		assertEquals(4, search.TextWiseSearchInFile("café", idx, txt));
		assertEquals(3, search.TextWiseSearchInFile("cafe", idx, txt));
		// no exact text: the first entry equal with case and accents folded
		assertEquals(3, search.TextWiseSearchInFile("Café", idx, txt));
		// Case and punctuation do not block a match: "Hello!" resolves to entry 1.
		assertEquals(1, search.TextWiseSearchInFile("Hello!", idx, txt));
		// A text whose filtered form matches no entry gives -1, not the nearest entry.
		assertEquals(-1, search.TextWiseSearchInFile("cafes", idx, txt));
	}

	@Test
	public void sentenceHashMiss() {
		SentenceVoice sentence = new SentenceVoice();
		byte[] external = new byte[1];
		// Sentence lookup ignores case, so "NICE" still finds sentence 1.
		assertEquals(1, sentence.SentenceSearchIndex("NICE to meet you", SentenceVoice.ENGLISH_LANGUAGE, external));
		// A sentence differing by one word misses; there is no near match.
		assertEquals(-1, sentence.SentenceSearchIndex("Nice to see you", SentenceVoice.ENGLISH_LANGUAGE, external));
		assertEquals(-1, sentence.SentenceSearchIndex("?!", SentenceVoice.ENGLISH_LANGUAGE, external));
		// A sentence with no entry gives no buffer: null rather than an empty array.
		assertEquals(null, sentence.GetSentenceVoiceBuffer("How are they?", SentenceVoice.ENGLISH_LANGUAGE));
	}

	@Test
	public void fileAccessReadsThroughTheDecoderOrNativeRW() throws Exception {
		// NativeRW: names under its data folder's voice/
		FileAccess file = open("vox.idx");
		assertFalse(file.isDecodeData());
		byte[] count = new byte[4];
		assertTrue(file.Read(count, 0, 4));
		// Read(buf, off, len) fills buf from off. The first four bytes land at 0 to 3; the next
		// call puts four bytes at entry[2] to entry[5].
		assertEquals(4, count[0]);
		byte[] entry = new byte[6];
		assertTrue(file.Read(entry, 2, 4));
		assertEquals(1, entry[2]);
		// Reads go on from where the last one ended. After eight bytes, this one covers bytes 8 to
		// 11, the same bytes the decoder half reaches with Seek(8).
		assertTrue(file.Read(count));
		assertEquals(2, count[0]);
		// decoder (no NativeRW folder): relative names under the data root
		System.clearProperty("nativerw.dir");
		// Copied to where the relative name opened next resolves under besta.data.root.
		VoiceData.copyTo(new File(dir, "data/com.dravoro.data.voice"));
		System.setProperty("besta.data.root", dir.getPath());
		file = open("data/com.dravoro.data.voice/vox.idx");
		assertTrue(file.isDecodeData());
		// GetSize reports the whole file's length, checked against the source file.
		assertEquals(VoiceData.read("vox.idx").length, file.GetSize());
		file.Seek(8);
		assertTrue(file.Read(count, 0, 4));
		assertEquals(2, count[0]);
		assertFalse(open("nothing.dat").Open("nothing.dat", "r"));
		// a key file that can't be opened is passed over
		new File(dir, "voice/vox.key").mkdir();
		// An absolute path is used as given, and the size must still be the full length despite
		// the unreadable key.
		assertEquals(VoiceData.read("vox.idx").length, open(dir + "/voice/vox.idx").GetSize());
	}

	/**
	 * Calls Init then Open with the same name. Open's result is dropped, so callers judge the file
	 * by what it reads.
	 */
	private static FileAccess open(String name) {
		FileAccess file = new FileAccess();
		file.Init(name);
		file.Open(name, "r");
		return file;
	}
}
