/*
 * Looks up a keyword in a sorted dictionary held in two random-access files and returns a 32-bit
 * value stored beside the matching entry. The index file starts with a little-endian line count,
 * followed by 8-byte entries; the first 4 bytes of each entry give the keyword's byte offset in
 * the text file, where keywords are stored as little-endian UTF-16. TextWiseSearchInFile
 * binary-searches the entries by their normalized keyword (EnglishKeyWordFilter type 0, compared
 * with TextStringCompare). AccurateSearchInFile then picks, among entries with equal normalized
 * keywords, the one that matches the query most strictly. The fields mSearchLine and mSearchLength
 * carry the best line and the longest common-prefix length between these calls and stay set for
 * the caller.
 */
package com.dravoro.media.audio.realvoice;

import java.io.IOException;
import java.io.RandomAccessFile;

public class OnlineSearchMethod {
	RandomAccessFile mfileidx;
	RandomAccessFile mfiletxt;
	/**
	 * Line of the best candidate from the last search; after a failed TextWiseSearchInFile it
	 * still names the line sharing the longest prefix with the query.
	 */
	long mSearchLine = 0;
	/**
	 * Count of leading chars the last TextStringCompare found equal; TextWiseSearchInFile
	 * overwrites it with the longest such count seen during its search.
	 */
	long mSearchLength = 0;
	/**
	 * 308 pairs of two chars each, which is the length of OuYu.
	 */
	static final int OUYUNUM = 308 * 2;

	public OnlineSearchMethod(RandomAccessFile idxfile, RandomAccessFile txtfile) {
		mfileidx = idxfile;
		mfiletxt = txtfile;
	}

