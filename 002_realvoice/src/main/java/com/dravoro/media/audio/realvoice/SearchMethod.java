/*
 * Looks up a keyword in an index of UTF-16LE text entries kept in two files. The index file starts
 * with a 4-byte little-endian entry count, followed by 8-byte records whose first 4 bytes give
 * each entry's start offset in the text file. TextWiseSearchInFile normalizes the query with
 * EnglishKeyWordFilter and binary-searches the entries compared in that same form, so it expects
 * entries ordered by their filtered text. On an exact match, AccurateSearchInFile picks among the
 * equal lines the one closest to the raw query and returns the second 4-byte field of its record.
 * mSearchLine and mSearchLength are shared between calls, and every TextStringCompare call
 * overwrites mSearchLength.
 */
package com.dravoro.media.audio.realvoice;

public class SearchMethod {
	/**
	 * Index of the line chosen by the last search; the caller can read it even when the search
	 * returns -1.
	 */
	long mSearchLine=0;
	/**
	 * Common prefix length left by the last TextStringCompare call; after TextWiseSearchInFile it
	 * holds the longest prefix seen.
	 */
	long mSearchLength=0;
	FileAccess mfileidx=null;
	FileAccess mfiletxt=null;
	
	public SearchMethod(FileAccess idxfile,FileAccess txtfile){
		mfileidx=idxfile;
		mfiletxt=txtfile;
	}
	
