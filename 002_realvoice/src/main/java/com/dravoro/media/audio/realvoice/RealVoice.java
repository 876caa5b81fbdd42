/*
 * Looks up recorded voice clips by numeric keyword index or by English text and returns their
 * bytes. The data files are read either from a voice folder on external storage or through
 * FileAccess, with an optional path prefix. An index lookup binary-searches a sorted table of
 * 4-byte little-endian entries, then reads an offset/length pair from an address file or a single
 * data-file header, and copies that span into a buffer padded with 0xFF bytes. The voiceType field
 * is shared state: each keyword lookup sets it from the tag bits of the matched entry, and
 * GetKeyWordVoiceType reports the value from the latest lookup. Japanese clips use a separate
 * layout, whose index table and data base are read from a header at byte 256.
 */
package com.dravoro.media.audio.realvoice;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class RealVoice {
  /**
   * Language codes accepted by the type/langType parameters. Only English, Chinese, Japanese,
   * Korean, Thai and Vietnamese map to keyword files in KeyWordGetIndexVoiceBuffer, and text
   * lookup handles English alone.
   */
  public final static int       ENGLISH_LANGUAGE                = 0;
	public final static int       CHINESE_LANGUAGE                = 1;
	public final static int       GUANGDONG_LANGUAGE              = 2;
	public final static int       JAPANESE_LANGUAGE               = 3;
	public final static int       KOREAN_LANGUAGE                 = 4;

	public final static int       GERMAN_LANGUAGE                 = 5;
	public final static int       FRENCH_LANGUAGE                 = 6;
	public final static int       SPANISH_LANGUAGE                = 7;
	public final static int       ITALIAN_LANGUAGE                = 8;

	public final static int       PORTUGAL_LANGUAGE               = 9;
	public final static int       RUSSIAN_LANGUAGE                = 10;
	public final static int       THAI_LANGUAGE                   = 11;
	public final static int       VIETNAM_LANGUAGE                = 12;
	public final static int       INDONESIA_LANGUAGE              = 13;

	/**
	 * Relative file names. Lookups either join them to the external-storage voice folder or pass
	 * them to FileAccess, optionally after prefixing decodepath. Keyword data names carry no
	 * ".dat", because a numbered suffix or ".dat" is appended at lookup time.
	 */
	private static final String EnKyWrdTxtDBpath                  = "keyword.dat";
	private static final String EnKyWrdTxtIdxpath                 = "keyidx.dat";
	private static final String EnKyWrdDBpath                     = "voice";
	private static final String EnKyWrdIdxpath                    = "vox.idx";
	private static final String EnKyWrdaddr                       = "voxaddr.dat";

	private static final String JapKyWrdDBpath                    = "japvoice";
	private static final String JapKyWrdIdxpath                   = "japvox.idx";
  private static final String JapKyWrdaddr                      = "japvoxaddr.dat";

	private static final String CnKyWrdDBpath                     = "CN_voice";
	private static final String CnKyWrdIdxpath                    = "CN_vox.idx";
	private static final String CnKyWrdaddr                       = "CN_voxaddr.dat";

  private static final String KrKyWrdDBpath                     = "KO_voice";
	private static final String KrKyWrdIdxpath                    = "KO_vox.idx";
	private static final String KrKyWrdaddr                       = "KO_voxaddr.dat";

	private static final String ThKyWrdDBpath                     = "TH_voice";
	private static final String ThKyWrdIdxpath                    = "TH_vox.idx";
	private static final String ThKyWrdaddr                       = "TH_voxaddr.dat";

	private static final String VNKyWrdDBpath                     = "vietvoice";
	private static final String VNKyWrdIdxpath                    = "vietvox.idx";
	private static final String VNKyWrdaddr                       = "vietvoxaddr.dat";
	
	/**
	 * Prefix put in front of the index, data and address names only when FileAccess.isDecodeData()
	 * reports true after Init.
	 */
	String decodepath="data/com.dravoro.data.voice/";

	// Voice indexing
	public final long VOICE_MP3_MASK  = 0x10000000;
	/**
	 * An index entry keeps the keyword number in its low 28 bits and a tag above them. Bits 28-31
	 * equal to 0x1 (VOICE_MP3_MASK) mean MP3, and all zero means voxware. VOICE_SWB_MASK is not
	 * read in this class.
	 */
	public final long VOICE_SWB_MASK  = 0x20000000;

	/**
	 * Of these, only PHONETIC_MP3 is passed on, to GetEnglishVoiceDataLength, which does not read
	 * its type argument.
	 */
	public final int  PHONETIC_KK     = 0;
	public final int  PHONETIC_DJ     = 1;
	public final int  PHONETIC_AHD    = 2;
	public final int  PHONETIC_ABBR   = 3;
	public final int  PHONETIC_MP3    = 4;
	public final int  PHONETIC_SWB    = 5 ;

	/**
	 * Type of the clip found by the latest keyword lookup on this instance, or -1 when nothing
	 * matched or the tag was not recognised.
	 */
	private int voiceType 					        = -1;
	/**
	 * Number of 0xFF bytes appended after every returned clip. A buffer is therefore always clip
	 * length plus 10, so callers must take the clip length from the length methods, not from the
	 * array.
	 */
	private int extraFFNum 					        = 10;

	/**
	 * Returns the byte length of Japanese clip number index as the difference of two adjacent
	 * index-table words. Returns 0 when Init fails or when any read throws.
	 */
	public long GetJapaneseVoiceDataLength(long index) {
		long voxlen = 0;
		FileAccess file = null;
		byte[] buf = new byte[4];
		int dataInfoStructLen = 4;
		byte[] buf1 = new byte[1];
		try {
			file = new FileAccess();
			if (!file.Init(JapKyWrdDBpath)) {
				return 0;
			}
			file.Open(JapKyWrdDBpath, "r");
			// The header starts at the fixed position 256: one flag word, then four data-info
			// words, each 4 bytes with the low byte first.
			file.Seek(256);

			file.Read(buf, 0, 4);
			long flag = getLong(buf, true);

			// data_info
			long[] dataInfo = new long[dataInfoStructLen];
			for (int i = 0; i < dataInfoStructLen; i++) {
				file.Read(buf, 0, 4);
				dataInfo[i] = getLong(buf, true);
			}

			// dataInfo[2] is the base of the index table, and words index+1 and index+2 are
			// adjacent. If they hold 100 and 350, the clip is 250 bytes long.
			long japIdxDatInd = dataInfo[2];
			// read index
			file.Seek(japIdxDatInd + (index + 1) * 4);

      file.Read(buf, 0, 4);
      long offset = getLong(buf, true);
      
      file.Read(buf, 0, 4);
      long length = getLong(buf, true);
      voxlen = (length - offset);
			file.Close();
			file.DeInit();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return voxlen;
	}
	
  // based on Japanese indexing
  public byte[] JapaneseGetVoiceBuffer(long index) {
		// Reads Japanese clip number index. The start word from the index table is added to
		// dataInfo[0] to get the file position, and the next table word minus the start gives the
		// length. Returns null if Init or Open fails; if an exception occurs after allocation, the
		// allocated buffer is still returned.
		long voxlen = 0;
		byte[] voicebuf = null;

		FileAccess file = null;
		byte[] buf = new byte[4];
		int dataInfoStructLen = 4;

		try {

			file = new FileAccess();
			if (!file.Init(JapKyWrdDBpath)) {
				return null;
			}
			if (!file.Open(JapKyWrdDBpath, "r")) {
				return null;
			}
			file.Seek(256);

			file.Read(buf, 0, 4);
			long flag = getLong(buf, true);
			long[] dataInfo = new long[dataInfoStructLen];
			for (int i = 0; i < dataInfoStructLen; i++) {
				file.Read(buf, 0, 4);
				dataInfo[i] = getLong(buf, true);
			}

			long japIdxDatInd = dataInfo[2];
			long JapVoiceDatInd = dataInfo[0];

			long offset = 0;
			long length = 0;
			file.Seek(japIdxDatInd + (index + 1) * 4);

      file.Read(buf, 0, 4);
      offset = getLong(buf, true);
      
      file.Read(buf, 0, 4);
      length = getLong(buf, true);
      voxlen = (length - offset);

			// read vox
			file.Seek(JapVoiceDatInd + offset);
			
			// Sized for the clip plus extraFFNum trailing bytes, which the loop below sets to
			// 0xFF.
			voicebuf = new byte[(int) voxlen + extraFFNum];
			file.Read(voicebuf, 0, (int) voxlen);
			
			for (int i = 0; i < extraFFNum; i++) 
			{
				voicebuf[(int)voxlen+i] = (byte) 0xFF;
			}
			
			file.Close();
			file.DeInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return voicebuf;
	}
	
	/**
	 * Alias for JapaneseGetVoiceBuffer, using the same Japanese layout.
	 */
	public byte[] GetJapaneseIndexVoiceBuffer(long index) {
		return JapaneseGetVoiceBuffer(index);
	}
	
	public byte[] GetEnglishIndexVoiceBuffer(long index, int langtype){
		// Clears the tag bits so only the 28-bit keyword number is searched; for example,
		// 0x10000005 becomes 5.
		index &= 0xFFFFFFF; //0-268435455
		return KeyWordGetIndexVoiceBuffer(index, langtype);
	}
 
  public byte[] GetKeyWordIndexVoiceBuffer(long index, int langType) {
    // Reset before the lookup so that a lookup that never reaches a type check leaves -1, not the
    // previous clip's type.
    voiceType = -1;
    
    return GetEnglishIndexVoiceBuffer(index, langType);
  }

	/**
	 * Fetches keyword clip index for the given language and sets voiceType. It tries the
	 * external-storage voice folder first. Every break out of storages_path, or a failed search
	 * there, falls through to the FileAccess files below.
	 */
	public byte[] KeyWordGetIndexVoiceBuffer(long index, int type) {
		byte[] buf = new byte[4];
		long flag = -1;
		byte[] voicebuf = null;
		long offset = 0;
		long length = 0;
		long voiceoffset = 0;
		long voiceItemoffset = 0;
		
		String idxpath = null;
		String dbpath = null;
		String addrpath = null;
		
		FileAccess idxfile = new FileAccess();

        FileAccess file;
        FileAccess addrfile;
		
    switch (type) {      
      case ENGLISH_LANGUAGE:
        idxpath = EnKyWrdIdxpath;
        dbpath  = EnKyWrdDBpath;
        addrpath = EnKyWrdaddr;
        break;
      // Cantonese and all unlisted codes leave idxpath null, so the method returns null before any
      // file is touched.
      case GUANGDONG_LANGUAGE:
        break;
      case CHINESE_LANGUAGE:
        idxpath = CnKyWrdIdxpath;
        dbpath  = CnKyWrdDBpath;
        addrpath = CnKyWrdaddr;
        break;
      case JAPANESE_LANGUAGE:
        idxpath = JapKyWrdIdxpath;
        dbpath  = JapKyWrdDBpath;
        addrpath = JapKyWrdaddr;
        break;
      case KOREAN_LANGUAGE:
        idxpath = KrKyWrdIdxpath;
        dbpath  = KrKyWrdDBpath;
        addrpath = KrKyWrdaddr;
        break;
      case THAI_LANGUAGE:
        idxpath = ThKyWrdIdxpath;
        dbpath  = ThKyWrdDBpath;
        addrpath = ThKyWrdaddr;
        break;
      case VIETNAM_LANGUAGE:
        idxpath = VNKyWrdIdxpath;
        dbpath  = VNKyWrdDBpath;
        addrpath = VNKyWrdaddr;
        break;
      default:
        break;
    }
    // no keyword voice data for this language
    if (idxpath == null) {
      return null;
    }
		
		// sd card storage
    File storages = Environment.getExternalStorageDirectory();
    String strDbPath = null;
    String stateStorage = Environment.getExternalStorageState();

    storages_path:
    if (stateStorage.equals(Environment.MEDIA_MOUNTED)) {
      // mkdirs creates the folder if it is absent. The scan only checks whether any listed path
      // contains the index name, then uses the folder path plus that exact name.
      File path = new File(storages.getPath(), "Besta/voice/");
      path.mkdirs();
      File dbfile[] = path.listFiles();
      
      if(dbfile != null){
        for(File filedbpath : dbfile){      
          if(filedbpath.getPath().contains(idxpath)){
            strDbPath = path.getPath() + "/" + idxpath;
            break;
          }
        }
      }
      
      if (strDbPath != null) {
        if (idxfile.Init(strDbPath) == true) {
          if (idxfile.Open(strDbPath, "r") == true) {
            // The first 4-byte word of the index file is the entry count, which bounds the search.
            idxfile.Read(buf, 0, 4);
            long flag1 = getLong(buf, true);
            offset = VoiceDataOffsetSearch(flag1, index, idxfile);

            if (offset != -1) {
              // The entry position becomes offset into the address tables, and the tag bits of
              // that entry set voiceType.
              voiceType = GetKeyWordIndexVoiceType(offset, idxfile);
              idxfile.Close();
              idxfile.DeInit();
              addrfile = new FileAccess();
              strDbPath = path.getPath() + "/" + addrpath;
              addrfile.Init(null);
              // addr voice
              if (addrfile.Open(strDbPath, "r") == true) {
                addrfile.Seek(4);// offset
                addrfile.Read(buf, 0, 4); // offset
                voiceoffset = getLong(buf, true);
                // The word at byte 4 is the number of entries per data file. Zero or negative
                // would make the division below impossible, so the external path is abandoned.
                if (voiceoffset <= 0) {
                  addrfile.Close();
                  addrfile.DeInit();
                  break storages_path;
                }
                // Picks the data file by entry position, zero-padded to three digits. With offset
                // 1234 and 500 entries per file, num is 2 and the English name becomes
                // "voice002.dat"; 100 and above get no padding.
                long num = offset / voiceoffset;
                String numberString = Long.toString(num);
                if (num < 10) {
                  dbpath = dbpath.concat("00");
                }
                if ((num >= 10) && (num < 100)) {
                  dbpath = dbpath.concat("0");
                }
                dbpath = dbpath.concat(numberString);
                dbpath = dbpath.concat(".dat");

                // voice item offset and length
                addrfile.Seek(8 + offset * 8);
                addrfile.Read(buf, 0, 4);
                voiceItemoffset = getLong(buf, true);
                addrfile.Read(buf, 0, 4);
                length = getLong(buf, true);
                addrfile.Close();
                addrfile.DeInit();
                
                strDbPath = path.getPath() + "/" + dbpath;
                file = new FileAccess();
                file.Init(null);
                if (file.Open(strDbPath, "r") == false) {
                  break storages_path;
                }

              } else { //single file
                // Single-file layout: the same 8-byte entry table starts at byte 8, and the word
                // at byte 4 is added to each item offset.
                strDbPath = path.getPath() + "/" + dbpath + ".dat";
                file = new FileAccess();
                file.Init(null);
                if (file.Open(strDbPath, "r") == false) {
                  break storages_path;
                }

                file.Seek(4);// offset
                file.Read(buf, 0, 4); // offset
                long voicecount = getLong(buf, true);

                // voice item offset and length
                file.Seek(8 + offset * 8);
                file.Read(buf, 0, 4);
                voiceItemoffset = getLong(buf, true);
                voiceItemoffset = voicecount + voiceItemoffset;
                file.Read(buf, 0, 4);
                length = getLong(buf, true);
              }
              
              // Rejects spans that are negative, too large for an int array with padding, or past
              // the end of the file. For example, a 1000-byte file with item offset 900 allows at
              // most 100 bytes.
              long dbLength = new File(strDbPath).length();
              if (length < 0 || voiceItemoffset < 0
                  || length > Integer.MAX_VALUE - extraFFNum
                  || length > dbLength - voiceItemoffset) {
                file.Close();
                file.DeInit();
                break storages_path;
              }
              voicebuf = new byte[(int) length + extraFFNum];
              file.Seek(voiceItemoffset);
              file.Read(voicebuf, 0, (int) length);
              for (int i = 0; i < extraFFNum; i++) {
                voicebuf[(int) length + i] = (byte) 0xFF;
              }
              file.Close();
              file.DeInit();
              return voicebuf;
            }
               
            // Reached when the search found nothing; the index file is closed before the fallback.
            idxfile.Close();
            idxfile.DeInit();
          }
        }
      }
    }
    
    // Fallback through FileAccess with the bare names; the decodepath prefix is applied to all
    // three names only after Init reports decoded data.
    if (idxfile.Init(idxpath) == false) {
      return null;
    }

    if(idxfile.isDecodeData()){
      idxpath = decodepath + idxpath;
      dbpath = decodepath + dbpath;
      addrpath = decodepath + addrpath;
    }
    
    if (idxfile.Open(idxpath, "r") == false) {
      return null;
    }

    idxfile.Read(buf, 0, 4);

    flag = getLong(buf, true);
    offset = VoiceDataOffsetSearch(flag, index, idxfile);
    // Unlike the external path, voiceType is set here even when offset is -1, which makes it -1.
    voiceType = GetKeyWordIndexVoiceType(offset, idxfile);

    idxfile.Close();
    idxfile.DeInit();
    
    if (offset != -1) {
      //////////////////// 相加   //////////////////
      file = new FileAccess();  
      addrfile = new FileAccess();

      addrfile.Init(null);
      // addr voice
      if (addrfile.Open(addrpath, "r") == true) {
        addrfile.Seek(4);// offset
        addrfile.Read(buf, 0, 4); // offset
        voiceoffset = getLong(buf, true);
        long num = offset / voiceoffset;
        String numberString = Long.toString(num);
        if (num < 10) {
          dbpath = dbpath.concat("00");
        }
        if ((num >= 10) && (num < 100)) {
          dbpath = dbpath.concat("0");
        }
        dbpath = dbpath.concat(numberString);
        dbpath = dbpath.concat(".dat");

        // voice item offset and length
        addrfile.Seek(8 + offset * 8);
        addrfile.Read(buf, 0, 4);
        voiceItemoffset = getLong(buf, true);
        addrfile.Read(buf, 0, 4);
        length = getLong(buf, true);
        addrfile.Close();
        addrfile.DeInit();

        file.Init(null);
        if (file.Open(dbpath, "r") == false) {
          return null;
        }

      } else { //single file
        
        dbpath = dbpath + ".dat";

        if (file.Init(null) == false) {
          return null;
        }
        if (file.Open(dbpath, "r") == false) {
          return null;
        }

        file.Seek(4);// offset
        file.Read(buf, 0, 4); // offset
        long voicecount = getLong(buf, true);

        // voice item offset and length
        file.Seek(8 + offset * 8);
        file.Read(buf, 0, 4);
        voiceItemoffset = getLong(buf, true);
        voiceItemoffset = voicecount + voiceItemoffset;
        file.Read(buf, 0, 4);
        length = getLong(buf, true);
      }
      // Copies the clip and appends extraFFNum 0xFF bytes. When the search failed, voicebuf stays
      // null.
      voicebuf = new byte[(int) length + extraFFNum];
      file.Seek(voiceItemoffset);
      file.Read(voicebuf, 0, (int) length);
      for (int i = 0; i < extraFFNum; i++) {
        voicebuf[(int) length + i] = (byte) 0xFF;
      }
      file.Close();
      file.DeInit();
    }
    return voicebuf;
	}

  /**
   * Returns the type recorded by the latest lookup on this instance, so it must be read after
   * GetKeyWordIndexVoiceBuffer and before another lookup.
   */
  public int GetKeyWordVoiceType (){  	
  	return voiceType;
  }
  
	/**
	 * Reads entry pos at 4 + 4*pos, after the count word, and classifies its bits 28-31. Exactly
	 * 0x1 gives MP3, 0 gives voxware, and anything else or pos -1 gives -1. The result is stored
	 * in voiceType and returned.
	 */
	private int GetKeyWordIndexVoiceType(long pos, FileAccess file) {

		byte[] buffer = new byte[4];
		if (pos != -1) {
			file.Seek(4 + 4 * pos);
			file.Read(buffer, 0, 4);
			long val = getLong(buffer, true);

      if ((val & (~0xFFFFFFF)) == VOICE_MP3_MASK) {
        voiceType = BestaPlayRealVoice.VOICE_MP3;
      } else if ((val & (~0xFFFFFFF)) == 0) {
        voiceType = BestaPlayRealVoice.VOICE_VOXWARE;
      } else {
				voiceType = -1;
			} 
		} else {
			voiceType = -1;
		}
		return voiceType;
	}
	
	public long GetVoiceData(long index, byte[] buffer, int type) {

		return 0;
	}
	
	/**
	 * Returns the 28-bit key of entry pos. As a side effect it sets voiceType from bit 28 alone:
	 * set means MP3, clear means voxware.
	 */
	private long GetIndexInFile(long pos,FileAccess file) {

		byte[] buffer = new byte[4];
		file.Seek(4 + 4 * pos);
		file.Read(buffer, 0, 4);
		long val = getLong(buffer, true);

    if ((val & (VOICE_MP3_MASK)) == VOICE_MP3_MASK) {
      voiceType = BestaPlayRealVoice.VOICE_MP3;
    } else if ((val & (VOICE_MP3_MASK)) == 0) {
      voiceType = BestaPlayRealVoice.VOICE_VOXWARE;
    } else {
      voiceType = -1;
    }		
    val = val & 0xFFFFFFF;
		return val;
	}

	/**
	 * Finds the English keyword entry and returns the length word of its address entry, the second
	 * word at 8 + offset*8 + 4. Returns 0 if either file cannot be opened or the key is absent.
	 */
	public long GetEnglishVoiceDataLength(long index, int type) {

		long length = 0;
		FileAccess idxfile = new FileAccess();
		if (idxfile.Init(EnKyWrdIdxpath) == false) {
			return 0;
		}
		if (idxfile.Open(EnKyWrdIdxpath, "r") == false) {
			return 0;
		}
		byte[] buf = new byte[4];
		idxfile.Read(buf, 0, 4);

		long flag = getLong(buf, true);

		long offset = VoiceDataOffsetSearch(flag, index, idxfile);
		idxfile.Close();
		idxfile.DeInit();
		if (offset != -1) {
			FileAccess file = new FileAccess();
			if (file.Init(EnKyWrdaddr) == false) {
				return 0;
			}
			if (file.Open(EnKyWrdaddr, "r") == false) {
				return 0;
			}
			file.Seek(8 + offset * 8 + 4);
			file.Read(buf, 0, 4);
			length = getLong(buf, true);
			file.Close();
			file.DeInit();
		}
		return length;
	}

	// binary search over the index entries; returns the entry position or -1
	private long VoiceDataOffsetSearch(long flag, long value, FileAccess file) {
    
    // Binary search over positions 0..flag-1, comparing each entry's 28-bit key with value, so
    // entries must be sorted ascending by key. With keys 3,7,9,12,20 (flag 5) and value 12: mid 2
    // reads 9, so left becomes 3; mid 4 reads 20, so right becomes 3; mid 3 reads 12, and 3 is
    // returned.
    long k = 0;
    long left = 0;
	  long right = flag;
	  
	  boolean match = false;
	  long  mid = 0; 
	  
	  while(!match) 
	  {
	    if(left > right)
	      break;
	    
	    mid = ( left + right ) / 2;
	    
	    // right starts at flag, one past the last entry, so mid can reach flag when value exceeds
	    // every key. This stops the loop before reading past the table.
	    if (mid >= flag)
	      break;
	    
	    k = GetIndexInFile(mid,file);
	    
	    if(k > value)   
	    { 
	      match = false;
	      right = mid - 1;
	    }
	    else if(k < value) 
	    {
	      match = false;
	      left = mid + 1;
	    }
	    else
	    {
	      match = true;
	    }  
	  }

	  if(match)
	  {
	    return mid;
	  }
	  else
	  {
	    return -1;
	  }
	}

	// based on language indexing
	public long GetVoiceDataLength(long index, int type, int langType) {
		// Only English yields a length; every other language returns 0.
		long length = 0;
    switch (langType) {
      case ENGLISH_LANGUAGE:
        length = GetEnglishVoiceDataLength(index, PHONETIC_MP3);
        break;
      default :
        break;
    }
		return length;
	}

	/**
	 * Maps English text to a keyword number, then fetches that clip. Returns null for other
	 * languages or when the text is not found (negative index).
	 */
	public byte[] GetEnglishTextRealVoice(String text, int langtype) {

		byte[] voicebuf = null;
		
    switch (langtype) {
      case ENGLISH_LANGUAGE:
        long index = EnglishGetTextIndex(text);
        if (index >= 0) {
          voicebuf = GetEnglishIndexVoiceBuffer(index, langtype);
        }
        break;
      default :
        break;
    }
		
		return voicebuf;
	}

	// vox wise searching
	private long GetVoxWiseSearch(String text, FileAccess idxfile,
			FileAccess txtfile) {

		// Both open files are handed to SearchMethod; the static EnglishKeyWordFilter call runs
		// first, and the search then receives the same text.
		SearchMethod searchMethod = new SearchMethod(idxfile, txtfile);
		SearchMethod.EnglishKeyWordFilter(text, 0);

		return searchMethod.TextWiseSearchInFile(text,idxfile, txtfile);
	}


	// English keyword retrieval
	private long EnglishGetTextIndex(String text) {
		// The same two-stage lookup as keyword buffers. A result from the external voice folder is
		// returned only when it is not -1; otherwise the FileAccess files are searched.
		long index = -1;
		FileAccess idxfile = new FileAccess();
		FileAccess txtfile = new FileAccess();

		String idxpath = EnKyWrdTxtIdxpath;
    String dbpath  = EnKyWrdTxtDBpath;
    String strDbPath = null;

    File storages = Environment.getExternalStorageDirectory();
    String stateStorage = Environment.getExternalStorageState();
    if (stateStorage.equals(Environment.MEDIA_MOUNTED)) {
      File path = new File(storages.getPath(), "Besta/voice/");
      path.mkdirs();
      File dbfile[] = path.listFiles();
      if (dbfile != null) {
        for (File filedbpath : dbfile) {

          if (filedbpath.getPath().contains(idxpath)) {
            strDbPath = path.getPath() + "/" + idxpath;
            break;
          }
        }
      }
      
      if(strDbPath != null){
        
        // DBpath
        if (idxfile.Init(strDbPath) == false) {
        }
        else
        {
          if (idxfile.Open(strDbPath, "r") == false) {
          }else
          {
            // The text database name is joined to the same folder only after the index file has
            // opened.
            strDbPath = path.getPath() + "/" + dbpath;
            if (txtfile.Init(strDbPath) == false) {
              idxfile.Close();
              idxfile.DeInit();
            }
            else
            {
              if (txtfile.Open(strDbPath, "r") == false) {
                idxfile.Close();
                idxfile.DeInit();
              }
              else{
                index = GetVoxWiseSearch(text, idxfile, txtfile);
                
                idxfile.Close();
                idxfile.DeInit();

                txtfile.Close();
                txtfile.DeInit();
                
                if(index != -1)
                {
                  return index;
                }
              }
            }
          }
        }
      }
    }
    
    // local file storage
		if (idxfile.Init(EnKyWrdTxtIdxpath) == false) {
			// Fallback starts with the bare index name, then prefixes both names with decodepath
			// if FileAccess reports decoded data.
			return -1;
		}
		
		if(idxfile.isDecodeData()){
		  idxpath = decodepath + idxpath;
		  dbpath = decodepath + dbpath;
		}
		
		if (idxfile.Open(idxpath, "r") == false) {
			return -1;
		}

		if (txtfile.Init(dbpath) == false) {
			idxfile.Close();
			idxfile.DeInit();
			return -1;
		}
		if (txtfile.Open(dbpath, "r") == false) {
			idxfile.Close();
			idxfile.DeInit();
			return -1;
		}

		index = GetVoxWiseSearch(text,idxfile, txtfile);

		idxfile.Close();
		idxfile.DeInit();

		txtfile.Close();
		txtfile.DeInit();

		// The index is logged and returned even when it is -1; callers test for a negative value.
		Log.i("RealVoice", "keyword index is :" + index);
		return index;
	}

	/*********************************************************
        short getShort(byte[])
	将byte数组转换为相应的基本类型值，与java中的默认的“高到低”互逆
	 */
	public static final short getShort(byte[] buf, boolean asc) {
		// Decodes up to 2 bytes into a short. With asc true the last byte is the most significant,
		// so {0x34, 0x12} gives 0x1234; with asc false, bytes are taken in array order.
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
				r |= (buf[i] & 0x00ff);
			}
		} else {
			for (int i = 0; i < buf.length; i++) {
				r <<= 8;
				r |= (buf[i] & 0x00ff);
			}
		}
		return r;
	}

	/*********************************************************
	 *
    int getInt(byte[])
	 */
	public static final int getInt(byte[] buf, boolean asc) {
		// Same as getShort for up to 4 bytes: {0x01, 0x02, 0x00, 0x00} with asc true gives 0x0201
		// = 513.
		if (buf == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (buf.length > 4) {
			throw new IllegalArgumentException("byte array size > 4 !");
		}
		int r = 0;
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

	/*********************************************************
	 * 
	将byte数组转换为相应的基本类型值，与java中的默认的“高到低”互逆
	 */
	public static final long getLong(byte[] buf, boolean asc) {
		// Used for every header and index word here, with asc true (low byte first). At most 4
		// bytes are accepted and each is masked to 0..255, so the result is never negative: {0xFF,
		// 0xFF, 0xFF, 0xFF} gives 4294967295.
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


}