	/**
	 * Flat (key char, replacement char) pairs sorted ascending by key, so isOuYuChar can
	 * binary-search the even slots; an entry added out of order breaks lookups around it.
	 */
	static final char OuYu[] = { 0xa2, 'c', 0xc0, 'A', 0xc1, 'A', 0xc2,
			'A', 0xc3, 'A', 0xc4, 'A', 0xc5, 'A', 0xc6, 'A', 0xc7, 'C', 0xc8,
			'E', 0xc9, 'E', 0xca, 'E', 0xcb, 'E', 0xcc, 'I', 0xcd, 'I', 0xce,
			'I', 0xcf, 'I', 0xd0, 'D', 0xd1, 'N', 0xd2, 'O', 0xd3, 'O', 0xd4,
			'O', 0xd5, 'O', 0xd6, 'O', 0xd8, 'O', 0xd9, 'U', 0xda, 'U', 0xdb,
			'U', 0xdc, 'U', 0xdd, 'Y', 0xe0, 'a', 0xe1, 'a', 0xe2, 'a', 0xe3,
			'a', 0xe4, 'a', 0xe5, 'a', 0xe6, 'a', 0xe7, 'c', 0xe8, 'e', 0xe9,
			'e', 0xea, 'e', 0xeb, 'e', 0xec, 'i', 0xed, 'i', 0xee, 'i', 0xef,
			'i', 0xf1, 'n', 0xf2, 'o', 0xf3, 'o', 0xf4, 'o', 0xf5, 'o', 0xf6,
			'o', 0xf8, 'o', 0xf9, 'u', 0xfa, 'u', 0xfb, 'u', 0xfc, 'u', 0xfd,
			'y', 0xff, 'y', 0x0100, 'A', 0x0101, 'a', 0x0102, 'A', 0x0103,
			'a', 0x0105, 'a', 0x0107, 'c', 0x010c, 'C', 0x010d, 'c', 0x0110,
			'D', 0x0111, 'd', 0x0112, 'E', 0x0113, 'e', 0x0114, 'E', 0x0115,
			'e', 0x0119, 'e', 0x011b, 'e', 0x011d, 'g', 0x011e, 'G', 0x011f,
			'g', 0x0128, 'i', 0x012a, 'I', 0x012b, 'i', 0x012c, 'I', 0x012d,
			'i', 0x0130, 'I', 0x0131, 'i', 0x0142, 'l', 0x0143, 'N', 0x0144,
			'n', 0x0147, 'N', 0x0148, 'n', 0x014c, 'O', 0x014d, 'o', 0x014e,
			'O', 0x014f, 'o', 0x0152, 'O', 0x0153, 'O', 0x0159, 'r', 0x015a,
			'S', 0x015b, 's', 0x015d, 's', 0x015e, 'S', 0x015f, 's', 0x0160,
			'S', 0x0161, 's', 0x0163, 't', 0x0168, 'U', 0x0169, 'u', 0x016a,
			'U', 0x016b, 'u', 0x016c, 'U', 0x016d, 'u', 0x016f, 'u', 0x0179,
			'Z', 0x017a, 'z', 0x017d, 'Z', 0x017e, 'z', 0x01a0, 'O', 0x01a1,
			'o', 0x01af, 'U', 0x01b0, 'u', 0x01ce, 'a', 0x01d0, 'i', 0x01d2,
			'o', 0x01d4, 'u', 0x01d5, 'V', 0x01d6, 'v', 0x01d7, 'V', 0x01d8,
			'v', 0x01d9, 'V', 0x01da, 'v', 0x01db, 'V', 0x01dc, 'v', 0x01e3,
			'e', 0x01e7, 'g', 0x0236, 'g', 0x0237, 'g', 0x023a, 'X', 0x023c,
			'd', 0x023e, 'j', 0x0240, 't', 0x0241, 'u', 0x0251, 'a', 0x0261,
			'g', 0x0268, 'i', 0x03a7, 'X', 0x0451, 'e', 0x04b0, 'y', 0x04ee,
			'y', 0x04ef, 'y', 0x1dc0, 'a', 0x1dc1, 'a', 0x1dc2, 'a', 0x1dc3,
			'a', 0x1e0b, 'd', 0x1e0d, 'd', 0x1e0f, 'd', 0x1e17, 'e', 0x1e24,
			'H', 0x1e25, 'h', 0x1e2b, 'h', 0x1e33, 'k', 0x1e37, 'l', 0x1e3f,
			'm', 0x1e41, 'm', 0x1e43, 'm', 0x1e47, 'n', 0x1e5b, 'r', 0x1e5f,
			'r', 0x1e62, 'S', 0x1e63, 's', 0x1e6c, 'T', 0x1e6d, 't', 0x1e6f,
			't', 0x1e82, 'w', 0x1e93, 'z', 0x1ea0, 'A', 0x1ea1, 'a', 0x1ea2,
			'A', 0x1ea3, 'a', 0x1ea4, 'A', 0x1ea5, 'a', 0x1ea6, 'A', 0x1ea7,
			'a', 0x1ea8, 'A', 0x1ea9, 'a', 0x1eaa, 'A', 0x1eab, 'a', 0x1eac,
			'A', 0x1ead, 'a', 0x1eae, 'A', 0x1eaf, 'a', 0x1eb0, 'A', 0x1eb1,
			'a', 0x1eb2, 'A', 0x1eb3, 'a', 0x1eb4, 'A', 0x1eb5, 'a', 0x1eb7,
			'a', 0x1eb8, 'E', 0x1eb9, 'e', 0x1eba, 'E', 0x1ebb, 'e', 0x1ebc,
			'E', 0x1ebd, 'e', 0x1ebe, 'E', 0x1ebf, 'e', 0x1ec0, 'E', 0x1ec1,
			'e', 0x1ec2, 'E', 0x1ec3, 'e', 0x1ec4, 'E', 0x1ec5, 'e', 0x1ec6,
			'E', 0x1ec7, 'e', 0x1ec8, 'I', 0x1ec9, 'i', 0x1eca, 'I', 0x1ecb,
			'i', 0x1ecc, 'O', 0x1ecd, 'o', 0x1ece, 'O', 0x1ecf, 'o', 0x1ed0,
			'O', 0x1ed1, 'o', 0x1ed3, 'o', 0x1ed4, 'O', 0x1ed5, 'o', 0x1ed6,
			'O', 0x1ed7, 'o', 0x1ed8, 'O', 0x1ed9, 'o', 0x1eda, 'O', 0x1edb,
			'o', 0x1edc, 'O', 0x1edd, 'o', 0x1ede, 'O', 0x1edf, 'o', 0x1ee0,
			'O', 0x1ee1, 'o', 0x1ee2, 'O', 0x1ee3, 'o', 0x1ee4, 'U', 0x1ee5,
			'u', 0x1ee6, 'U', 0x1ee7, 'u', 0x1ee8, 'U', 0x1ee9, 'u', 0x1eea,
			'U', 0x1eeb, 'u', 0x1eec, 'U', 0x1eed, 'u', 0x1eee, 'U', 0x1eef,
			'u', 0x1ef0, 'U', 0x1ef1, 'u', 0x1ef2, 'Y', 0x1ef3, 'y', 0x1ef4,
			'Y', 0x1ef5, 'y', 0x1ef6, 'Y', 0x1ef7, 'y', 0x1ef8, 'Y', 0x1ef9,
			'y', 0x1efc, 'm', 0x1efd, 'm', 0x1efe, 'm', 0x1eff, 'n', 0x20a9,
			'w', 0x20ac, 'C', 0x20ae, 'S', 0x2160, 'I', 0x2164, 'V', 0x24c7,
			'r', 0x2848, 'U', 0x2849, 'a', 0x284a, 'a', 0x284b, 'a', 0x284c,
			'a', 0x284d, 'e', 0x284e, 'e', 0x284f, 'g', 0x2850, 'g', 0x2851,
			'g', 0x2852, 'i', 0x2856, 'l', 0x2857, 'm', 0x2858, 'n', 0x2859,
			'n', 0x285a, 'o', 0x285b, 'o', 0x285d, 'r', 0x285e, 'u', 0x285f,
			'u', 0x2860, 'u', 0x2861, 'v', 0x2862, 'y', 0x289a, 'h', 0x289b,
			'w', 0x289c, 'y', 0x28e1, 'a', 0x28e2, 'a', 0x28e5, 'k', 0x28e6,
			'n', 0x28e7, 'e', 0x28e8, 'o', 0x28e9, 'o', 0x28ed, 'a', 0x28ee,
			'a' };