	/**
	 * Taken as the number of chars in OuYu, so OUYUNUM/2 pairs; OuYu[OUYUNUM-2] is read as the
	 * largest key.
	 */
	static final int OUYUNUM=616;
	/**
	 * Pairs of (character, replacement letter), sorted ascending by the first char of each pair,
	 * which the binary search in isOuYuChar relies on.
	 */
	static final char OuYu[]={
		0x00A2,	'c',
		0x00C0,	'A',
		0x00C1,	'A',
		0x00C2,	'A',
		0x00C3,	'A',
		0x00C4,	'A',
		0x00C5,	'A',
		0x00C6,	'A',
		0x00C7,	'C',
		0x00C8,	'E',
		0x00C9,	'E',
		0x00CA,	'E',
		0x00CB,	'E',
		0x00CC,	'I',
		0x00CD,	'I',
		0x00CE,	'I',
		0x00CF,	'I',
		0x00D0,	'D',
		0x00D1,	'N',
		0x00D2,	'O',
		0x00D3,	'O',
		0x00D4,	'O',
		0x00D5,	'O',
		0x00D6,	'O',
		0x00D8,	'O',
		0x00D9,	'U',
		0x00DA,	'U',
		0x00DB,	'U',
		0x00DC,	'U',
		0x00DD,	'Y',
		0x00E0,	'a',
		0x00E1,	'a',
		0x00E2,	'a',
		0x00E3,	'a',
		0x00E4,	'a',
		0x00E5,	'a',
		0x00E6,	'a',
		0x00E7,	'c',
		0x00E8,	'e',
		0x00E9,	'e',
		0x00EA,	'e',
		0x00EB,	'e',
		0x00EC,	'i',
		0x00ED,	'i',
		0x00EE,	'i',
		0x00EF,	'i',
		0x00F1,	'n',
		0x00F2,	'o',
		0x00F3,	'o',
		0x00F4,	'o',
		0x00F5,	'o',
		0x00F6,	'o',
		0x00F8,	'o',
		0x00F9,	'u',
		0x00FA,	'u',
		0x00FB,	'u',
		0x00FC,	'u',
		0x00FD,	'y',
		0x00FF,	'y',

		0x0100,	'A',
		0x0101,	'a',
		0x0102,	'A',
		0x0103,	'a',
		0x0105,	'a',
		0x0107,	'c',
		0x010C,	'C',
		0x010D,	'c',
		0x0110,	'D',
		0x0111,	'd',
		0x0112,	'E',
		0x0113,	'e',
		0x0114,	'E',
		0x0115,	'e',
		0x0119,	'e',
		0x011B,	'e',
		0x011D,	'g',
		0x011E,	'G',
		0x011F,	'g',
		0x0128,	'i',
		0x012A,	'I',
		0x012B,	'i',
		0x012C,	'I',
		0x012D,	'i',
		0x0130,	'I',
		0x0131,	'i',
		0x0142,	'l',
		0x0143,	'N',
		0x0144,	'n',
		0x0147,	'N',
		0x0148,	'n',
		0x014C,	'O',
		0x014D,	'o',
		0x014E,	'O',
		0x014F,	'o',
		0x0152,	'O',
		0x0153,	'O',
		0x0159,	'r',
		0x015A,	'S',
		0x015B,	's',
		0x015D,	's',
		0x015E,	'S',
		0x015F,	's',
		0x0160,	'S',
		0x0161,	's',
		0x0163,	't',
		0x0168,	'U',
		0x0169,	'u',
		0x016A,	'U',
		0x016B,	'u',
		0x016C,	'U',
		0x016D,	'u',
		0x016F,	'u',
		0x0179,	'Z',
		0x017A,	'z',
		0x017D,	'Z',
		0x017E,	'z',
		0x01A0,	'O',
		0x01A1,	'o',
		0x01AF,	'U',
		0x01B0,	'u',
		0x01CE,	'a',
		0x01D0,	'i',
		0x01D2,	'o',
		0x01D4,	'u',
		0x01D5,	'V',
		0x01D6,	'v',
		0x01D7,	'V',
		0x01D8,	'v',
		0x01D9,	'V',
		0x01DA,	'v',
		0x01DB,	'V',
		0x01DC,	'v',
		0x01E3,	'e',
		0x01E7,	'g',
		0x0236,	'g',
		0x0237,	'g',
		0x023A,	'X',
		0x023C,	'd',
		0x023E,	'j',
		0x0240,	't',
		0x0241,	'u',
		0x0251,	'a',
		0x0261,	'g',
		0x0268,	'i',
		0x03A7,	'X',
		0x0451,	'e',
		0x04B0,	'y',
		0x04EE,	'y',
		0x04EF,	'y',
		0x1DC0,	'a',
		0x1DC1,	'a',
		0x1DC2,	'a',
		0x1DC3,	'a',
		0x1E0B,	'd',
		0x1E0D,	'd',
		0x1E0F,	'd',
		0x1E17,	'e',
		0x1E24,	'H',
		0x1E25,	'h',
		0x1E2B,	'h',
		0x1E33,	'k',
		0x1E37,	'l',
		0x1E3F,	'm',
		0x1E41,	'm',
		0x1E43,	'm',
		0x1E47,	'n',
		0x1E5B,	'r',
		0x1E5F,	'r',
		0x1E62,	'S',
		0x1E63,	's',
		0x1E6C,	'T',
		0x1E6D,	't',
		0x1E6F,	't',
		0x1E82,	'w',
		0x1E93,	'z',
		0x1EA0,	'A',
		0x1EA1,	'a',
		0x1EA2,	'A',
		0x1EA3,	'a',
		0x1EA4,	'A',
		0x1EA5,	'a',
		0x1EA6,	'A',
		0x1EA7,	'a',
		0x1EA8,	'A',
		0x1EA9,	'a',
		0x1EAA,	'A',
		0x1EAB,	'a',
		0x1EAC,	'A',
		0x1EAD,	'a',
		0x1EAE,	'A',
		0x1EAF,	'a',
		0x1EB0,	'A',
		0x1EB1,	'a',
		0x1EB2,	'A',
		0x1EB3,	'a',
		0x1EB4,	'A',
		0x1EB5,	'a',
		0x1EB7,	'a',
		0x1EB8,	'E',
		0x1EB9,	'e',
		0x1EBA,	'E',
		0x1EBB,	'e',
		0x1EBC,	'E',
		0x1EBD,	'e',
		0x1EBE,	'E',
		0x1EBF,	'e',
		0x1EC0,	'E',
		0x1EC1,	'e',
		0x1EC2,	'E',
		0x1EC3,	'e',
		0x1EC4,	'E',
		0x1EC5,	'e',
		0x1EC6,	'E',
		0x1EC7,	'e',
		0x1EC8,	'I',
		0x1EC9,	'i',
		0x1ECA,	'I',
		0x1ECB,	'i',
		0x1ECC,	'O',
		0x1ECD,	'o',
		0x1ECE,	'O',
		0x1ECF,	'o',
		0x1ED0,	'O',
		0x1ED1,	'o',
		0x1ED3,	'o',
		0x1ED4,	'O',
		0x1ED5,	'o',
		0x1ED6,	'O',
		0x1ED7,	'o',
		0x1ED8,	'O',
		0x1ED9,	'o',
		0x1EDA,	'O',
		0x1EDB,	'o',
		0x1EDC,	'O',
		0x1EDD,	'o',
		0x1EDE,	'O',
		0x1EDF,	'o',
		0x1EE0,	'O',
		0x1EE1,	'o',
		0x1EE2,	'O',
		0x1EE3,	'o',
		0x1EE4,	'U',
		0x1EE5,	'u',
		0x1EE6,	'U',
		0x1EE7,	'u',
		0x1EE8,	'U',
		0x1EE9,	'u',
		0x1EEA,	'U',
		0x1EEB,	'u',
		0x1EEC,	'U',
		0x1EED,	'u',
		0x1EEE,	'U',
		0x1EEF,	'u',
		0x1EF0,	'U',
		0x1EF1,	'u',
		0x1EF2,	'Y',
		0x1EF3,	'y',
		0x1EF4,	'Y',
		0x1EF5,	'y',
		0x1EF6,	'Y',
		0x1EF7,	'y',
		0x1EF8,	'Y',
		0x1EF9,	'y',
		0x1EFC,	'm',
		0x1EFD,	'm',
		0x1EFE,	'm',
		0x1EFF,	'n',
		0x20A9,	'w',
		0x20AC,	'C',
		0x20AE,	'S',
		0x2160,	'I',
		0x2164,	'V',
		0x24C7,	'r',
		0x2848,	'U',
		0x2849,	'a',
		0x284A,	'a',
		0x284B,	'a',
		0x284C,	'a',
		0x284D,	'e',
		0x284E,	'e',
		0x284F,	'g',
		0x2850,	'g',
		0x2851,	'g',
		0x2852,	'i',
		0x2856,	'l',
		0x2857,	'm',
		0x2858,	'n',
		0x2859,	'n',
		0x285A,	'o',
		0x285B,	'o',
		0x285D,	'r',
		0x285E,	'u',
		0x285F,	'u',
		0x2860,	'u',
		0x2861,	'v',
		0x2862,	'y',
		0x289A,	'h',
		0x289B,	'w',
		0x289C,	'y',
		0x28E1,	'a',
		0x28E2,	'a',
		0x28E5,	'k',
		0x28E6,	'n',
		0x28E7,	'e',
		0x28E8,	'o',
		0x28E9,	'o',
		0x28ED,	'a',
		0x28EE,	'a',			
	};
	/**
	 * Returns the replacement letter for charv, or 0xFFFF when charv is not a key; for example
	 * 0x00C9 finds its pair and returns 'E'.
	 */
	public static char isOuYuChar(char charv) {
		int out=0x0000FFFF;
		// Characters outside the smallest and largest key are rejected without searching.
		if(charv<OuYu[0] || charv>OuYu[OUYUNUM-2])
			return (char)out;
		int mid=0,low,high;
		low=0;
		// The search runs over pair indexes, so pair k has its key at OuYu[2k] and its value at
		// OuYu[2k+1].
		high=(OUYUNUM/2)-1;
		while(high>=low){
			mid=(low+high)/2;
			if(Math.abs(OuYu[mid*2])==charv){
				break;
			}else if(OuYu[mid*2]>charv){
				high=mid-1;
			}else{
				low=mid+1;
			}
		}
		// The loop can also end without a break; in that case mid is the last probed pair, so the
		// key is checked again.
		if(Math.abs(OuYu[mid*2])!=charv){
			return (char)out;
		}
			return OuYu[mid*2+1];
	}
	
