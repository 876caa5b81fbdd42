/*
 * Turns a text sentence into the bytes of a stored voice clip. FilterStringForVoice normalizes the
 * text, HashSearch and HashSearchSame turn it into a record offset, SentenceGetVoiceBuffer
 * binary-searches the index file for that offset, and SentenceOffsetGetVoiceBuffer reads the clip
 * from address and data files. Each file is first looked for in a voice folder on mounted external
 * storage, then opened through FileAccess by bare name, with decodepath prefixed when isDecodeData
 * is true. wGetMaxHitnum fills the header fields that wHashSearchKernel reads afterwards, and the
 * index lookups set voiceType, which GetVoiceType returns. Multi-byte numbers are read
 * little-endian through getLong and getShort with bAsc set to true.
 */
package com.dravoro.media.audio.realvoice;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class  SentenceVoice 
{
	/**
	 * Language codes taken by the switches below; only ENGLISH_LANGUAGE and JAPANESE_LANGUAGE have
	 * file names, and the other codes make the lookups return null or -1.
	 */
	public final static int ENGLISH_LANGUAGE = 0;
	public final static int CHINESE_LANGUAGE = 1;
	public final static int GUANGDONG_LANGUAGE = 2;
	public final static int JAPANESE_LANGUAGE = 3;
	public final static int KOREAN_LANGUAGE = 4;
	
	/**
	 * Hash header fields, filled by wGetMaxHitnum in file order: 4-byte totalItem, four 2-byte
	 * values from maxItemLen to subWeight, then four 4-byte values from addrOffset to
	 * highByteInfoOff, followed by reservedByte skipped bytes. That is 28 bytes plus 20.
	 * wHashSearchKernel reads these, so wGetMaxHitnum must run on the same file first.
	 */
	long totalItem;
	short maxItemLen;
	short maxHitNum;
	short mainWeight;
	short subWeight;
	long addrOffset;
	long idOffset;
	long highByteInfoNum;
	long highByteInfoOff;
	int reservedByte = 20;
	/**
	 * Scratch value shared by GetIndexInFile and VoiceDataOffsetSearch; each overwrites it on
	 * every probe.
	 */
	long val;
	/**
	 * -1 means unknown. It is reset by GetSentenceIndexVoiceBuffer and set by GetIndexInFile and
	 * GetSentenceIndexVoiceType.
	 */
	private int voiceType = -1;
	/**
	 * Number of 0xFF bytes appended after every clip that is returned; isVoiceLengthValid keeps
	 * the clip length plus this count inside int range.
	 */
	private int extraFFNum = 10;
	/**
	 * Pair count used by EvIsDictOuYu to bound its search; the last pair index it can probe is
	 * 601/2 = 300.
	 */
	private static final int EVOUYUNUM = 601;
	/**
	 * Per-language file names: data base name (a partition number and ".dat" are appended), index,
	 * address, hash and same-number files.
	 */
	private static final String EnSNTNCDBpath = "Engexamvoc";
	private static final String EnSNTNCIdxpath = "Engexamvox.idx";
	private static final String EnSNTNCAddrpath = "Engvoxaddr.dat";
	private static final String EnSNTNCHashpath = "Enghash.dat";
	private static final String EnSNTNCHashSamepath = "Engsame.dat";
	private static final String JpSNTNCDBpath = "japexamvoc";
	private static final String JpSNTNCIdxpath = "japexamvox.idx";
	private static final String JpSNTNCAddrpath = "japexamaddr.dat";
	private static final String JpSNTNCHashpath = "japhash.dat";
	private static final String JpSNTNCHashSamepath = "japsame.dat";
	/**
	 * Prefix added to every file name when FileAccess.isDecodeData() reports true on the fallback
	 * path.
	 */
	private static final String decodepath = "data/com.dravoro.data.voice/";
	
	/**
	 * Callback for the end of sentence playback; it declares one method with no arguments.
	 */
	public interface OnPlaySentenceCompleteListener {
		public void onPlaySentenceComplete();
	}
	/**
	 * Builds the key string that is hashed. The output buffer can be as long as the input because
	 * each branch writes at most one char per input char. Returns null for unsupported languages
	 * or when nothing is left. Example, English "Hello,  World!": letters are lowercased, ',' and
	 * '!' are dropped, and the second space is skipped, giving "hello world". A null str_in throws
	 * at length().
	 */
	public static String FilterStringForVoice(String str_in, int languageType)
	{
		int i = 0,j = 0;
		int string_lenth = str_in.length();
		String str_out = null;
		char [] out_buffer = new char[string_lenth];
		char [] in_buffer = new char[string_lenth];
		str_in.getChars(0, string_lenth, in_buffer, 0);
		
		switch(languageType){
			case ENGLISH_LANGUAGE: {
				for(i=0;i<string_lenth;){
					if(in_buffer[i]==0x20){
						// Drops leading spaces (j == 0) and collapses runs of spaces into one.
						if(j == 0 || out_buffer[j-1]==0x20){i++;continue;}
						out_buffer[j++]=0x20;
						i++;
					}
					else if (in_buffer[i]>='A'&&in_buffer[i]<='Z') out_buffer[j++]=(char)(in_buffer[i++]+0x20);
					else if (in_buffer[i]>='a'&&in_buffer[i]<='z')  out_buffer[j++]=in_buffer[i++];
					else {
						char cOuYu;
						// Accented characters found in OuYu become their lowercased plain letter.
						// A mapped value that is not a letter writes nothing but still consumes
						// the input char.
						if((cOuYu = EvIsDictOuYu(in_buffer[i])) != (char)0xFFFF){
							if (cOuYu >= 'A' && cOuYu <= 'Z') out_buffer[j++] = (char)(cOuYu + 0x20);
							else if(cOuYu >= 'a' && cOuYu <= 'z') out_buffer[j++] = cOuYu;
							i++;
							continue;
						}
						// Digits are kept as they are.
						if (in_buffer[i]>='0'&&in_buffer[i]<='9'){ out_buffer[j++]=in_buffer[i++];continue;}
						// skip "(=...)" annotations
						if (in_buffer[i]=='('&&i<string_lenth-1&&in_buffer[i+1]=='=')
						{
							while (i<string_lenth&&in_buffer[i]!=')') i++;
							// An unclosed "(=" has already moved i to the end, so the rest of the
							// input is dropped.
							if(i==string_lenth) break;
							else{
								// Steps past the ')'. Example: "go (=went) home" gives "go " then
								// " home"; the duplicate space is skipped, giving "go home".
								i++;
							}
						}
						else if (in_buffer[i]=='/'){ out_buffer[j++]=in_buffer[i++];}
						else i++;
					}
				}
				break;
	      	}

			// Japanese keeps chars accepted by RHIsHz or RHIsJapan, digits and letters,
			// lowercasing A to Z; spaces and other symbols are dropped, so the trailing-space trim
			// below finds nothing for this language.
			case JAPANESE_LANGUAGE:{
			      while (i<string_lenth){								
  			      if(RHIsHz(in_buffer[i])||RHIsJapan(in_buffer[i]))
				      out_buffer[j++]=in_buffer[i++];
                else
				      if (in_buffer[i]>='0'&&in_buffer[i]<='9') out_buffer[j++]=in_buffer[i++];
				      else 
	  				      if (in_buffer[i]>='A'&&in_buffer[i]<='Z')  
	                     out_buffer[j++]=(char)(in_buffer[i++]+0x20);
		   				   else 
			   				   if (in_buffer[i]>='a'&&in_buffer[i]<='z')  out_buffer[j++]=in_buffer[i++];
							   else 
				               i++;
     			}
   				// Converts the kept chars in place with nLangType 1, so small forms are also
   				// shifted; the returned count equals j, so the length is unchanged.
   				j=RHChangeToPingJia(out_buffer,j,1);
			   	break;
	      		}
			// CHINESE_LANGUAGE, GUANGDONG_LANGUAGE, KOREAN_LANGUAGE and unknown codes give null.
			default:
				return null;
		}
		
		// English output can end with one space, e.g. "hi !" gives "hi "; it is trimmed here. The
		// first char is never a space, so the loop stops before j reaches 0.
		if (j>0)
		{
			while(out_buffer[j-1]==0x0020) j--;
			str_out = new String(out_buffer,0,j);
		}
		return str_out;
	}
	/**
	 * Runs the whole lookup, text to hash hit to clip bytes. cdata receives the storage flag from
	 * HashSearch, but this method does not pass it on. Returns null when no sentence matches.
	 */
	public byte[] GetSentenceVoiceBuffer(String str, int LanguageType)
	{
		long sentence_index = -1;
		byte[] cdata = new byte[1];
		
		sentence_index=SentenceSearchIndex(str,LanguageType,cdata);
		Log.i("SentenceVoice", "sentence index is :" + sentence_index);					
		if(sentence_index<0)
		{
			return null;
		}
		return GetSentenceIndexVoiceBuffer(sentence_index,LanguageType);	
	}

	/**
	 * Returns -1 without touching cdata when filtering gives null; otherwise returns HashSearch's
	 * result, and cdata[0] is set to 1 only for a hit in the external hash file.
	 */
	public long SentenceSearchIndex(String str, int LanguageType, byte [] cdata)
	{
		String Filterstring = null;
		long iIndex = -1;
		Filterstring = FilterStringForVoice(str,LanguageType);
		if (Filterstring != null) {
			iIndex = HashSearch(Filterstring, LanguageType, cdata);
		}
		return iIndex;
	}
	
	public int GetVoiceType()
	{
		return voiceType;
	}

	/**
	 * Accepts 0 to Integer.MAX_VALUE - extraFFNum, so (int) len + extraFFNum cannot overflow. For
	 * example, MAX - 10 gives an array of exactly MAX.
	 */
	private boolean isVoiceLengthValid(long len)
	{
		return len >= 0 && len <= Integer.MAX_VALUE - extraFFNum;
	}
		
	/**
	 * Clears voiceType first so a negative index, or a failure further on, leaves it at -1 unless
	 * a lookup sets it.
	 */
	public byte[] GetSentenceIndexVoiceBuffer(long sentence_index,int LanguageType) 
	{
		voiceType = -1;
		
		if(sentence_index >=0)
		{
			return SentenceGetVoiceBuffer(sentence_index, LanguageType);
		}
		return null;
	}
	
	/**
	 * Index file layout: 4-byte entry count, then 4-byte entries, with entry n at 4 + 4n. Only the
	 * top four bits are checked here: 1 gives VOICE_MP3, 0 gives the other voice type constant,
	 * and any other value gives -1. Example: entry 0x10001234 has top nibble 1. ItemNo -1 skips
	 * the read.
	 */
	private int GetSentenceIndexVoiceType(long ItemNo, FileAccess idxFile)
	{
		byte[] fileBuf = new byte[4];
			
		if(ItemNo != -1)
		{
			idxFile.Seek(0x04 + 0x04 * ItemNo);
			idxFile.Read(fileBuf, 0x00, 4);	
			long val = getLong(fileBuf, true);
			
			// the top four bits of an index entry hold the voice type
			if((val & 0xF0000000) == (0x01 << 28))
				voiceType = BestaPlayRealVoice.VOICE_MP3;
			else if((val & 0xF0000000) == (0x00 << 28))
				voiceType = BestaPlayRealVoice.VOICE_VOXWARE;
			else voiceType = -1;
		}
		else 
		{
			voiceType = -1;
		}
		return voiceType;
	}

	/**
	 * Returns entry ItemNo with its top four bits masked off, which is the record offset that
	 * VoiceDataOffsetSearch compares. It also writes val and voiceType as side effects.
	 */
	private long GetIndexInFile(long ItemNo, FileAccess idxFile)
	{
		byte[] fileBuf = new byte[4];
		
		idxFile.Seek(0x04 + 0x04 * ItemNo);
		idxFile.Read(fileBuf, 0x00, 4);	
		val = getLong(fileBuf, true);
		
		if((val & 0x10000000) == 0x01)
			voiceType = BestaPlayRealVoice.VOICE_MP3;
		else if((val & 0x10000000) == (0x00 << 28))
			voiceType = BestaPlayRealVoice.VOICE_VOXWARE;
		else voiceType = -1;
		// Example: 0x10000123 & 0x0FFFFFFF = 0x123 = 291.
		val &= 0x0FFFFFFF;
		return val;
	}
	
	/**
	 * Binary search for the item whose masked entry equals RecordOffset; entries must be
	 * ascending. Returns the item number, or -1 if there is no match. cFound starts at 1 so the
	 * loop runs, and 0 marks a hit. Example with entries [3,7,9] and key 8: item 1 gives 7 < 8, so
	 * Start = 2; item 2 gives 9 > 8, so End = 1; the loop ends and -1 is returned.
	 */
	private long VoiceDataOffsetSearch( long NumOfReord, long RecordOffset, FileAccess idxFile)
	{
		long ItemNo = 0;
		long StartItem,EndItem;
		int cFound = 1;
	    
		StartItem = 0;
		// EndItem starts one past the last entry; the check below stops a probe at NumOfReord, and
		// with NumOfReord 0 the method returns -1 at once.
		EndItem = NumOfReord;
		
		while(cFound != 0 && StartItem <= EndItem)
		{
	 		ItemNo = (StartItem + EndItem)/2;
	     	if(ItemNo >= NumOfReord)
	     		break;
	     	cFound = 0;
	     	val = GetIndexInFile(ItemNo, idxFile);
	     	if ( val > RecordOffset )
	     	{
	     		cFound = 1;
	     		EndItem = ItemNo -1;
	     	}
	     	else if ( val < RecordOffset )
	     	{
	     		cFound = -1;
	     		StartItem = ItemNo +1;
	     	}
	    }
	    if (cFound != 0)
	    	ItemNo = -1;

	    return(ItemNo);
	}

	/**
	 * Reads the clip for item number offset. With cdata 1 the external folder is tried first; if
	 * it fails, the built-in files are tried next. With an address file, its 8-byte entry at 8 +
	 * 8n gives the data offset and length inside a numbered partition file. Without one, a single
	 * data file holds the entries, with offsets relative to a base at byte 4. Returns the clip
	 * plus extraFFNum 0xFF bytes, or null.
	 */
	public byte[] SentenceOffsetGetVoiceBuffer(long offset, int LanguageType,byte cdata) 
	{
		
		FileAccess SentenceDatafile = new FileAccess();
		FileAccess SentenceIdxfile = new FileAccess();
		FileAccess SentenceAddrfile = new FileAccess();
		long sentDataOff = 0;
		long sentReLen = 0;
		byte[] sentSingleVoice = null;
		
		long sentQuantity = 0;
		byte[] longbuf = new byte[4];
		
		String strDbPath = null;
		String fileIndexname = null;
		String fileDataname = null;
		String fileAddrname = null;
		
		switch(LanguageType)
		{
		case ENGLISH_LANGUAGE :
			fileDataname = EnSNTNCDBpath;
			fileIndexname = EnSNTNCIdxpath;
			fileAddrname = EnSNTNCAddrpath;
			break;
		case JAPANESE_LANGUAGE :
			fileDataname = JpSNTNCDBpath;
			fileIndexname = JpSNTNCIdxpath;
			fileAddrname = JpSNTNCAddrpath;
			break;
		}

		
		if(cdata == 1){

			File sdCardDir = Environment.getExternalStorageDirectory();
			String sdCardState = Environment.getExternalStorageState();
			if (sdCardState.equals(Environment.MEDIA_MOUNTED))
			{
				File file = new File(sdCardDir.getPath(), "Besta/voice/");
				file.mkdirs();
				File[] filenames = file.listFiles();
				if(filenames != null)
				{
					for (File filedbpath : filenames)
					{
						// A folder entry counts as present when its path contains the file name;
						// the path is then rebuilt from that name.
						if (filedbpath.getPath().contains(fileIndexname))
						{
							strDbPath = file.getPath() + "/" + fileIndexname;
							break;
						}
					}
				}
				if(strDbPath !=null && SentenceIdxfile.Init(strDbPath) && SentenceIdxfile.Open(strDbPath, "r"))
				{
					// Sets voiceType from this item's index entry; the return value is not needed
					// here.
					GetSentenceIndexVoiceType(offset, SentenceIdxfile);
			
					strDbPath = file.getPath() + "/" + fileAddrname;	
					SentenceAddrfile.Init(null);
					if(SentenceAddrfile.Open(strDbPath, "r"))
					{
						SentenceAddrfile.Seek(0x04);
						SentenceAddrfile.Read(longbuf, 0x00, 4);
						long SentenceMaxDataLen = getLong(longbuf, true);
						// A zero here would make the partition division below throw, and a
						// negative value is also refused, so both return null after closing both
						// files.
						if (SentenceMaxDataLen <= 0)
						{
							SentenceAddrfile.Close();
							SentenceAddrfile.DeInit();
							SentenceIdxfile.Close();
							SentenceIdxfile.DeInit();
							return null;
						}

						// voice data is split into numbered files, e.g. "...001.dat"; fileDataname
						// stays as it is for the built-in data below
						long Partitionnum = offset/SentenceMaxDataLen;
						String numberString = Long.toString(Partitionnum);
						strDbPath = file.getPath() + "/" + fileDataname;
						// Example: SentenceMaxDataLen 500 and offset 1234 give partition 2, named
						// base + "002.dat". Partition 12 gives "012", 123 gives "123", and 1000 or
						// more is used as it is.
						if (Partitionnum<10){
							strDbPath = strDbPath.concat("00");
						}
						if (Partitionnum>=10&&Partitionnum<100){
							strDbPath = strDbPath.concat("0");
						}
						strDbPath = strDbPath.concat(numberString);
						strDbPath = strDbPath.concat(".dat");
									
						// Each address entry is 8 bytes: 4-byte data offset, then 4-byte length;
						// the second Read continues right after the first.
						SentenceAddrfile.Seek(0x08 + 0x08 * offset);
						SentenceAddrfile.Read(longbuf, 0x00, 4);
						sentDataOff = getLong(longbuf, true);
						SentenceAddrfile.Read(longbuf, 0x00, 4);
						sentReLen = getLong(longbuf, true);
						
						SentenceAddrfile.Close();
						SentenceAddrfile.DeInit();
							
						if(isVoiceLengthValid(sentReLen) && SentenceDatafile.Init(strDbPath) && SentenceDatafile.Open(strDbPath, "r"))
						{

							// The clip goes at the front of the buffer and the last extraFFNum
							// bytes are filled with 0xFF.
							sentSingleVoice = new byte[(int)sentReLen + extraFFNum];
							SentenceDatafile.Seek(sentDataOff);
							SentenceDatafile.Read(sentSingleVoice, 0x00, (int) sentReLen);
							for(int i=0;i<extraFFNum;i++)
								sentSingleVoice[(int) sentReLen+i] = (byte) 0xFF;
								
							SentenceDatafile.Close();
							SentenceDatafile.DeInit();
							SentenceIdxfile.Close();
							SentenceIdxfile.DeInit();
							return sentSingleVoice;
						}
					}
					else{
						// No address file in the folder, so the single-file layout is used, named
						// base + ".dat".
						strDbPath = file.getPath() + "/" + fileDataname;	
						strDbPath = strDbPath.concat(".dat");
						if(SentenceDatafile.Init(strDbPath) && SentenceDatafile.Open(strDbPath, "r"))
						{
											
							SentenceDatafile.Seek(0x04);
							SentenceDatafile.Read(longbuf, 0x00, 4);
							sentQuantity = getLong(longbuf, true);
									
							SentenceDatafile.Seek(0x08 + 0x08 * offset);
							SentenceDatafile.Read(longbuf, 0x00, 4);
							// Stored offsets are relative to the value at byte 4. Example: base
							// 4096 and entry 100 give a read at byte 4196.
							sentDataOff = getLong(longbuf, true) + sentQuantity;
							SentenceDatafile.Read(longbuf, 0x00, 4);
							sentReLen = getLong(longbuf, true);
									
							if(!isVoiceLengthValid(sentReLen))
							{
								SentenceDatafile.Close();
								SentenceDatafile.DeInit();
								SentenceIdxfile.Close();
								SentenceIdxfile.DeInit();
								return null;
							}
							sentSingleVoice = new byte[(int) sentReLen + extraFFNum];
							SentenceDatafile.Seek(sentDataOff);
							SentenceDatafile.Read(sentSingleVoice, 0x00, (int) sentReLen);

							for(int i=0;i<extraFFNum;i++)
								sentSingleVoice[(int) sentReLen+i] = (byte) 0xFF;
							SentenceDatafile.Close();
							SentenceDatafile.DeInit();
							SentenceIdxfile.Close();
							SentenceIdxfile.DeInit();
							return sentSingleVoice;
						}
					}
					SentenceIdxfile.Close();
					SentenceIdxfile.DeInit();
				}
			}
		}
		
		// Fallback to the built-in files, reached after any external failure or when cdata is not
		// 1.
		if (SentenceIdxfile.Init(null))
		{
			if(SentenceIdxfile.isDecodeData())
			{
				fileDataname = decodepath + fileDataname;
				fileIndexname = decodepath + fileIndexname;
				fileAddrname = decodepath + fileAddrname;
			}

			if(SentenceIdxfile.Open(fileIndexname, "r"))
			{
				GetSentenceIndexVoiceType(offset, SentenceIdxfile);
				
				SentenceAddrfile.Init(null);
				if(SentenceAddrfile.Open(fileAddrname, "r"))
				{
			
					SentenceAddrfile.Seek(0x04);
					SentenceAddrfile.Read(longbuf, 0x00, 4);
					long SentenceMaxDataLen = getLong(longbuf, true);
					if (SentenceMaxDataLen <= 0)
					{
						SentenceAddrfile.Close();
						SentenceAddrfile.DeInit();
						SentenceIdxfile.Close();
						SentenceIdxfile.DeInit();
						return null;
					}
							
					// Same partition naming as above, applied to the possibly prefixed built-in
					// name.
					long Partitionnum = offset/SentenceMaxDataLen;
					String numberString = Long.toString(Partitionnum);
					if (Partitionnum<10){
						fileDataname = fileDataname.concat("00");
					}
					if (Partitionnum>=10&&Partitionnum<100){
						fileDataname = fileDataname.concat("0");
					}
					fileDataname = fileDataname.concat(numberString);
					fileDataname = fileDataname.concat(".dat");
						
					SentenceAddrfile.Seek(0x08 + 0x08 * offset);
					SentenceAddrfile.Read(longbuf, 0x00, 4);
					sentDataOff = getLong(longbuf, true);
					SentenceAddrfile.Read(longbuf, 0x00, 4);
					sentReLen = getLong(longbuf, true);
							
					SentenceAddrfile.Close();
					SentenceAddrfile.DeInit();
								
					SentenceDatafile.Init(null);
					if(isVoiceLengthValid(sentReLen) && SentenceDatafile.Open(fileDataname, "r"))
					{
						sentSingleVoice = new byte[(int)sentReLen + extraFFNum];
						SentenceDatafile.Seek(sentDataOff);
						SentenceDatafile.Read(sentSingleVoice, 0x00, (int) sentReLen);
			
						for(int i=0;i<extraFFNum;i++)
							sentSingleVoice[(int) sentReLen+i] = (byte) 0xFF;
						
						SentenceDatafile.Close();
						SentenceDatafile.DeInit();
						SentenceIdxfile.Close();
						SentenceIdxfile.DeInit();
						return sentSingleVoice;
					}
				}
				else{
							// Built-in single-file layout, used when the address file cannot be
							// opened.
							fileDataname = fileDataname + ".dat";
							if(SentenceDatafile.Init(fileDataname))
							{
								if(SentenceDatafile.Open(fileDataname, "r"))
								{
									SentenceDatafile.Seek(0x04);
									SentenceDatafile.Read(longbuf, 0x00, 4);
									sentQuantity = getLong(longbuf, true);
									
									SentenceDatafile.Seek(0x08 + 0x08 * offset);
									SentenceDatafile.Read(longbuf, 0x00, 4);
									sentDataOff = getLong(longbuf, true) + sentQuantity;
									SentenceDatafile.Read(longbuf, 0x00, 4);
									sentReLen = getLong(longbuf, true);
											
									if(!isVoiceLengthValid(sentReLen))
									{
										SentenceDatafile.Close();
										SentenceDatafile.DeInit();
										SentenceIdxfile.Close();
										SentenceIdxfile.DeInit();
										return null;
									}
									sentSingleVoice = new byte[(int) sentReLen + extraFFNum];
									SentenceDatafile.Seek(sentDataOff);
									SentenceDatafile.Read(sentSingleVoice, 0x00, (int) sentReLen);

									for(int i=0;i<extraFFNum;i++)
										sentSingleVoice[(int) sentReLen+i] = (byte) 0xFF;
									
									SentenceDatafile.Close();
									SentenceDatafile.DeInit();
									SentenceIdxfile.Close();
									SentenceIdxfile.DeInit();
									return sentSingleVoice;
								}
							}
						}
				SentenceIdxfile.Close();
				SentenceIdxfile.DeInit();
					}
			}	
		// Still null here, because every branch that reads a clip returns directly.
		return sentSingleVoice;
	}

/**
 * offset is a record offset from the hash lookup. It is binary-searched in the index to get an
 * item number, which SentenceOffsetGetVoiceBuffer then reads. The external index is tried first
 * with cdata 1; if it is missing or has no match, the built-in index is searched with cdata 0.
 */
public byte[] SentenceGetVoiceBuffer(long offset, int LanguageType) 
{
	long sentenceOffset;
	long SentNum;
	FileAccess idxFile = new FileAccess();
	String fileIndexname = null;
	String SdcardIDXpath = null;
	byte cdata = 0;
	byte[] byteVoice = null;
	
	switch (LanguageType) {
	case ENGLISH_LANGUAGE :
		fileIndexname = EnSNTNCIdxpath;
		break;
	case JAPANESE_LANGUAGE :
		fileIndexname = JpSNTNCIdxpath;
		break;
	default:
		return null;
	}


	File sdCardDir = Environment.getExternalStorageDirectory();
	String sdCardState = Environment.getExternalStorageState();
	if (sdCardState.equals(Environment.MEDIA_MOUNTED))
	{
		File file = new File(sdCardDir.getPath(), "Besta/voice/");
		file.mkdirs();

		File[] filenames = file.listFiles();
		if(filenames != null)
		{
			for (File filedbpath : filenames)
			{
				if (filedbpath.getPath().contains(fileIndexname))
				{
					SdcardIDXpath = file.getPath() + "/" + fileIndexname;
					break;
				}
			}
		}
		
		if(SdcardIDXpath !=null && idxFile.Init(SdcardIDXpath) && idxFile.Open(SdcardIDXpath, "r"))
		{
			
			byte[] longbuf = new byte[4];	
			// The first 4 bytes read after opening are the entry count; no Seek is done before
			// this read.
			idxFile.Read(longbuf, 0x00, 4);		
			SentNum = getLong(longbuf, true);			
			sentenceOffset = VoiceDataOffsetSearch( SentNum, offset, idxFile);	
			// Called after the search because VoiceDataOffsetSearch overwrites voiceType on every
			// probe through GetIndexInFile.
			voiceType = GetSentenceIndexVoiceType(sentenceOffset, idxFile);				
					
			idxFile.Close();
			idxFile.DeInit();	
					
			if(sentenceOffset != -1)
			{
				cdata = 1;
				byteVoice = SentenceOffsetGetVoiceBuffer(sentenceOffset, LanguageType,cdata);
				return byteVoice;			
			}
		}
	}
	// Built-in index fallback; returns null if FileAccess cannot init or open it.
	if (!idxFile.Init(fileIndexname))
		return null;
	
	if(idxFile.isDecodeData())
	{
		fileIndexname = decodepath + fileIndexname;
	}
	
	if(!idxFile.Open(fileIndexname, "r"))
		return null;
	

	byte[] longbuf = new byte[4];	
	idxFile.Read(longbuf, 0x00, 4);
	SentNum = getLong(longbuf, true);
	sentenceOffset = VoiceDataOffsetSearch( SentNum, offset, idxFile);
	voiceType = GetSentenceIndexVoiceType(sentenceOffset, idxFile);
			
	idxFile.Close();
	idxFile.DeInit();	

			
	if(sentenceOffset != -1)
	{
		cdata = 0;
		byteVoice = SentenceOffsetGetVoiceBuffer(sentenceOffset, LanguageType,cdata);
	}
	
	return byteVoice;
}

/**
 * Maps a hash hit id to a record offset through the same-number file, which holds 4-byte values at
 * hashitem * 4; for example, hashitem 5 reads bytes 20 to 23. Returns -1 for an unsupported
 * language or a failed Init. If the built-in Open fails, it returns hashitem unchanged.
 */
public long HashSearchSame(long hashitem, int languagetype)
{
 FileAccess SameNumfile=new FileAccess();
 long itemhit; 

 byte[] idxbuf = new byte[4];
 itemhit=hashitem;

 String samefilename = null;
 switch(languagetype)
 {
 	case ENGLISH_LANGUAGE :
 	   samefilename = EnSNTNCHashSamepath;
 		break;
 	case JAPANESE_LANGUAGE :
 	   samefilename = JpSNTNCHashSamepath;
 		break;
 	default:
        return -1;
 }
 File sdCardDir = Environment.getExternalStorageDirectory();
 String sdCardState = Environment.getExternalStorageState();
 String SdcardHASHpath = null;
 if (sdCardState.equals(Environment.MEDIA_MOUNTED))
 {
 	File file = new File(sdCardDir.getPath(), "Besta/voice/");
 	file.mkdirs();
 		
 	File[] filenames = file.listFiles();
 	if(filenames != null)
 	{
 		for (File filedbpath : filenames)
 		{
 			if (filedbpath.getPath().contains(samefilename))
 			{
 				SdcardHASHpath = file.getPath() + "/" + samefilename;
 				break;
 			}
 		}
 	}

 	if(SdcardHASHpath !=null && SameNumfile.Init(SdcardHASHpath) && SameNumfile.Open(SdcardHASHpath, "r"))
 	{
 		SameNumfile.Seek(hashitem*4);
 		SameNumfile.Read(idxbuf, 0x00, 4);
 		itemhit=getLong(idxbuf, true);

 		SameNumfile.Close();
 		SameNumfile.DeInit();
 		return itemhit;
 	}
 }

 if (!SameNumfile.Init(samefilename))
 	return -1;


 if(SameNumfile.isDecodeData())
 {
 	samefilename = decodepath + samefilename;
 }


 if(SameNumfile.Open(samefilename, "r"))
 {
 	SameNumfile.Seek(hashitem*4);
 	SameNumfile.Read(idxbuf, 0x00, 4);
 	itemhit=getLong(idxbuf, true);

 	SameNumfile.Close();
 	SameNumfile.DeInit();	
 }
 return itemhit;	
}

/**
 * Reads the hash header, runs the kernel, takes only the first hit and maps it through
 * HashSearchSame. data[0] becomes 1 for a hit in the external file and 0 otherwise. Returns -1
 * when nothing matches or a file cannot be opened.
 */
long HashSearch(String Is, int languagetype, byte[] data) 
{
	FileAccess hashFile=new FileAccess();
	int istrlen;
	boolean fflag=false;
	short sSerNum;
	long iIndex = -1;
	istrlen = Is.length();
	char[] PinStr=new char[istrlen];
	
	String hashFileName = null;
	switch(languagetype)
	{
		case ENGLISH_LANGUAGE :
	   		hashFileName = EnSNTNCHashpath;
	   		break;
		case JAPANESE_LANGUAGE :
	   		hashFileName = JpSNTNCHashpath;
	   		break;
		default:
	    		return -1;
	}
	File sdCardDir = Environment.getExternalStorageDirectory();
	
	String sdCardState = Environment.getExternalStorageState();
	String SdcardHASHpath = null;
	if (sdCardState.equals(Environment.MEDIA_MOUNTED))
	{
		File file = new File(sdCardDir.getPath(), "Besta/voice/");
		file.mkdirs();
		
		File[] filenames = file.listFiles();
		if(filenames != null)
		{
		for (File filedbpath : filenames)
			{
				if (filedbpath.getPath().contains(hashFileName))
				{
					SdcardHASHpath = file.getPath() + "/" + hashFileName;
					break;
				}
			}
		}
		if(SdcardHASHpath !=null && hashFile.Init(SdcardHASHpath) && hashFile.Open(SdcardHASHpath, "r"))
		{
			sSerNum=wGetMaxHitnum(hashFile);
			// A negative maxHitNum from the header gives an empty array, so the kernel can store
			// no hits.
			long[]phitbuf=new long[Math.max(sSerNum, 0)];
			sSerNum=0;
			fflag=false;
		
			Is.getChars(0, istrlen, PinStr, 0);
			
			sSerNum=wHashSearchKernel(hashFile,PinStr,phitbuf);
			
			if(sSerNum>0)
				fflag=true;
			
			if(fflag==true){
				iIndex=phitbuf[0];
				iIndex=HashSearchSame(iIndex,languagetype);
			}

			hashFile.Close();
			hashFile.DeInit();
			if(fflag==true)
			{
				data[0] = 1;
				return iIndex;
			}
		}
	}
	// Reached when the external hash file is missing, fails to open, or gives no hit.
	data[0] = 0;

	if (!hashFile.Init(hashFileName))
	    	return -1;

	if(hashFile.isDecodeData())
	{
		hashFileName = decodepath + hashFileName;
	}

	if(!hashFile.Open(hashFileName, "r"))
	    return -1;
	
	sSerNum=wGetMaxHitnum(hashFile);
	long[]phitbuf=new long[Math.max(sSerNum, 0)];
	sSerNum=0;
	fflag=false;		
									
	Is.getChars(0, istrlen, PinStr, 0);
	
	sSerNum=wHashSearchKernel(hashFile,PinStr,phitbuf);
	if(sSerNum>0) fflag=true;
	else{
		fflag=false;
	}
			
	if(fflag==true)
	{
		iIndex=phitbuf[0];
		iIndex=HashSearchSame(iIndex,languagetype);
	}

	hashFile.Close();
	hashFile.DeInit();	

	return iIndex;
}

/**
 * Reads the 2-byte value at 4 + 2 * Num (for Num 10, byte 24) and compares it with the query
 * length. If the read fails, the buffer stays zero and only an empty query matches.
 */
boolean EvNumIsSame(FileAccess HashHandle, long Num, char[] QueryStr)
{
	short chipnum = 0;
	byte[] ItemBuf = new byte[2]; 
	try 
	{
		HashHandle.Seek(4L + Num * 2L);
		HashHandle.Read(ItemBuf, 0, 2);
	} 
	catch (Exception e) 
	{
		e.printStackTrace();
	}
	chipnum = getShort(ItemBuf, true);

	if(chipnum == QueryStr.length)
		return true;
	else
		return false;
}

/**
 * Reads the header from byte 0 in the order of the fields above. An exception is printed and the
 * remaining fields keep their previous values. Returns maxHitNum, which callers use to size the
 * hit array.
 */
short wGetMaxHitnum(FileAccess InFile)
{
	byte[] longbuf = new byte[4];
	byte[] shortbuf = new byte[2];

	// reads the hash file header
	try
	{
		InFile.Seek(0x00);
		InFile.Read(longbuf, 0x00, 4);
		totalItem = getLong(longbuf, true);

		InFile.Read(shortbuf, 0x00, 2);
		maxItemLen = getShort(shortbuf, true);

		InFile.Read(shortbuf, 0x00, 2);
		maxHitNum = getShort(shortbuf, true);
		
		InFile.Read(shortbuf, 0x00, 2);
		mainWeight = getShort(shortbuf, true);
		
		InFile.Read(shortbuf, 0x00, 2);
		subWeight = getShort(shortbuf, true);
		
		InFile.Read(longbuf, 0x00, 4);
		addrOffset = getLong(longbuf, true);
		
		InFile.Read(longbuf, 0x00, 4);
		idOffset = getLong(longbuf, true);
		
		InFile.Read(longbuf, 0x00, 4);
		highByteInfoNum = getLong(longbuf, true);
		
		InFile.Read(longbuf, 0x00, 4);
		highByteInfoOff = getLong(longbuf, true);
			
		InFile.SkipBytes(reservedByte);
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}

	return maxHitNum;
}

/**
 * Polynomial hash: Hash = MainWeigh * Hash + char, folded to 32 bits whenever it exceeds
 * 0xFFFFFFFF, then reduced modulo mod. Example with weight 31 and "ab": 97, then 97*31+98 = 3105;
 * mod 1000 gives 105. mod must be positive, which wHashSearchKernel checks.
 */
long wHashStringMain(char[] PStr,long mod,short MainWeigh)
{
  long Hash=0;
  long intlimit2=Integer.MAX_VALUE;
  // (0x7FFFFFFF << 1) + 1 = 0xFFFFFFFF.
  long longlimit=(intlimit2<<1)+1;
  int q=0;

  int len = PStr.length;
  for(q=0;q<len;q++)
   {  
	  Hash=MainWeigh*Hash+ PStr[q];
	  if(Hash>longlimit)
		 Hash&=(longlimit);
   }
  return (Hash%mod);

}

/**
 * Same recurrence as wHashStringMain with SubWeigh, keeping only the low 16 bits. The second hash
 * separates items in the same bucket. Example: weight 31 and "ab" give 3105 = 0x0C21.
 */
long wHashStringSub(char[] PStr,short SubWeigh)
{
  long Hash=0;
  long shortlimit=0xffff;
  long intlimit2=Integer.MAX_VALUE;
  long longlimit=(intlimit2<<1)+1;
  int q=0;
  int len = PStr.length;
  for(q=0;q<len;q++)
   {
	  Hash=SubWeigh*Hash+ PStr[q];
	  if(Hash>longlimit)
		 Hash&=(longlimit);
   }
  Hash&=shortlimit;
  return Hash;
}

/**
 * Reads num 4-byte values starting at offset. num outside 0 to Integer.MAX_VALUE gives an empty
 * array, and a read error leaves the remaining slots at 0.
 */
long[] LoadHighByteInfo(FileAccess InFile, long offset, long num )
{
	byte[] buf = new byte[4];
	if(num < 0 || num > Integer.MAX_VALUE)
		return new long[0];
	long[] pStr = new long[(int) num];
	try
	{
		InFile.Seek(offset);
		for(int a = 0;a < num;a++)
		{
			InFile.Read(buf, 0, 4);
			pStr[a] = getLong(buf, true);
		}		
	}catch(Exception e)
	{
		e.printStackTrace();
	}
	
	return pStr;
}

/**
 * Pstr holds ascending boundaries. Finds i with Pstr[i] <= id < Pstr[i+1] and returns i << 16 as
 * the high part of a 16-bit address, or 0 when no pair brackets id. Example: [0, 40000, 90000] and
 * id 50000 give i = 1, returned as 65536.
 */
long wGetHighByteValue(long[] Pstr,long num,long id)
{
	
	for(int i = 0,j =0; i < num - 1 && j + 1 < Pstr.length;i++, j++)
	{
		if(Pstr[j] <= id && Pstr[j+1] > id)
			return (i << 16);
	}
	
	return 0;
}

/**
 * The bucket for MainHashValue runs from the address entry at that value to the entry at the next
 * value; each entry is 16 bits ORed with wGetHighByteValue. Records in the bucket sit at idOffset
 * and are len + 2 bytes each: a len-byte id, then a 2-byte sub hash. Ids whose sub hash equals
 * SubHashValue are stored, up to result.length. Example: totalItem 1000 gives len 2; a bucket from
 * 10 to 13 gives 3 records of 4 bytes starting at idOffset + 40.
 */
short  wHashSearchKernel(FileAccess InFile,char[] buf,long[] result)
{
	int HitNum=0;
	short FoundNum=0;
	byte[] longBuf = new byte[4];

	// Returns before hashing, because wHashStringMain takes the remainder by totalItem.
	if(totalItem <= 0)
		return 0;
	long MainHashValue = wHashStringMain(buf,totalItem,mainWeight);
	long SubHashValue = wHashStringSub(buf,subWeight);
	
	// The high-byte table is read from the file again on every search.
	long[] Pstr = LoadHighByteInfo(InFile,highByteInfoOff,highByteInfoNum);	
    
	long HashOffset1=0,HashOffset2=0;
	int q;
	// bucket start and end come from 16-bit address entries plus a high-byte table
	long HighByteValue = wGetHighByteValue(Pstr,highByteInfoNum,MainHashValue);
	try
	{
		InFile.Seek(addrOffset + MainHashValue * 2);
		InFile.Read(longBuf, 0, 2);
		// Only two bytes were read, so the upper two are cleared before getLong; the buffer is
		// reused.
		longBuf[2] = 0;
		longBuf[3] = 0;
	}catch(Exception e)
	{
		e.printStackTrace();
	}
	HashOffset1 = getLong(longBuf, true);
	HashOffset1 |= HighByteValue;

	HighByteValue = wGetHighByteValue(Pstr,highByteInfoNum,MainHashValue+1);
	try 
	{
		InFile.Seek(addrOffset+(MainHashValue+1)*2);
		InFile.Read(longBuf, 0, 2);
		longBuf[2] = 0;
		longBuf[3] = 0;
	} 
	catch (Exception e) 
	{
		e.printStackTrace();
	}
	HashOffset2 = getLong(longBuf, true);
	HashOffset2 |= HighByteValue;
	
	HitNum=(int) (HashOffset2-HashOffset1);
	short len;
	long mask;
	// More than 65535 items need 3-byte ids, so each record becomes 5 bytes.
	if(totalItem > 65535)
	{
		len = 3;
		mask = 0xffffff;
	}
	else 
	{
		len = 2;
		mask = 0xffff;
	}
	
	// Requires a positive count that survived the int cast, and a byte total HitNum * (len + 2)
	// that fits in an int.
	if(HitNum>0 && HitNum == HashOffset2-HashOffset1 && HitNum <= Integer.MAX_VALUE / (len +2))
	{
		try 
		{
			InFile.Seek(idOffset + HashOffset1 * (len +2));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		byte[] preadbuf = new byte[HitNum * (len +2)];
		try 
		{
			InFile.Read(preadbuf, 0, HitNum * (len +2));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
	int j = 0;
	for(short w=0;w<HitNum;w++)
	   {
			// Four bytes are read even for 2- or 3-byte ids; the mask drops the bytes belonging to
			// the sub hash. Records are at least 4 bytes, so the read stays inside preadbuf.
			for(q=0;q<4;q++)
			{
				longBuf[q] = preadbuf[j + q];
			}
			long id = getLong(longBuf, true);
			id &= mask;

			for(q=0;q<2;q++)
			{
				longBuf[q] = preadbuf[j + len + q];
			}
			longBuf[2] = 0;
			longBuf[3] = 0;
			long subHashNum= getLong(longBuf, true);
			
			j += (len +2 );
			// Hits beyond result.length are dropped; an empty result array stores none.
			if(subHashNum == SubHashValue && FoundNum < result.length)
			{
				result[FoundNum]=id;
				FoundNum ++;
			}
	   }
	
	}

	return FoundNum;
}

// converts katakana to hiragana in place
private static int RHChangeToPingJia(char[] inbuf, int istrlen, int  nLangType)
{
	// Shifts 0x30A1 to 0x30F4 down by 0x60, e.g. 0x30A2 becomes 0x3042. With nLangType 1, a result
	// listed in RHIsSmallLetter is raised by one, e.g. 0x30A1 becomes 0x3041, then 0x3042. Returns
	// istrlen.
	int i ;

	for (i=0;i<istrlen;i++)
	{
		if (inbuf[i]>=0x30A1 && inbuf[i]<=0x30F4)
		{
			inbuf[i]=(char)(inbuf[i]-0x0060);
			if(nLangType==1&&RHIsSmallLetter(inbuf[i]))
				inbuf[i]++;
		}
		else if (inbuf[i]==0x30F5) inbuf[i]=0x304B;
		else if (inbuf[i]==0x30F6) inbuf[i]=0x3051;
		else if (inbuf[i]>=0x30F7 && inbuf[i]<=0x30FA) inbuf[i]=(char)(inbuf[i]-0x0068);
		else if (inbuf[i]==0x30FC && i> 0) inbuf[i]=RHChangeLongVoice(inbuf[i-1]);
	}

	return (i);
}
 
/**
 * True only for the ten codes listed; RHChangeToPingJia adds one to these.
 */
private static boolean RHIsSmallLetter(char nVal)
{
	switch(nVal)
	{
	case 0x3041 :
 	case 0x3043 :
 	case 0x3045 :
 	case 0x3047 :
 	case 0x3049 :
 	case 0x3063 :
 	case 0x3083 :
 	case 0x3085 :
 	case 0x3087 :
 	case 0x308E :
		return true;
  }
  return false;

}

// returns the vowel that a long-vowel mark after the given kana stands for
private static char RHChangeLongVoice(char nVal)
{
	// Each listed code maps to one of five results; any other code is returned unchanged, so a
	// mark after it becomes a copy of the previous char.
	switch(nVal)
	{
  	case 0x3041 :
  	case 0x3042 :
  	case 0x304B :
  	case 0x304C :
  	case 0x3055 :
  	case 0x3056 :
  	case 0x305F :
  	case 0x3060 :
  	case 0x306A :
  	case 0x306F :
  	case 0x3070 :
  	case 0x3071 :
  	case 0x307E :
  	case 0x3083 :
  	case 0x3084 :
  	case 0x3089 :
  	case 0x308E :
  	case 0x308F :
  	case 0x3090 :
    	return 0x3042;
  	case 0x3043 :
  	case 0x3044 :
  	case 0x304D :
  	case 0x304E :
  	case 0x3057 :
  	case 0x3058 :
  	case 0x3061 :
  	case 0x3062 :
  	case 0x306B :
  	case 0x3072 :
  	case 0x3073 :
  	case 0x3074 :
  	case 0x307F :
  	case 0x308A :
        return 0x3044;
  	case 0x3045 :
  	case 0x3046 :
  	case 0x304F :
  	case 0x3050 :
  	case 0x3059 :
  	case 0x305A :
  	case 0x3063 :
  	case 0x3064 :
  	case 0x3065 :
  	case 0x306C :
  	case 0x3075 :
  	case 0x3076 :
  	case 0x3077 :
  	case 0x3080 :
  	case 0x3085 :
  	case 0x3086 :
  	case 0x308B :
  	case 0x3092 :
    	return 0x3046;
  	case 0x3047 :
  	case 0x3048 :
  	case 0x3051 :
  	case 0x3052 :
  	case 0x305B :
  	case 0x305C :
  	case 0x3066 :
  	case 0x3067 :
  	case 0x306D :
  	case 0x3078 :
  	case 0x3079 :
  	case 0x307A :
  	case 0x3081 :
  	case 0x308C :
  	case 0x3091 :
        return 0x3048;
  	case 0x3049 :
  	case 0x304A :
  	case 0x3053 :
  	case 0x3054 :
  	case 0x305D :
  	case 0x305E :
  	case 0x3068 :
  	case 0x3069 :
  	case 0x306E :
  	case 0x307B :
  	case 0x307C :
  	case 0x307D :
  	case 0x3082 :
  	case 0x3087 :
  	case 0x3088 :
  	case 0x308D :
  	case 0x3093 :
    	return 0x304A;
  	default:
    	return nVal;
	}
}

/**
 * True when v falls in any of the four ranges or equals the single value checked.
 */
private static boolean RHIsHz(char v)
{
	if(((v<=0xa2ae&&v>=0x9fa6)||(v<=0xfaff&&v>=0xe000))||(v<=0x9fa5&&v>=0x4e00)||(v<=0xa874&&v>=0xa300)||(v==0xf12e)){
		return true;
	}
	else return false;
}

/**
 * Accepts 0x3041 to 0x30FF except 0x30FB; ASCII never matches.
 */
private static boolean RHIsJapan(char v)
{
	if((v>0x3040&&v<0x3100)&&v!=0x30fb)
	{
		return true;
	}
	else return false;
}

// binary search in OuYu; returns the plain letter or 0xFFFF
private static char EvIsDictOuYu(char key)
{
	// Keys sit at even indexes of OuYu and must be ascending. Pair numbers 0 to 300 are searched,
	// and the pair last probed is checked after the loop. Example: key 0x00c0 is found at pair 1
	// and returns 'A'.
	int th,tl,tm;
	tl=0;th=EVOUYUNUM/2;tm=EVOUYUNUM/4;
	while (th>=tl)
	{
		tm=(th+tl)/2;
		if (OuYu[tm*2]==key) break;
		else if (OuYu[tm*2]>key)
			th=tm-1;
		else 
			tl=tm+1;
	}
	if (OuYu[tm*2]!=key) return (char)0xFFFF;
	else return OuYu[tm*2+1];
}

// sorted pairs of accented character and plain letter
private static char OuYu[] = 
{	
	0x00a2,'c',
	0x00c0,'A',	
	0x00c1,'A',
	0x00c2,'A',
	0x00c3,'A',
	0x00c4,'A',
	0x00c5,'A',
	0x00c6,'A',
	0x00c7,'C',
	0x00c8,'E',
	0x00c9,'E',
	0x00ca,'E',
	0x00cb,'E',
	0x00cc,'I',
	0x00cd,'I',
	0x00ce,'I',
	0x00cf,'I',
	0x00d0,'D',
	0x00d1,'N',
	0x00d2,'O',
	0x00d3,'O',
	0x00d4,'O',
	0x00d5,'O',
	0x00d6,'O',
	0x00d8,'O',
	0x00d9,'U',
	0x00da,'U',
	0x00db,'U',
	0x00dc,'U',
	0x00dd,'Y',
	0x00e0,'a',
	0x00e1,'a',
	0x00e2,'a',
	0x00e3,'a',
	0x00e4,'a',
	0x00e5,'a',
	0x00e6,'a',
	0x00e7,'c',
	0x00e8,'e',
	0x00e9,'e',
	0x00ea,'e',
	0x00eb,'e',
	0x00ec,'i',
	0x00ed,'i',
	0x00ee,'i',
	0x00ef,'i',
	0x00f1,'n',
	0x00f2,'o',
	0x00f3,'o',
	0x00f4,'o',
	0x00f5,'o',
	0x00f6,'o',
	0x00f8,'o',
	0x00f9,'u',
	0x00fa,'u',
	0x00fb,'u',
	0x00fc,'u',
	0x00fd,'y',
	0x00ff,'y',
	0x0100,'A',
	0x0101,'a',
	0x0102,'A',
	0x0103,'a',
	0x0105,'a',
	0x0107,'c',
	0x010c,'C',
	0x010d,'c',
	0x0110,'D',
	0x0111,'d',
	0x0112,'E',
	0x0113,'e',
	0x0114,'E',
	0x0115,'e',
	0x0119,'e',
	0x011b,'e',
	0x011d,'g',
	0x011f,'g',
	0x0128,'i',
	0x012a,'I',
	0x012b,'i',
	0x012c,'I',
	0x012d,'i',
	0x0142,'l',
	0x0143,'N',
	0x0144,'n',
	0x0147,'N',
	0x0148,'n',
	0x014c,'O',
	0x014d,'o',
	0x014e,'O',
	0x014f,'o',
	0x0152,'O',
	0x0153,'O',
	0x0159,'r',
	0x015a,'S',
	0x015b,'s',
	0x015d,'s',
	0x015f,'i',
	0x015f,'s',
	0x0160,'S',
	0x0161,'s',
	0x0163,'t',
	0x0168,'U',
	0x0169,'u',
	0x016a,'U',
	0x016b,'u',
	0x016c,'U',
	0x016d,'u',
	0x016f,'u',
	0x0179,'Z',
	0x017a,'z',
	0x017d,'Z',
	0x017e,'z',
	0x01a0,'O',
	0x01a1,'o',
	0x01af,'U',
	0x01b0,'u',
	0x01ce,'a',
	0x01d0,'i',
	0x01d2,'o',
	0x01d4,'u',
	0x01d5,'V',
	0x01d6,'v',
	0x01d7,'V',
	0x01d8,'v',
	0x01d9,'V',
	0x01da,'v',
	0x01db,'V',
	0x01dc,'v',
	0x01e3,'e',
	0x01e7,'g',
	0x0236,'g',
	0x0237,'g',
	0x023a,'X',
	0x023c,'d',
	0x023e,'j',
	0x0240,'t',
	0x0241,'u',
	0x0251,'a',
	0x0261,'g',
	0x0268,'i',
	0x03a7,'X',
	0x0451,'e',
	0x04b0,'y',
	0x04ee,'y',
	0x04ef,'y',
	0x1e0b,'d',
	0x1e0d,'d',
	0x1e0f,'d',
	0x1e17,'e',
	0x1e24,'H',
	0x1e25,'h',
	0x1e2b,'h',
	0x1e33,'k',
	0x1e37,'l',
	0x1e3f,'m',
	0x1e41,'m',
	0x1e43,'m',
	0x1e47,'n',
	0x1e5b,'r',
	0x1e5f,'r',
	0x1e62,'S',
	0x1e63,'s',
	0x1e6c,'T',
	0x1e6d,'t',
	0x1e6f,'t',
	0x1e82,'w',
	0x1e93,'z',
	0x1ea0,'A',
	0x1ea1,'a',
	0x1ea2,'A',
	0x1ea3,'a',
	0x1ea4,'A',
	0x1ea5,'a',
	0x1ea6,'A',
	0x1ea7,'a',	
	0x1ea8,'A',
	0x1ea9,'a',
	0x1eaa,'A',
	0x1eab,'a',
	0x1eac,'A',
	0x1ead,'a',
	0x1eae,'A',
	0x1eaf,'a',
	0x1eb0,'A',
	0x1eb1,'a',
	0x1eb2,'A',
	0x1eb3,'a',
	0x1eb4,'A',
	0x1eb5,'a',
	0x1eb7,'a',
	0x1eb8,'E',
	0x1eb9,'e',
	0x1eba,'E',
	0x1ebb,'e',
	0x1ebc,'E',
	0x1ebd,'e',
	0x1ebe,'E',
	0x1ebf,'e',
	0x1ec0,'E',
	0x1ec1,'e',
	0x1ec2,'E',
	0x1ec3,'e',
	0x1ec4,'E',
	0x1ec5,'e',
	0x1ec6,'E',
	0x1ec7,'e',
	0x1ec8,'I',
	0x1ec9,'i',
	0x1eca,'I',
	0x1ecb,'i',
	0x1ecc,'O',
	0x1ecd,'o',
	0x1ece,'O',
	0x1ecf,'o',
	0x1ed0,'O',
	0x1ed1,'o',
	0x1ed3,'o',
	0x1ed4,'O',
	0x1ed5,'o',
	0x1ed6,'O',
	0x1ed7,'o',
	0x1ed8,'O',
	0x1ed9,'o',
	0x1eda,'O',
	0x1edb,'o',
	0x1edc,'O',
	0x1edd,'o',
	0x1ede,'O',
	0x1edf,'o',
	0x1ee0,'O',
	0x1ee1,'o',
	0x1ee2,'O',
	0x1ee3,'o',
	0x1ee4,'U',
	0x1ee5,'u',
	0x1ee6,'U',
	0x1ee7,'u',
	0x1ee8,'U',
	0x1ee9,'u',
	0x1eea,'U',
	0x1eeb,'u',
	0x1eec,'U',
	0x1eed,'u',
	0x1eee,'U',
	0x1eef,'u',
	0x1ef0,'U',
	0x1ef1,'u',
	0x1ef2,'Y',
	0x1ef3,'y',
	0x1ef4,'Y',
	0x1ef5,'y',
	0x1ef6,'Y',
	0x1ef7,'y',
	0x1ef8,'Y',
	0x1ef9,'y',
	0x1efc,'m',
	0x1efd,'m',
	0x1efe,'m',
	0x1eff,'n',
	0x20a9,'w',
	0x20ac,'C',
	0x20ae,'S',
	0x2160,'I',
	0x2164,'V',
	0x24c7,'r',
	0x2848,'U',
	0x2849,'a',
	0x284a,'a',
	0x284b,'a',
	0x284c,'a',
	0x284d,'e',
	0x284e,'e',
	0x284f,'g',
	0x2850,'g',
	0x2851,'g',
	0x2852,'i',
	0x2856,'l',
	0x2857,'m',
	0x2858,'n',
	0x2859,'n',
	0x285a,'o',
	0x285b,'o',
	0x285d,'r',
	0x285e,'u',
	0x285f,'u',
	0x2860,'u',
	0x2861,'v',
	0x2862,'y',
	0x289a,'h',
	0x289b,'w',
	0x289c,'y',
	0x28e1,'a',
	0x28e2,'a',
	0x28e5,'k',
	0x28e6,'n',
	0x28e7,'e',
	0x28e8,'o',
	0x28e9,'o',
	0x28ed,'a',
	0x28ee,'a'
};

	/**
	 * Reads up to 2 bytes; with bAsc true, the last byte is the most significant, e.g. {0x34,
	 * 0x12} gives 0x1234. The result is signed, so {0xFF, 0xFF} gives -1. A longer buffer throws.
	 */
	public static final short getShort(byte[] buf, boolean bAsc) 
	{
		if (buf == null) 
		{
			throw new IllegalArgumentException("byte array is null!");
		}
		if (buf.length > 2)
		{
			throw new IllegalArgumentException("byte array size > 2 !");
		}
		short r = 0;
		if (bAsc) 
		{
			for (int i = buf.length - 1; i >= 0; i--) 
			{
				r <<= 8;
				r |= (buf[i] & 0xff);
			}
		}
		else 
		{
			for (int i = 0; i < buf.length; i++) 
			{
				r <<= 8;
				r |= (buf[i] & 0xff);
			}
		}
		return r;
	}
	
	/**
	 * Reads up to 4 bytes into a long; bytes are masked, so the value is never negative. Example
	 * with bAsc true: {0x78, 0x56, 0x34, 0x12} gives 0x12345678, and four 0xFF bytes give
	 * 4294967295. A longer buffer throws.
	 */
	public static final long getLong(byte[] buf, boolean bAsc) 
	{
		if (buf == null) 
		{
			throw new IllegalArgumentException("byte array is null!");
		}
		if (buf.length > 4)
		{
			throw new IllegalArgumentException("byte array size > 8 !");
		}
		long r = 0;
		if (bAsc) 
		{
			for (int i = buf.length - 1; i >= 0; i--) 
			{
				r <<= 8;
				r |= (buf[i] & 0xff);
			}
		}
		else 
		{
			for (int i = 0; i < buf.length; i++) 
			{
				r <<= 8;
				r |= (buf[i] & 0xff);
			}
		}
		return r;
	}

}