	/**
	 * Binary search over pair indexes 0..308 that returns the replacement for ch, or 0xffff when
	 * ch is not a key. Example: for ch equal to OuYu[0], mid starts at 154 and narrows to 0, and
	 * OuYu[1] is returned.
	 */
	public char isOuYuChar(char ch) {
		char temp = 0xffff;
		int low = 0;
		int high = 308;
		int mid = 0;
		// Chars below the first key, which include all ASCII, return here without searching.
		if (ch < OuYu[0] || ch > OuYu[614]) {
			return temp;
		}
		while (high >= low) {
			mid = (low + high) / 2;
			if (OuYu[mid * 2] == ch) {

				break;
			}
			if (OuYu[mid * 2] > ch) {
				high = mid - 1;
				continue;
			} else {
				low = mid + 1;
				continue;
			}

		}
		// The loop can also end by low passing high, so mid is checked again before its pair is
		// used.
		if (OuYu[mid * 2] == ch) {
			temp = OuYu[mid * 2 + 1];
		}
		return temp;
	}

	// 英文和专业词汇过滤预处理
	public String EnglishKeyWordFilter(String sourcestring, int type) {
		// type selects the mode: 0 and 2 lower-case A-Z and replace table chars with their OuYu
		// pair, while 1 and 3 keep them as they are. Types 2 and 3 keep every other char; 0 and 1
		// drop it, and only 0 also skips a parenthesised group. Returns null when nothing
		// survives. Example, type 0: "Hello, World (UK) 3/4" gives "hello world 3/4".
		String filterstr = null; // 合成filterstr
		int strlen = sourcestring.length();
		char[] stringbuf = new char[strlen];
		char[] filterbuf = new char[strlen];
		int filterbuflen = 0;
		int ouyu = 0;
		boolean spaceflag = false;
		sourcestring.getChars(0, strlen, stringbuf, 0);
		for (int i = 0; i < strlen; i++) {
			ouyu = isOuYuChar(stringbuf[i]);
			if (stringbuf[i] >= 'A' && stringbuf[i] <= 'Z') {
				if (type == 0 || type == 2) {
					filterbuf[filterbuflen] = (char) (stringbuf[i] + 32);
					filterbuflen++;
				} else {
					filterbuf[filterbuflen] = stringbuf[i];
					filterbuflen++;
				}
				spaceflag = false;
			} else if ((stringbuf[i] >= 'a' && stringbuf[i] <= 'z')
					|| (stringbuf[i] >= '0' && stringbuf[i] <= '9')
					|| (stringbuf[i] == ' ' && filterbuflen > 0 && spaceflag == false)) {
				// A space is kept only after some output and never twice in a row. Chars dropped
				// by continue leave spaceflag set, so with type 0 "a - b" becomes "a b".
				spaceflag = false;
				if (stringbuf[i] == ' ')
					spaceflag = true;
				filterbuf[filterbuflen] = stringbuf[i];
				filterbuflen++;
			} else if (stringbuf[i] == '/' || stringbuf[i] == '.'
					|| stringbuf[i] == '%') {
				// '/', '.' and '%' are kept only right after a digit, and never at index 0; '/'
				// and '.' inside the string also need a digit after them, so "3.5" keeps the dot
				// but "v.2" drops it.
				if (i != 0) {
					if (stringbuf[i] == '/' || stringbuf[i] == '.') {
						if (i < strlen - 1) {
							if (stringbuf[i - 1] >= '0'
									&& stringbuf[i - 1] <= '9'
									&& stringbuf[i + 1] >= '0'
									&& stringbuf[i + 1] <= '9') {
								filterbuf[filterbuflen] = stringbuf[i];
								filterbuflen++;
							}
						} else {
							if (stringbuf[i - 1] >= '0'
									&& stringbuf[i - 1] <= '9') {
								filterbuf[filterbuflen] = stringbuf[i];
								filterbuflen++;
							}
						}
					} else if (stringbuf[i - 1] >= '0' && stringbuf[i - 1] <= '9') {
						filterbuf[filterbuflen] = stringbuf[i];
						filterbuflen++;
					}
				}
			} else {
				if (ouyu != 0xffff) {
					if (type == 0 || type == 2) {
						filterbuf[filterbuflen] = (char) ouyu;
						filterbuflen++;
					} else {
						filterbuf[filterbuflen] = stringbuf[i];
						filterbuflen++;
					}
					spaceflag = false;
				} else {
					if (type > 1) {
						filterbuf[filterbuflen] = stringbuf[i];
						filterbuflen++;
						spaceflag = false;
					} else {
						if (stringbuf[i] == '(' && type == 0) {
							// Type 0 skips from '(' to the next ')', and the for loop's i++ then
							// steps past it; when no ')' follows, i returns to the '(' and only
							// that char is dropped.
							int startpos = i;
							while (stringbuf[i] != ')') {
								if (++i == strlen) {
									i = startpos;
									break;
								}
							}
						}
						continue;
					}
				}
			}
		}
		// Trims trailing spaces the space rule can leave, e.g. "ab !" filters to "ab " and is
		// trimmed to "ab".
		if (filterbuflen > 0) {
			while (true) {
				if (filterbuf[filterbuflen - 1] == ' ') {
					filterbuflen--;
				} else {
					break;
				}
			}
			filterstr = new String(filterbuf, 0, filterbuflen);
		}
		return filterstr;
	}