	/*
	 * mode 0: A-Z to lowercase, accented letters to their base letter, other symbols dropped,
	 *         text in parentheses removed.
	 * mode 1: letters kept as they are, other symbols dropped.
	 * mode 2: letters folded as in mode 0, other characters kept.
	 * mode 3: letters kept as they are, other characters kept.
	 * '/', '.' and '%' are kept only next to digits.
	 */
	public static String EnglishKeyWordFilter(String ksour,int mode){
		// Returns null when nothing but spaces survives; ksour must be non-null. Example in mode
		// 0: "Hello (Live)" becomes "hello " and then "hello" after the trailing space is trimmed.
		String kstr=null;
		int kstrlen=ksour.length();
		char[] kbuf,kdest;
		kbuf=new char[kstrlen];
		kdest=new char[kstrlen];
		boolean spaceflag=false;
		int i,j,a;
		i=0;
		j=0;
	
		ksour.getChars(0, kstrlen, kbuf, 0);
		for(i=0;i<kstrlen;i++){
			// The table lookup is done for every char, but its result is only used once the ASCII
			// and punctuation branches have not matched.
			a=(int)isOuYuChar(kbuf[i]);
			if(kbuf[i]>='A' && kbuf[i]<='Z'){
				if (mode==0 || mode==2) {
					kdest[j++]=(char)((int)kbuf[i]+('a'-'A'));
				}
				else{
					kdest[j++]=kbuf[i];
				}
				spaceflag=false;
			}
			else if((kbuf[i]>='a' && kbuf[i]<='z') || (kbuf[i]>='0' && kbuf[i]<='9') || (kbuf[i]==' '&& j>0 && !spaceflag ) || kbuf[i]=='$'){
				spaceflag=false;
				if(kbuf[i]==' '){
					spaceflag=true;
				}
				kdest[j++]=kbuf[i];
			}
			else if(kbuf[i]=='/'|| kbuf[i]=='.'||kbuf[i]=='%'){
				// Neighbours are read from the source, not the output. "3.5" keeps its dot, "a.b"
				// loses it, and a '/' or '.' at the very end is kept after a digit.
				if(i==0)
					continue;
				else if(kbuf[i]=='/' || kbuf[i]=='.'){
					if(i<kstrlen-1){
						if((kbuf[i-1]>='0' && kbuf[i-1]<='9') && (kbuf[i+1]>='0' && kbuf[i+1]<='9')){
							kdest[j++]=kbuf[i];
						}
					}else if(kbuf[i-1]>='0'&&kbuf[i-1]<='9'){
						kdest[j++]=kbuf[i];
					}
				}else if(kbuf[i-1]>='0'&&kbuf[i-1]<='9'){
					kdest[j++]=kbuf[i];
				}
			}
			else if(a!=0xFFFF){
				if(mode==0|| mode==2){
					kdest[j++]=(char)a;
				}
				else{
					kdest[j++]=kbuf[i];
				}
				spaceflag=false;
			}
			else if(mode>1){
				kdest[j++]=kbuf[i];
				spaceflag=false;
			}
			else{
				// Only mode 0 drops a whole "(...)" group: i is left on ')' and the loop's i++
				// steps past it. Mode 1 drops only the brackets, and modes 2 and 3 keep them
				// through the branch above.
				if(kbuf[i]=='('&& mode==0){
					int iout=i;
					boolean isfind=false;
					while(true){
						if(kbuf[i]==')'){
							isfind=true; 
							break;						
						}
						i++;
						if(i==kstrlen)
							break;
					}
					// With no closing ')', only the '(' is dropped and scanning resumes right
					// after it.
					if(!isfind)
						i=iout;
				}
				continue;
			}
		}
		// Trailing spaces are trimmed; an output that was empty or all spaces leaves kstr null.
		if(j>0){
			while(j>0 && kdest[j-1]==' ') j--;
			if(j>0) kstr=new String(kdest,0,j);
		}
		return kstr;
	}

