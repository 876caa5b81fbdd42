/*
 * Builds the whole sample data set in one run. keywords writes the keyword text and index files
 * plus the clip tables and voice data files, sentences writes the English sentence tables and
 * hash, and japanese writes a one-clip japvoice file. Every table is a little-endian ByteBuffer
 * from le, sized in advance from the item count and filled in order.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Writes the sample voice data set that RealVoice and SentenceVoice read, from the clips beside
 * this file (MP3, and world.pcm: the VOX clip, which the VOX stand-in plays as 16-bit PCM 8000 Hz
 * mono). Run in this folder: java MakeVoiceData.java <out dir> [clip dir, default .]
 * All numbers are 4-byte little-endian unless said otherwise.
 */
public class MakeVoiceData {

	// keywords: text, value (the index vox.idx holds), clip, VOX or MP3; vox.idx keeps them by value
	static final Object[][] KEYWORDS = {
		{"hello", 1, "hello.mp3", false},
		{"world", 2, "world.pcm", true},
		{"cafe", 3, "cafe_plain.mp3", false},
		{"café", 4, "cafe_accent.mp3", false},
	};
	// keyword clips per data file: voice000.dat holds the first two, voice001.dat the others
	static final int PER_FILE = 2;
	// sentences: text, clip; the value of each is its position
	static final String[][] SENTENCES = {
		{"How are you?", "how_are_you.mp3"},
		{"Nice to meet you.", "nice_to_meet_you.mp3"},
	};
	static final String JAPANESE_CLIP = "konnichiwa.mp3";
	/**
	 * Flag ORed into a vox.idx or Engexamvox.idx value to mark an MP3 clip; VOX values carry no
	 * flag, so hello becomes 0x10000001 and world stays 2.
	 */
	static final int MP3 = 0x10000000;
	/**
	 * Multipliers for the main and sub sentence hashes, stored in the header of Enghash.dat.
	 */
	static final short MAIN_WEIGHT = 31, SUB_WEIGHT = 131;

	static File out, clips;

	public static void main(String[] args) throws IOException {
		out = new File(args[0]);
		clips = new File(args.length > 1 ? args[1] : ".");
		out.mkdirs();
		keywords();
		sentences();
		japanese();
	}