	private String GetKeyWord(long line, RandomAccessFile idxfile,
			RandomAccessFile txtfile) {
		// Reads the text offsets of entry line and entry line+1 and treats the gap as the keyword,
		// so entry line+1 must exist even for the last line. The byte gap is halved into UTF-16
		// units, each read little-endian, and a trailing CR LF is dropped. Returns null if a read
		// throws IOException. Example: offsets 100 and 112 give 6 chars read from byte 100.
		String str = null;
		int stringlen;
		byte[] rdata = new byte[4];
		byte[] rdata1 = new byte[2];
		long offset = 0;
		long offset1 = 0;
		try {
			// Entries are 8 bytes long and begin after the 4-byte line count.
			idxfile.seek(4 + line * 8);
			idxfile.read(rdata, 0, 4);
			offset = getLong(rdata, true);
			idxfile.seek(4 + (line + 1) * 8);
			idxfile.read(rdata, 0, 4);
			offset1 = getLong(rdata, true);
			offset1 -= offset;
			offset1 /= 2;
			txtfile.seek(offset);
			char[] textbuf = new char[(int) offset1];
			for (int i = 0; i < offset1; i++) {
				txtfile.read(rdata1, 0, 2);
				textbuf[i] = (char) getShort(rdata1, true);
			}
			if (textbuf[(int) offset1 - 1] == '\n'
					&& textbuf[(int) offset1 - 2] == '\r') {
				offset1 -= 2;
			}
			str = new String(textbuf, 0, (int) offset1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	private int TextStringCompare(String sourcestring, String findstring) {
		// Compares char by char but returns only -1, 0 or 1, and leaves in mSearchLength how many
		// leading chars matched; both strings must be non-empty, since index 0 is read before len
		// is checked. Example: "apple" against "apricot" stops at index 2 ('p' < 'r') and returns
		// -1 with mSearchLength 2; "app" against "apple" matches 3 chars and returns -1 because it
		// is shorter.
		int Result = 32767;
		// a keyword that filters to nothing sorts first
		if (sourcestring == null) {
			mSearchLength = 0;
			return -1;
		}
		int sourcestringlen = sourcestring.length();
		int findstringlen = findstring.length();
		char[] sourcestrbuf = new char[sourcestringlen];
		char[] findstrbuf = new char[findstringlen];
		mSearchLength = 0;
		sourcestring.getChars(0, sourcestringlen, sourcestrbuf, 0);
		findstring.getChars(0, findstringlen, findstrbuf, 0);
		int len = ((sourcestringlen < findstringlen) ? sourcestringlen
				: findstringlen);
		do {
			if (sourcestrbuf[(int) mSearchLength] > findstrbuf[(int) mSearchLength]) {
				Result = 1;
			}
			if (sourcestrbuf[(int) mSearchLength] < findstrbuf[(int) mSearchLength]) {
				Result = -1;
			}
			if (Result == 32767) {
				mSearchLength++;
			} else {
				return Result;
			}
		} while (mSearchLength != len);
		if (sourcestringlen > findstringlen)
			Result = 1;
		if (sourcestringlen < findstringlen)
			Result = -1;
		if (sourcestringlen == findstringlen)
			Result = 0;
		return Result;
	}

	public long TextWiseSearchInFile(String findstring, RandomAccessFile idxfile,
			RandomAccessFile txtfile) {
		// This is a binary search, so entries must be sorted by their type-0 filtered keyword in
		// TextStringCompare order. Returns -1 when the query filters to nothing or no filtered
		// keyword equals it; otherwise returns AccurateSearchInFile's value.
		int result = -1;
		long retval = -1;
		byte[] rdata = new byte[4];
		try {
			idxfile.seek(0);
			idxfile.read(rdata, 0, 4);
		} catch (IOException e) {
			e.printStackTrace();
		}
		long totalline = getLong(rdata, true);
		long maxlength = 0;
		long nCurSearchLine = 0;
		long nBeginSearchLine = 0;// 循环开始行
		long nEndSearchLine = totalline;// 循环结束行
		int lastsearchresult = 1;
		String sourcestring;
		String sour1string;
		mSearchLine = 0;
		String findstring1 = EnglishKeyWordFilter(findstring, 0);
		if (findstring1 == null) {
			return retval;
		}
		while (lastsearchresult != 0) {
			if (nBeginSearchLine > nEndSearchLine)
				break;
			nCurSearchLine = (nBeginSearchLine + nEndSearchLine) / 2;
			// nEndSearchLine starts at totalline, so a probe can land one past the last line; this
			// guard stops the loop there.
			if (nCurSearchLine >= totalline)
				break;
			sour1string = GetKeyWord(nCurSearchLine, idxfile, txtfile);
			sour1string = EnglishKeyWordFilter(sour1string, 0);

			result = TextStringCompare(sour1string, findstring1);
			if (result > 0) {
				nEndSearchLine = nCurSearchLine - 1;
			} else if (result < 0) {
				nBeginSearchLine = nCurSearchLine + 1;
			}
			lastsearchresult = result;

			// Remembers the probe that shared the longest prefix with the query; because the test
			// is <=, a later probe wins a tie.
			if (maxlength <= mSearchLength) {
				maxlength = mSearchLength;
				mSearchLine = nCurSearchLine;
			}
		}
		if (lastsearchresult == 0) {
			// step back to the first line with the same filtered keyword
			while (nCurSearchLine > 0) {

				sourcestring = GetKeyWord(nCurSearchLine - 1, idxfile, txtfile);
				sourcestring = EnglishKeyWordFilter(sourcestring, 0);
				result = TextStringCompare(sourcestring, findstring1);
				if (result != 0) {
					break;
				}
				nCurSearchLine--;
			}
			lastsearchresult = 0;
			mSearchLine = nCurSearchLine;
		}

		// When the search ended on a probe below the query and that probe is the best-prefix line,
		// the next line is checked too. If it shares an equally long prefix it becomes the
		// candidate, and a result of 0 from it also lets the exact search run.
		if (lastsearchresult < 0 && nCurSearchLine == mSearchLine
				&& nCurSearchLine < totalline - 1) {
			sour1string = GetKeyWord(nCurSearchLine + 1, idxfile, txtfile);
			sour1string = EnglishKeyWordFilter(sour1string, 0);
			lastsearchresult = TextStringCompare(sour1string, findstring1);
			if (mSearchLength == maxlength)
				mSearchLine++;

		}

		// Leaves the longest prefix length for the caller even when -1 is returned.
		mSearchLength = maxlength;
		if (lastsearchresult == 0) {
			retval = AccurateSearchInFile(findstring, mSearchLine, idxfile, txtfile);
		}
		return retval;
	}

	long AccurateSearchInFile(String findstring, long line, RandomAccessFile idxfile,
			RandomAccessFile txtfile) {
		// Walks forward from line through the lines whose type-0 keyword equals the query's, in up
		// to four passes with looser tests each time. Pass i=4 compares raw text, and the later
		// passes compare with filter types 3, 2 and 1. The first line that passes becomes
		// mSearchLine. The method then returns the second 4-byte field of mSearchLine's entry; if
		// no pass matched, mSearchLine keeps the value it held on entry.
		long retval = -1;
		int result = 0;
		long searchLine = 0;
		int notfind = 0;
		int i;
		byte[] rdata = new byte[4];
		String findfilter = EnglishKeyWordFilter(findstring, 0);
		try {
			idxfile.seek(0);
			idxfile.read(rdata, 0, 4);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		long totalline = getLong(rdata, true);
		i = 4;
		while (i > 0) {
			searchLine = line;
			result = 0;
			while (result == 0) {

				String source = GetKeyWord(searchLine, idxfile, txtfile);
				String sourcefilter = EnglishKeyWordFilter(source, 0);
				result = TextStringCompare(sourcefilter, findfilter);
				if (result == 0) {
					if (i == 4) {
						result = TextStringCompare(source, findstring);
					} else {
						String findstring1 = EnglishKeyWordFilter(findstring, i - 1);// 首尾空格及多扩字符过滤
						String source1 = EnglishKeyWordFilter(source, i - 1);
						result = TextStringCompare(source1, findstring1);// 文本比较
					}
					if (result == 0) {
						notfind = 1;
						break;
					} else {
						result = 0;
						searchLine++;
						// Stops at the end of the index, which ends this pass without a match.
						if (searchLine >= totalline)
							break;
					}
				}

			}
			if (notfind == 1)
				break;
			i--;
		}
		if (result == 0 && notfind == 1) {
			mSearchLine = searchLine;
		}
		try {
			// 8 + 8*line skips the line count and this entry's text offset, reaching the entry's
			// second field.
			idxfile.seek(8 + mSearchLine * 8);
			idxfile.read(rdata, 0, 4);
		} catch (IOException e) {
			e.printStackTrace();
		}
		retval = getLong(rdata, true);
		return retval;
	}

	/**
	 * Packs up to 4 bytes into a non-negative long; asc true reads little-endian (last byte most
	 * significant), false reads big-endian. Example: {0x10, 0x00, 0x00, 0x00} gives 16 with asc
	 * true and 268435456 with false.
	 */
	public static final long getLong(byte[] buf, boolean asc) {
		if (buf == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (buf.length > 4) {
			throw new IllegalArgumentException("byte array size > 8 !");
		}
		long r = 0;
		if (asc) {
			for (int i = buf.length - 1; i >= 0; i--) {
				r <<= 8;
				r |= (buf[i] & 0x00000000000000ff);
			}
		} else {
			for (int i = 0; i < buf.length; i++) {
				r <<= 8;
				r |= (buf[i] & 0x00000000000000ff);
			}
		}

		return r;
	}

	/**
	 * Works like getLong for up to 2 bytes, with the compound shift narrowing back to short at
	 * each step. Example: {0x41, 0x00} with asc true gives 0x0041, which GetKeyWord casts to 'A'.
	 */
	public static final short getShort(byte[] buf, boolean asc) {
		if (buf == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (buf.length > 2) {
			throw new IllegalArgumentException("byte array size > 2 !");
		}
		short r = 0;
		if (asc) {
			for (int i = buf.length - 1; i >= 0; i--) {
				r <<= 8;
				r |= buf[i] & 0x00ff;

			}
		} else {
			for (int i = 0; i < buf.length; i++) {
				r <<= 8;
				r |= buf[i] & 0x00ff;
			}
		}

		return r;
	}
}