	/**
	 * Reads entry ldx. Its start offset is the first field of record ldx, its end offset is the
	 * first field of record ldx+1, and its chars are 2-byte little-endian units in between.
	 */
	private String GetKeyWord(long ldx,FileAccess mfileidx,FileAccess mfiletxt){
		byte buf[]=new byte[4];
		byte bsh[]=new byte[2];
		final long tIdx=4;
		String str=null;
		// Records begin after the 4-byte count, so record n is at 4+8n.
		mfileidx.Seek(tIdx+ldx*8);
		mfileidx.Read(buf,0,4);
		long I1=getLong(buf,true);
		mfileidx.Seek(tIdx+(ldx+1)*8);
		int len;
		mfileidx.Read(buf,0,4);
		long I2=getLong(buf,true);
		// Offsets are in bytes, so for example 100 and 112 give 6 chars.
		len=(int)(I2-I1)/2;
		mfiletxt.Seek(I1);
		char[] cbuf=new char[len];
		for(int i=0;i<len;i++){
			mfiletxt.Read(bsh, 0, 2);
			cbuf[i]=(char)getShort(bsh, true);		
		}
		// A trailing CR LF is not part of the keyword.
		if((cbuf[len-1]=='\n')&&(cbuf[len-2]=='\r')){
			len=len-2;
		}
		str=new String(cbuf,0,len);
		return str;
	}
	