	static void keywords() throws IOException {
		int n = KEYWORDS.length;
		// keyidx.dat: count, then count + 1 entries (offset of the text in keyword.dat, value), the
		// last one only closing the last text; sorted by the text as EnglishKeyWordFilter mode 0
		// folds it (lowercase, accents dropped), then by the text itself
		List<Object[]> sorted = new ArrayList<>(List.of(KEYWORDS));
		// Folding ties cafe and café; the raw text then puts cafe first, so the order is cafe,
		// café, hello, world.
		sorted.sort(Comparator.comparing((Object[] k) -> fold((String) k[0])).thenComparing(k -> (String) k[0]));
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		ByteBuffer idx = le(4 + 8 * (n + 1)).putInt(n);
		for (Object[] k : sorted) {
			// Offsets are in bytes of UTF-16LE text: 0, 8, 16 and 26 for the four words, and 36 in
			// the closing entry.
			idx.putInt(text.size()).putInt((Integer) k[1]);
			text.write(((String) k[0]).getBytes(StandardCharsets.UTF_16LE));
		}
		idx.putInt(text.size()).putInt(0);
		write("keyword.dat", text.toByteArray());
		write("keyidx.dat", idx.array());

		// vox.idx: count, then per clip its value, 0x10000000 added for MP3 (none for VOX)
		// voxaddr.dat: count, clips per data file, then per clip (offset in its data file, length)
		// voice000.dat, voice001.dat: the clips, position p in voice(p / clips per data file)
		ByteBuffer vox = le(4 + 4 * n).putInt(n);
		ByteBuffer addr = le(8 + 8 * n).putInt(n).putInt(PER_FILE);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int p = 0; p < n; p++) {
			Object[] k = KEYWORDS[p];
			byte[] clip = read((String) k[2]);
			vox.putInt((Integer) k[1] | ((Boolean) k[3] ? 0 : MP3));
			// Offsets are within the current data file, since data is reset after each file is
			// written.
			addr.putInt(data.size()).putInt(clip.length);
			data.write(clip);
			// Writes a file after every second clip and after the last clip, so a short final file
			// is still written.
			if (p % PER_FILE == PER_FILE - 1 || p == n - 1) {
				write(String.format("voice%03d.dat", p / PER_FILE), data.toByteArray());
				data.reset();
			}
		}
		write("vox.idx", vox.array());
		write("voxaddr.dat", addr.array());
	}

	static void sentences() throws IOException {
		int n = SENTENCES.length;
		// Engexamvox.idx, Engvoxaddr.dat and Engexamvoc000.dat as vox.idx, voxaddr.dat and voice000.dat
		ByteBuffer idx = le(4 + 4 * n).putInt(n);
		// Clips per data file is n, so every sentence sits in Engexamvoc000.dat.
		ByteBuffer addr = le(8 + 8 * n).putInt(n).putInt(n);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			byte[] clip = read(SENTENCES[i][1]);
			idx.putInt(i | MP3);
			addr.putInt(data.size()).putInt(clip.length);
			data.write(clip);
		}
		write("Engexamvox.idx", idx.array());
		write("Engvoxaddr.dat", addr.array());
		write("Engexamvoc000.dat", data.toByteArray());

		// Enghash.dat: header of 48 bytes (item count, which is also the bucket count; shorts: longest
		// text, most hits, main weight, sub weight; then bucket table offset, entry offset, high-byte
		// table count 0 and offset, 20 reserved bytes), then bucket starts (count + 1 shorts), then
		// entries sorted by bucket (short id, short sub-hash). The text is SentenceVoice's filtered
		// one, the bucket its main hash modulo the count.
		int[] bucket = new int[n];
		// Counting sort: starts[b + 1] first counts bucket b, then the prefix sums make starts[b]
		// the first entry of bucket b and starts[n] the total.
		int[] starts = new int[n + 1];
		int longest = 0;
		for (int i = 0; i < n; i++) {
			String f = filter(SENTENCES[i][0]);
			longest = Math.max(longest, f.length());
			bucket[i] = (int) (hash(f, MAIN_WEIGHT) % n);
			starts[bucket[i] + 1]++;
		}
		for (int b = 0; b < n; b++) {
			starts[b + 1] += starts[b];
		}
		// With n = 2 the bucket starts take 6 bytes at 48, entries begin at 54, and the file is 62
		// bytes.
		int addrOffset = 48, idOffset = addrOffset + 2 * (n + 1);
		// Header fields take 4 + 8 + 16 = 28 bytes; the 20 reserved bytes are left unwritten; most
		// hits is written as n.
		ByteBuffer hash = le(idOffset + 4 * n).putInt(n).putShort((short) longest).putShort((short) n)
			.putShort(MAIN_WEIGHT).putShort(SUB_WEIGHT).putInt(addrOffset).putInt(idOffset).putInt(0).putInt(0);
		hash.position(addrOffset);
		for (int s : starts) {
			hash.putShort((short) s);
		}
		int[] next = starts.clone();
		for (int i = 0; i < n; i++) {
			// next[b] is the next free slot in bucket b, so entries of one bucket keep sentence
			// order.
			hash.position(idOffset + 4 * next[bucket[i]]++);
			hash.putShort((short) i).putShort((short) (hash(filter(SENTENCES[i][0]), SUB_WEIGHT) & 0xFFFF));
		}
		write("Enghash.dat", hash.array());

		// Engsame.dat: per hash id the sentence value
		ByteBuffer same = le(4 * n);
		for (int i = 0; i < n; i++) {
			same.putInt(i);
		}
		write("Engsame.dat", same.array());
	}

	// japvoice: 256 header bytes, then clip count and four numbers (data start, data length, offset
	// table start, table count); the table holds the count, then n + 1 clip offsets from the data
	// start, clip i running from entry i + 1 to entry i + 2
	static void japanese() throws IOException {
		byte[] clip = read(JAPANESE_CLIP);
		// The header block is 256 + 20 bytes; the offset table of 3 ints follows at 276 and the
		// clip at 288.
		int table = 256 + 20, start = table + 12;
		ByteBuffer b = le(start + clip.length);
		b.position(256);
		b.putInt(1).putInt(start).putInt(clip.length).putInt(table).putInt(3);
		// Table: count 1, then offsets 0 and the clip length, bounding clip 0 by entries 1 and 2.
		b.putInt(1).putInt(0).putInt(clip.length).put(clip);
		write("japvoice", b.array());
	}

	// SearchMethod.EnglishKeyWordFilter mode 0 for plain words: lowercase, accents to base letters
	static String fold(String s) {
		// NFD splits é into e and a combining mark, which \p{M} removes, so café folds to cafe.
		return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	// SentenceVoice.FilterStringForVoice for plain English: lowercase letters, digits and single spaces
	static String filter(String s) {
		// For example, nice to  meet you! becomes nice to meet you.
		return fold(s).replaceAll("[^a-z0-9 ]", "").replaceAll(" +", " ").trim();
	}

	// SentenceVoice.wHashStringMain and wHashStringSub before the first's modulo and the second's 16-bit cut
	static long hash(String s, short weight) {
		long h = 0;
		for (char c : s.toCharArray()) {
			h = weight * h + c;
			// Keeping h within 32 unsigned bits before each step bounds weight * h + c below 131 *
			// 2^32 + 65536, so the long never overflows.
			if (h > 0xFFFFFFFFL) {
				h &= 0xFFFFFFFFL;
			}
		}
		return h;
	}

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(clips, name).toPath());
	}

	static void write(String name, byte[] bytes) throws IOException {
		Files.write(new File(out, name).toPath(), bytes);
	}
}