	/**
	 * Returns -1, 0 or 1 by char code and then by length. It also sets mSearchLength to the common
	 * prefix length: "abc" vs "abd" gives 2 and returns -1. ks2 must be non-null.
	 */
	private int TextStringCompare(String ks1,String ks2){
		int ndx=0x7FFF;
		// a keyword that filters to nothing sorts first
		if(ks1==null){
			mSearchLength=0;
			return -1;
		}
		int len1=ks1.length();
		int len2=ks2.length();
		char key1[]=new char[len1];
		char key2[]=new char[len2];
		mSearchLength=0;
		ks1.getChars(0, len1, key1, 0);
		ks2.getChars(0, len2, key2, 0);
		int minlen;
		if(len1<len2){
			minlen=len1;
		}else{
			minlen=len2;
		}
		do{
			if(key1[(int)mSearchLength]>key2[(int)mSearchLength]){
				ndx=1;
			}
			if(key1[(int)mSearchLength]<key2[(int)mSearchLength]){
				ndx=-1;
			}
			if(ndx!=0x7FFF){
				break;
			}
			mSearchLength++;
		}while(mSearchLength!=minlen);
		// If one string is a prefix of the other, the longer one sorts after the shorter.
		if(ndx==0x7FFF){
			if(len1>len2){
				ndx=1;
			}
			if(len1<len2){
				ndx=-1;
			}
			if(len1==len2){
				ndx=0;
			}
		}
		return ndx;
	}
	
	/**
	 * Returns AccurateSearchInFile's result on an exact filtered match, else -1; mSearchLine is
	 * set either way.
	 */
	public long TextWiseSearchInFile(String ks7,FileAccess mfileidx,FileAccess mfiletxt){
		long ldx=-1;
		long lh=0;
		long ll=0;
		long lm=-1;
		long llen=0;
		byte buf[]=new byte[4];
		final long tIdx=0;
		mfileidx.Seek(tIdx);
		mfileidx.Read(buf,0,4);
		long IDNum=getLong(buf,true);
		lh=IDNum;
		int compx=1;
		mSearchLine=0;
		// A query that filters to nothing cannot match any entry.
		String eks7=EnglishKeyWordFilter(ks7,0);
		if(eks7==null)
			return -1;
	
		// binary search, remembering the line with the longest common prefix
		while(compx!=0 && ll<=lh){
			lm=(ll+lh)/2;
			// lh starts at the entry count, so lm can reach one past the last line.
			if(lm>=IDNum) break;
			String hvs=GetKeyWord(lm,mfileidx,mfiletxt);
			hvs=EnglishKeyWordFilter(hvs,0);

			compx=TextStringCompare(hvs,eks7);
			if(compx>0)
				lh=lm-1;
			else if(compx<0)
				ll=lm+1;
			// The <= means that on ties the later probe wins as the closest line.
			if(llen<=mSearchLength){
				llen=mSearchLength;
				mSearchLine=lm;
			}
		}

		if(compx==0){

			// The binary search may land on any one of several equal lines, so this steps back to
			// the first of them.
			while(lm>0){
				String hvs=GetKeyWord(lm-1,mfileidx,mfiletxt);
				hvs=EnglishKeyWordFilter(hvs,0);
				compx=TextStringCompare(hvs,eks7);
				if(compx==0){
					lm--;
				}
				else{
					break;
				}
			}
			mSearchLine=lm;
			compx=0;
		}
		// When the query sorts after the best probe, the next line may share the same prefix. If
		// it does, that line becomes the result, and an exact match there also sets compx to 0.
		if(compx<0 && lm==mSearchLine && lm<IDNum-1){
			String hvs=GetKeyWord(lm+1,mfileidx,mfiletxt);			
			hvs=EnglishKeyWordFilter(hvs,0);
			compx=TextStringCompare(hvs,eks7);
			if(mSearchLength==llen){
				mSearchLine=lm+1;
			}
		}
		
		// Leaves the best prefix length for the caller, since the compares above overwrote it.
		mSearchLength=llen;

		if(compx==0){
			ldx=AccurateSearchInFile(ks7,mSearchLine,mfileidx,mfiletxt);
		}
		return ldx;
	}
	
	/**
	 * ldx must be the first line whose filtered text equals the query. The method returns the
	 * second 4-byte field of the chosen line's record, and keeps the mSearchLine already set by
	 * the caller if no line qualifies.
	 */
	long AccurateSearchInFile(String kstr,long ldx,FileAccess mfileidx,FileAccess mfiletxt){
		int kindx;
		boolean b1;
		String subkeystr=null;
		long ldx1=ldx;
		byte buf[]=new byte[4];
		int  cpval=0;
		String eks7=EnglishKeyWordFilter(kstr,0);
		final long tIdx=0;
		mfileidx.Seek(tIdx);
		mfileidx.Read(buf,0,4);
		long IDNum=getLong(buf,true);
		b1=false;
		// try the exact text first, then filter modes 2, 1 and 0
		for(kindx=4;kindx>0;kindx--){
			// Each pass rescans the same run of equal lines with a looser comparison. The last
			// pass, kindx 1, repeats the outer mode-0 test, so it matches the first line of the
			// run.
			ldx1=ldx;
			cpval=0;
			while(cpval==0){
				subkeystr=GetKeyWord(ldx1,mfileidx,mfiletxt);
				// The run ends at the first line whose mode-0 form differs from the query's.
				String subfilter=EnglishKeyWordFilter(subkeystr,0);
				cpval=TextStringCompare(subfilter,eks7);
				if(cpval==0){
					// For example, with lines "cafe", "Cafe" and "Café", the query "Café" matches
					// the third line on this raw-text pass.
					if(kindx==4){
						cpval=TextStringCompare(subkeystr,kstr);
					}
					else{
						// kindx 3, 2 and 1 map to filter modes 2, 1 and 0.
						String filtersour=EnglishKeyWordFilter(kstr,kindx-1);
						String filtertarg=EnglishKeyWordFilter(subkeystr,kindx-1);
						cpval=TextStringCompare(filtertarg,filtersour);
					}
					if(cpval==0){
						b1=true;
						break;
					}
				}
				else{
					break;
				}
				// The line matched the query loosely but failed this pass, so the next line in the
				// run is tried; cpval is reset to keep the loop going.
				ldx1++;
				cpval=0;
				if(ldx1>=IDNum){
					break;
				}
			}
			if(b1)break;
		}
		if(cpval==0 && b1){
			mSearchLine=ldx1;
		}	
		// 8+8n is the second field of record n, which starts at 4+8n.
		mfileidx.Seek(tIdx+8+mSearchLine*8);
		mfileidx.Read(buf,0,4);
		long I1=getLong(buf,true);
		return I1;
	}
	/**
	 * With asc true, buf[0] is the least significant byte, so {0x10,0,0,0} gives 16. At most 4
	 * bytes are accepted, and the result is never negative because each byte is masked.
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
		r |= (buf[i] & 0x000000ff);
		}
		} else {
		for (int i = 0; i < buf.length; i++) {
		r <<= 8;
		r |= (buf[i] & 0x000000ff);
		}
		}
		return r;
		}
	/**
	 * Byte order works as in getLong. Values of 0x8000 and above come out negative, and
	 * GetKeyWord's cast to char restores the unsigned UTF-16 unit, so {0x41,0x00} gives 'A'.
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
			r |= (buf[i] & 0x000000ff);
			}
			} else {
			for (int i = 0; i < buf.length; i++) {
			r <<= 8;
			r |= (buf[i] & 0x000000ff);
			}
			}
			return r;
	}
}
