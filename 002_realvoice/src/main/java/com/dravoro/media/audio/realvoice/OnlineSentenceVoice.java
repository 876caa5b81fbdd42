/*
 * Looks up a recorded voice clip for an English or Japanese sentence in a set of binary files
 * under path plus datapath. FilterStringForVoice normalizes the text. HashSearch hashes it against
 * the hash file to get an id and remaps that id through the "same" file.
 * SentenceOffsetGetVoiceBuffer turns a sentence index into a clip: it reads the type flag from the
 * index file, the offset and length from the address file, and the bytes from a numbered partition
 * file. wGetMaxHitnum loads the hash header fields and wHashSearchKernel then reads them, so the
 * header must be read first; voiceType is rewritten by each fetch and copied into the first byte
 * of the returned buffer. Multi-byte numbers in the files are decoded little-endian by getShort
 * and getLong.
 */
package com.dravoro.media.audio.realvoice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class OnlineSentenceVoice {
    /**
     * Only ENGLISH_LANGUAGE and JAPANESE_LANGUAGE have file names and filter rules below; for any
     * other code FilterStringForVoice, HashSearch, HashSearchSame and SentenceGetVoiceBuffer
     * return null or -1.
     */
    public static final int ENGLISH_LANGUAGE 		  = 0;
    public static final int CHINESE_LANGUAGE          = 1;
    public static final int GUANGDONG_LANGUAGE        = 2;
    public static final int JAPANESE_LANGUAGE         = 3;
    public static final int KOREAN_LANGUAGE           = 4;
    
    /**
     * Audio type codes kept in voiceType and written into byte 0 of each returned clip buffer; -1
     * means no type is known.
     */
    private static final int AUDIO_MP3     = 1;
    private static final int AUDIO_VOX     = 2;
    
    private static final int EVOUYUNUM     = 601;
    
    /**
     * A base name only: SentenceOffsetGetVoiceBuffer appends a partition number of at least three
     * digits and ".dat", giving names such as Engexamvoc000.dat and Engexamvoc001.dat.
     */
    private static final String EnSNTNCDBpath = "Engexamvoc";
    /**
     * Index file: a 4-byte entry count, then one 4-byte entry per sentence whose top bits carry
     * the audio type and whose low 28 bits are the key that SentenceGetVoiceBuffer searches for.
     */
    private static final String EnSNTNCIdxpath = "Engexamvox.idx";
    /**
     * Address file: a header whose second 4-byte word is the number of sentences per partition,
     * then one 8-byte offset and length pair per sentence starting at byte 8.
     */
    private static final String EnSNTNCAddrpath = "Engvoxaddr.dat";
    /**
     * Hash file: a 48-byte header read by wGetMaxHitnum, a table of 2-byte bucket starts, a list
     * of boundaries for the high bits of those starts, and the id records scanned by
     * wHashSearchKernel.
     */
    private static final String EnSNTNCHashpath = "Enghash.dat";
    /**
     * "Same" file: one 4-byte sentence index per hash id with no header, read by HashSearchSame.
     */
    private static final String EnSNTNCHashSamepath = "Engsame.dat";
    
    /**
     * The Japanese files follow the same layouts as the English ones above.
     */
    private static final String JpSNTNCDBpath     = "japexamvoc";
    private static final String JpSNTNCIdxpath     = "japexamvox.idx";
    private static final String JpSNTNCAddrpath     = "japexamaddr.dat";
    private static final String JpSNTNCHashpath    = "japhash.dat";
    private static final String JpSNTNCHashSamepath = "japsame.dat";
    
    /**
     * Concatenated as is between the caller's path and every file name; it uses backslash
     * separators and supplies its own leading one.
     */
    private String datapath="\\CA014\\";
    /**
     * A byte so it can be stored straight into the first byte of a clip buffer; -1 means no type
     * has been read yet.
     */
    private byte voiceType = -1;
    /**
     * Count of 0xFF bytes appended after each clip; changing it changes the length of every
     * returned buffer.
     */
    private int extraFFNum  = 10;
    
    /**
     * Normalizes a sentence to the form its hash was built from, returning null when nothing
     * survives or the language code is neither English nor Japanese. For English, ASCII letters
     * are lowercased, letters found in OuYu fold to a lowercase base letter, digits and '/' are
     * kept, runs of spaces collapse to one, "(=...)" groups are dropped and other characters are
     * removed. Example: "Hello, Café (=hi)  2/3" becomes "hello cafe 2/3".
     */
    public String FilterStringForVoice(String str, int langtype)
    {
    	  String dsrc = null;
    	  int srclen;
    	  int len=0,i,j;
    	  char[] pBuf,pXBuf;
    	  char pd;

    	  srclen=str.length();
    	  // Each input character yields at most one output character, so both buffers can be sized
    	  // to the input length.
    	  pBuf=new char[srclen];
    	  pXBuf=new char[srclen];
    	  str.getChars(0, srclen, pBuf, 0);
    	  i=0;j=0;
    	  switch(langtype)
    	
    	    {
    	    case ENGLISH_LANGUAGE:
    		
    	    	while(i<srclen)
    		
    	    	    { 
    			
    	    	    	// 32 is the space character; every non-space character goes down this
    	    	    	// branch.
    	    	    	if(pBuf[i]!=32)
    			
    	    	    	    {
    				
    	    	    	    	if(pBuf[i]>='A'&&pBuf[i]<='Z')
    					
    	    	    	    	    {
    						// Adding 32 maps ASCII 'A' to 'Z' onto 'a' to 'z'.
    						pXBuf[j++]=(char)(pBuf[i++]+32);
    					
    	    	    	    	    }
    				
    	    	    	    	else if(pBuf[i]>='a'&&pBuf[i]<='z')
    					
    	    	    	    	    {
    						pXBuf[j++]=pBuf[i++];
    					
    	    	    	    	    }
    				
    	    	    	    	else if((pd=EvIsDictOuYu(pBuf[i]))!=0xFFFF)
    					
    	    	    	    	    {
    						
    	    	    	    	    	// The table maps only to ASCII letters, so an uppercase
    	    	    	    	    	// result is lowered the same way as plain ASCII; for
    	    	    	    	    	// example 0x00C9 becomes 'E' and then 'e'.
    	    	    	    	    	if(pd>='A'&&pd<='Z')
    						
    	    	    	    	    	    {
    							pXBuf[j++]=(char)(pd+32);
    							
    	    	    	    	    	    }
    						else if(pd>='a'&&pd<='z')
    							
    	    	    	    	    	    {
    							pXBuf[j++]=pd;
    							
    	    	    	    	    	    }
    						
    	    	    	    	    	i++;
  					
    	    	    	    	    }
    				
    	    	    	   			else if(pBuf[i]>='0'&&pBuf[i]<='9')
       					
    	    	    	     		     {
       						pXBuf[j++]=pBuf[i++];
    					
    	    	    	             }
    	    	    	    	
    	    	    	    	else if(pBuf[i]=='('&&i<(srclen-1)&&pBuf[i+1]=='=')
    				
    	    	    	    	    {
    						// skip the "(=...)" part
    						while(i<srclen&&pBuf[i]!=')')i++;
    						// With no closing ')' the scan reaches the end and break leaves the
    						// while loop, so an unclosed "(=" drops the rest of the text; a '('
    						// not followed by '=' falls through to the last branch and is simply
    						// removed.
    						if(i==srclen)break;
    						// Steps past the ')' itself so it is not written.
    						i++;
    					
    	    	    	    	    }
    				else if(pBuf[i]=='/')
     					{
     						pXBuf[j++]='/';
     						i++;
     					}
    	    	    	    	    
    		    	  else {
    						// Any other character, such as punctuation, is removed without leaving
    						// a space, so "don't" becomes "dont".
    						i++;
    					}
    	    	    
    	    	    	    }
    	    	    	else
    			
    	    	    	    {
 				// A space is written only after a non-space. The buffer therefore never starts
 				// with a space, and the trailing trim after the switch always stops.
 				if(j!=0&&pXBuf[j-1]!=32)
				    {
					pXBuf[j++]=32;
					i++;
				    }
 				else
 				    i++;
    	    	    	
    	    	    	    }
    		
    	    	    }
    	    	
    	    	len = j;
    		break;
    		
    	    // Japanese text keeps CJK characters, kana and digits, lowercases ASCII letters and
    	    // drops everything else, spaces included, so this branch never writes a space for the
    	    // trim below.
    	    case JAPANESE_LANGUAGE:
    	    	while(i<srclen)
    		    {
    	    		    if(RHIsHz(pBuf[i])==true||RHIsJapan(pBuf[i])==true||(pBuf[i]>='0'&&pBuf[i]<='9'))
    				
    	    		    {
	    				pXBuf[j++]=pBuf[i++];
    				
    	    		    }
    	    		    else if(pBuf[i]>='A'&&pBuf[i]<='Z')
    			
    	    		    {
    	    			    pXBuf[j++]=(char)(pBuf[i++]+32);
    	    		    }	
    	    		    else	if(pBuf[i]>='a'&&pBuf[i]<='z')
    			
    	    		        pXBuf[j++]=pBuf[i++];
    	    		    
	    		    else i++;
    		    }
    	    	// Katakana are rewritten as hiragana in place over the j written characters, and
    	    	// the 1 also enlarges small kana, so text in either script normalizes alike; for
    	    	// example 0x30AB 0x30FC becomes 0x304B 0x3042.
    	    	RHChangeToPingJia(pXBuf,j,1);
    	    	len=j;
    	    	break;
    		
      	}
    
    	// len is zero when nothing was kept, so dsrc stays null, which SentenceSearchIndex turns
    	// into -1.
    	if(len>0)
        	{
        	    	while(pXBuf[len-1]==32)len--;
        	    	dsrc=new String(pXBuf,0,len);
        	}

    	return dsrc;
    }
    
   /**
    * Returns the clip for a sentence, or null when the normalized text is empty or has no hash
    * hit. lang is the language code as a decimal string, such as "0" for English, and a
    * non-numeric string makes Integer.parseInt throw NumberFormatException. Byte 0 of the result
    * is the audio type, and the clip is followed by extraFFNum bytes of 0xFF.
    */
   public byte[] GetSentenceVoiceBuffer(String str, String lang, String path) throws IOException {
     
        long retsearch=-1;
        byte[] voiceBuffer = null;
        
        retsearch = SentenceSearchIndex(str, lang, path);
      
        if (retsearch >= 0){
            voiceBuffer = GetSentenceIndexVoiceBuffer(retsearch, lang, path);
        }
        
        return voiceBuffer;
    }
   
   
        /**
         * Normalizes str and hashes it to a sentence index, or -1 when nothing is left to hash or
         * nothing matches. FileNotFoundException comes from HashSearch or HashSearchSame when the
         * hash or "same" file is missing.
         */
        public long SentenceSearchIndex(String str, String lang, String path) throws FileNotFoundException 
        {
               
                    String dsrc=null;
                    long retsearch=-1;
                
                    int langtype = Integer.parseInt(lang);
                
                    dsrc = FilterStringForVoice(str, langtype);
                if (dsrc != null){
                    retsearch = HashSearch(dsrc, langtype, path);
                }
            
    
                return retsearch;
            }
        
        
        /**
         * Returns the type recorded by the last fetch: 1 for MP3, 2 for VOX, otherwise -1. The
         * byte widens to int with its sign, so -1 stays -1.
         */
        public int GetVoiceType()
        {
           return voiceType;
        }
        
        public byte[] GetSentenceIndexVoiceBuffer(long index, String lang, String path) throws IOException {
     
            byte[] voicebuf = null;
            
            int langtype = Integer.parseInt(lang);
            
            // Reset first so a negative index leaves -1 instead of the type of an earlier clip.
            voiceType = -1;
            
           
            if (index >= 0){
                    voicebuf =   SentenceOffsetGetVoiceBuffer(index, langtype, path);
            }
            
            return voicebuf;
        }
        
        
        /**
         * Entries start at byte 4 because the first 4 bytes hold the entry count. Only the top
         * four bits pick the type: 0x1 gives MP3, 0x0 gives VOX and any other value gives -1, so
         * 0x1000002A is MP3. An index of -1 also gives -1.
         */
        private int GetSentenceIndexVoiceType(long index, RandomAccessFile paddrdata) {

            byte[] buf = new byte[4];

            if (index != -1) {

                try {
                    paddrdata.seek(4 + (index * 4));
                    paddrdata.read(buf, 0, 4);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                long llOffsetTmp = getLong(buf, true);
                if ((llOffsetTmp & 0xF0000000) == 0x10000000) {
                    voiceType = AUDIO_MP3;

                } else if ((llOffsetTmp & 0xF0000000) == 0) {
                    voiceType = AUDIO_VOX;

                } else {
                    voiceType = -1;
                }

            } else {
                voiceType = -1;
            }
            return voiceType;
        }
        

        
        /**
         * Reads the same 4-byte entry layout as GetSentenceIndexVoiceType but tests only bit 28
         * for the type and returns the low 28 bits as the entry's key, so 0x1000002A yields 42 and
         * sets voiceType to MP3. The result passes through the field val, and each call overwrites
         * voiceType as a side effect.
         */
        private long GetIndexInFile(long index, RandomAccessFile pfile)
        {
            byte[] buf = new byte[4];

                    try {
                            pfile.seek(4 + (index * 4));
                            pfile.read(buf, 0, 4);
                    } catch (IOException e) {
                            e.printStackTrace();
                    }
                    val = getLong(buf, true);
                    if ((val & 0x10000000) == 0x10000000) 
                            voiceType = AUDIO_MP3;
                    else if ((val & 0x10000000) == 0) 
                            voiceType = AUDIO_VOX;
                    else 
                            voiceType = -1;

		     val = val & 0x0FFFFFFF;
		
		 return val;
        }
        
        /**
         * Binary search for searchval among itemnum index-file keys, which must be sorted
         * ascending; returns the matching position or -1. bottom starts one past the last entry,
         * so the guard below stops a probe there. Example: for keys 5, 9, 14 and a search for 20,
         * positions 1 and 2 are probed, top becomes 3, and mid 3 then ends the loop with notFound
         * still -1. With itemnum 0 the first probe stops at once.
         */
        private long VoiceDataOffsetSearch(long itemnum,long searchval,RandomAccessFile pIndexdata){
            
            long position = -1;
            int notFound = 1;
            long top = 0;
            long bottom = itemnum ;
            long mid = 0;
            long temp ;
            while((notFound != 0) && (top <= bottom))
            {
              
                mid = (top+bottom) / 2;
                if(mid>=itemnum)break;
                temp = GetIndexInFile(mid, pIndexdata); 
                // Cleared before comparing, so an equal key leaves it 0, ends the loop and keeps
                // mid as the answer.
                notFound = 0;
                if(temp > searchval)
                {
                  notFound = 1;
                  bottom = mid - 1;
                }
                else if(temp < searchval)
                {
                  notFound = -1;
                  top = mid + 1;
                }
            }
              
            if(notFound == 0)
                 position = mid;
              
              return position;
              
        }

       
        /**
         * Fetches the clip for a sentence index. The index file is opened only for this index's
         * type entry; the address file gives the entries per partition and this index's offset and
         * length; the partition file is read last. A missing index or address file throws
         * FileNotFoundException, and language codes other than English and Japanese leave the
         * paths null.
         */
        public byte[] SentenceOffsetGetVoiceBuffer(long index, int lang, String path) throws IOException {
     
                    RandomAccessFile pIdxdata = null,pdata = null,paddrdata = null;
                    File fIdxdata = null, fdata = null;
                    
                    byte[] VoiceBuffer = null;
                    long seekOffset = 0;
                    long itemlen=0;
                    String fullpath=null;
                    String idxpath=null;
                    String addrpath=null;
                    byte[] buf = new byte[4];
                    int i;

                    long off;	
                    
                    switch(lang)
                {
                case ENGLISH_LANGUAGE:
                    fullpath = path+datapath+EnSNTNCDBpath;
                    idxpath = path+datapath+EnSNTNCIdxpath;
                    addrpath = path+datapath+EnSNTNCAddrpath;
                    
                    break;
                
                case JAPANESE_LANGUAGE:
                    fullpath = path+datapath+JpSNTNCDBpath;
                    idxpath = path+datapath+JpSNTNCIdxpath;
                    addrpath = path+datapath+JpSNTNCAddrpath;
                    
                    break;
                default:
                    break;
            }
		
		    fIdxdata = new File(idxpath);
		
		    if(fIdxdata.exists()==false || fIdxdata.isDirectory()==true)
				throw new FileNotFoundException();
		
		
        //~ 加读取判断音频类型
		    pIdxdata = new RandomAccessFile(fIdxdata,"r");
		    // The return value is not needed: the call stores the type in voiceType, which becomes
		    // byte 0 of the buffer.
		    GetSentenceIndexVoiceType(index, pIdxdata);
		    pIdxdata.close();
		
		    fdata = new File(addrpath);
		
		    if(fdata.exists()==false || fdata.isDirectory()==true){
		    	throw new FileNotFoundException();
		    	}	
		
		    paddrdata = new RandomAccessFile(fdata,"r");
		
		    try {
				// The second 4-byte word of the address file is the number of sentences per
				// partition file.
				paddrdata.seek(4);
				paddrdata.read(buf, 0, 4);
			} catch (IOException e) {
				e.printStackTrace();
			}
		    off = getLong(buf, true);
		    // Example: with 1000 sentences per partition, index 2345 lies in partition 2, so
		    // fullpath ends in "002.dat"; a stored value of 0 would make this division throw
		    // ArithmeticException.
		    long partitionNum = index/off;
		    
		
		    String numberString=Long.toString(partitionNum);
		    		    
		    // Pads the number to three digits, so 7 becomes "007" and 42 becomes "042"; 100 and up
		    // are appended unpadded.
		    if(partitionNum<10)fullpath=fullpath.concat("00");
		        
		    if(partitionNum<100 && partitionNum>=10) fullpath=fullpath.concat("0");
	       
		    
		    fullpath = fullpath.concat(numberString);
            fullpath = fullpath.concat(".dat");
		
            try {
				// Address entries start at byte 8 and take 8 bytes each: a 4-byte offset into the
				// partition file, then a 4-byte clip length.
				paddrdata.seek(8 + index*8);
				paddrdata.read(buf, 0, 4);
				seekOffset = getLong(buf, true);
				paddrdata.read(buf, 0, 4);
				itemlen = getLong(buf, true);
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		    paddrdata.close();
		    
		    // A missing partition file is only logged here; the RandomAccessFile opened next then
		    // throws FileNotFoundException itself.
		    fdata = new File(fullpath);
		    if(fdata.exists()==false || fdata.isDirectory()==true){
		    	try {
					throw new FileNotFoundException();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		    	}	
		
		    pdata = new RandomAccessFile(fdata,"r");
		
      //~ 在buffer头部加入文件类型信息
                    VoiceBuffer = new byte[(int)itemlen+1+extraFFNum];
                    // Buffer layout: byte 0 is the type, bytes 1 to itemlen hold the clip, and
                    // extraFFNum bytes of 0xFF follow; for example itemlen 500 gives 511 bytes,
                    // with 0xFF at 501 to 510.
                    VoiceBuffer[0] = voiceType;
                    
		    try {
				
				pdata.seek(seekOffset);
				// A single read call; RandomAccessFile.read may return fewer bytes than asked, and
				// any bytes it leaves unfilled stay zero.
				pdata.read(VoiceBuffer, 1, (int)itemlen);
			
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		    for ( i = 0; i < extraFFNum; i ++ ) {
		    	VoiceBuffer[(1 + (int)itemlen + i)] = (byte)0xFF;
            } 
		    
		    pdata.close();
		
		    return VoiceBuffer;
		}
   
   /**
    * The first 4 bytes of the index file are the entry count. index is searched for as a key, and
    * the position found is what SentenceOffsetGetVoiceBuffer receives. The count is read from
    * offset 0 because the file was just opened.
    */
   public byte[] SentenceGetVoiceBuffer(long index, int lang, String path) throws IOException {
     
        
        RandomAccessFile pIdxdata = null;
        byte[] VoiceBuffer = null;
        String idxpath=null;
        String langIdxname=null;
        String onlinepathStr=path+datapath;

        long total, offset = 0;		
        
        switch(lang)
        {
           case ENGLISH_LANGUAGE:
               langIdxname = EnSNTNCIdxpath;  
               break;
            
          
            case JAPANESE_LANGUAGE:
                langIdxname = JpSNTNCIdxpath;
                break;
            default:
                // An unsupported code returns null before any file is touched.
                return null;
        }
		
		    idxpath = onlinepathStr+langIdxname;
		
		    File fIdxdata = new File(idxpath);
		
		    if(fIdxdata.exists()==false || fIdxdata.isDirectory()==true)
				throw new FileNotFoundException();
		
		    try {
				pIdxdata = new RandomAccessFile(fIdxdata,"r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		    byte[] buf = new byte[4];
		    pIdxdata.read(buf, 0, 4);
		    total = getLong(buf, true);
		    offset = VoiceDataOffsetSearch(total,index,pIdxdata);
                    // Reads the type entry of the found position so voiceType is set even when
                    // nothing is fetched; an offset of -1 gives -1.
                    voiceType = (byte)GetSentenceIndexVoiceType(offset, pIdxdata);
                    
		    pIdxdata.close();
            
		if (offset != -1){
			VoiceBuffer = SentenceOffsetGetVoiceBuffer(offset, lang,path);
		}
    
      return  VoiceBuffer;    
    }
   
   
   
   /**
    * Maps a hash id to the sentence index that holds its clip, using the 4-byte little-endian
    * value at index*4 in the headerless "same" file, so id 3 reads bytes 12 to 15. An unsupported
    * code returns -1, and if the seek or read throws, the input index is returned unchanged.
    */
   public long HashSearchSame(long index, int lang, String path) throws FileNotFoundException 
   {
        String samefilename=null;
        RandomAccessFile psamedata = null;
        File fsamedata = null;
        long retindex=index;
        byte[] idxbuf = new byte[4];
 
       
        switch(lang)
        {
           case ENGLISH_LANGUAGE:
               samefilename = path+datapath+EnSNTNCHashSamepath;  
               break;
            
            case JAPANESE_LANGUAGE:
                samefilename = path+datapath+JpSNTNCHashSamepath;  
                break;
            default:
                return -1;
        }
        
        
        fsamedata = new File(samefilename);
		    if(fsamedata.exists()==false || fsamedata.isDirectory()==true)
		    	throw new FileNotFoundException();
		    
		    psamedata = new RandomAccessFile(fsamedata,"r");
	        	
	        try {
				psamedata.seek(index*4);
				

				psamedata.read(idxbuf, 0, 4);
				
			        retindex = getLong(idxbuf, true);
			        psamedata.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    
            return retindex;
       
   }
   
   
   
   /**
    * Looks up normalized text in the hash file and returns the first matching id mapped through
    * HashSearchSame, or -1 when no record matches or the language is unsupported.
    */
   long HashSearch(String str, int lang, String path) throws FileNotFoundException {
	   File filehash = null;
       RandomAccessFile phashdata = null;
       int i1;
       int strLen;
       strLen=str.length();
       char[] pStr=new char[strLen];
       long index = -1;
       String langHashname=null;
       String idxpath=null;
       String onlinepathStr=null;
       
        switch(lang)
    {
       case ENGLISH_LANGUAGE:
           langHashname = EnSNTNCHashpath;  
           
           break;
        
        case JAPANESE_LANGUAGE:
            langHashname = JpSNTNCHashpath;
            break;
        default:
            return -1;
    }
    	onlinepathStr = path + datapath;
    	
    	idxpath = onlinepathStr + langHashname;      
    	
	    filehash = new File(idxpath);
	    if(filehash.exists()==false || filehash.isDirectory()==true)
			throw new FileNotFoundException();
	    try {
			phashdata = new RandomAccessFile(filehash,"r");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
       
       int indexFound =0;
       int foundNum=0;
       boolean found = false;
      
      // Must run before wHashSearchKernel: it reads the header from byte 0 into the fields the
      // kernel uses for the hash modulus, the weights and the table offsets.
      short MaxHitNum = wGetMaxHitnum(phashdata);
      
      // The kernel stores one id per matching record, so the header's maximum hit count bounds how
      // many records in one bucket may share a sub-hash.
      long resultbuf[] = new long[MaxHitNum];
      
       	i1=0;
       		str.getChars(0, strLen, pStr, 0);
       		foundNum= wHashSearchKernel(phashdata, pStr, resultbuf);
       		
       		if(foundNum>0){
	    	    	found=true;
	    	    	
	    	}
       		else 
	    	    	found=false;
	    	  
       		if(found){ 
	    	    	// Only the first hit is used; when several records share both hashes, the one
	    	    	// stored first in the bucket wins.
	    	    	index=resultbuf[i1++];
	    	    	index = HashSearchSame(index, lang, path);
	    	    	indexFound=1;
	    	}
      
       		if(indexFound!=0)
       		{
      
       				try {
						phashdata.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
       				return index;
       			}
        try {
			phashdata.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return -1;
   }

   

    /**
     * Reads a 2-byte little-endian value at 4 + idx*2 and reports whether it equals the text's
     * length in chars; for example a stored 11 matches "hello world".
     */
    boolean EvNumIsSame(RandomAccessFile file, long idx, char[] pStr)
    {
	int s=0;
	
	byte[] buf = new byte[2];
		
	try {
		file.seek(4 + idx * 2);
		file.read(buf, 0, 2);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	s = getShort(buf, true);
	
	if(s==pStr.length){
	    return true;
	}
	else return false;
	 
       }
   
    
   // 哈希文件头信息；记录个数大于65535时ID占24bits，否则占16bits
   long totalItem;
   /**
    * These header fields are instance state: each call to wGetMaxHitnum overwrites them and
    * wHashSearchKernel reads them.
    */
   short maxItemLen;
   short maxHitNum;
   short mainWeight;
   short subWeight;
   long addrOffset;
   long idOffset;
   long highByteInfoNum;
   long highByteInfoOff;

   /**
    * Skipped after the header fields, which brings the header to 48 bytes.
    */
   int reservedByte = 20;//保留字节
   /**
    * Scratch value written by GetIndexInFile.
    */
   long val;

   /**
    * Reads the hash header from byte 0: totalItem (4 bytes); maxItemLen, maxHitNum, mainWeight and
    * subWeight (2 bytes each); addrOffset, idOffset, highByteInfoNum and highByteInfoOff (4 bytes
    * each); then 20 reserved bytes. The 2-byte fields decode as signed shorts, so stored values of
    * 0x8000 and above come out negative. It returns maxHitNum, and on a read error the fields keep
    * whatever they held before.
    */
   short wGetMaxHitnum(RandomAccessFile file)
   {
	   byte[] longbuf = new byte[4];
	   byte[] shortbuf = new byte[2];
	
	try {
			file.seek(0);
			file.read(longbuf, 0, 4);
		    totalItem = getLong(longbuf, true);
			file.read(shortbuf, 0, 2);
		    maxItemLen = getShort(shortbuf, true);
			file.read(shortbuf, 0, 2);
		    maxHitNum = getShort(shortbuf, true);
			file.read(shortbuf, 0, 2);
		    mainWeight = getShort(shortbuf, true);
			file.read(shortbuf, 0, 2);
		    subWeight = getShort(shortbuf, true);
			file.read(longbuf, 0, 4);
		    addrOffset = getLong(longbuf, true);
			file.read(longbuf, 0, 4);
		    idOffset = getLong(longbuf, true);
			file.read(longbuf, 0, 4);
		    highByteInfoNum = getLong(longbuf, true);
			file.read(longbuf, 0, 4);
		    highByteInfoOff = getLong(longbuf, true);
		    
			file.skipBytes(reservedByte);
	} catch (Exception e) {
		e.printStackTrace();
	}
			
	return maxHitNum;
	
  } 	
   
   
   
   /**
    * Polynomial hash over the chars, reduced modulo mod (the header's totalItem) to pick a bucket.
    * Whenever Hash exceeds 0xFFFFFFFF only its low 32 bits are kept, so the next product still
    * fits in a long. Example with weight 31 and "ab": 97, then 31*97+98 = 3105, and with mod 1000
    * the bucket is 105. A mod of 0 makes the remainder throw ArithmeticException.
    */
   long wHashStringMain(char[] PStr,long mod, short MainWeigh)
   {

    	long Hash=0;
    	int intLimit= Integer.MAX_VALUE;
    	long limit = (intLimit * 2L + 1);
    	int len=PStr.length;
    
    	for(int i = 0;i<len;i++)
    	{
    		Hash = (MainWeigh * Hash) + (PStr[i]);
    		
    		if(Hash>limit)
    			Hash = Hash & limit;
  		
    	}
    	
	return Hash % mod;
   }
   
    /**
     * Same recurrence as wHashStringMain but with the secondary weight, and the result is the low
     * 16 bits instead of a remainder; it separates strings that share a bucket. With weight 31,
     * "ab" gives 3105 & 0xFFFF = 3105.
     */
    long wHashStringSub(char[] PStr, short SubWeigh)
   {
   	  
	    long Hash=0;
	    long shortlimit = (0xffff);
	    int intLimit= Integer.MAX_VALUE;
    	long limit = (intLimit * 2L + 1);
    	int len=PStr.length;
    	for(int i = 0;i<len;i++)
    	{
    		Hash = (SubWeigh * Hash +  (PStr[i]));
    		if(Hash>limit)
    			Hash = Hash & limit;
     		
    	}
    	
        return Hash & shortlimit;
   }
   
   /**
    * Reads num 4-byte values starting at offset; they are the bucket-number boundaries that
    * wGetHighByteValue searches. The array is sized from the header and reloaded on each kernel
    * call, and if a read throws, the remaining slots stay zero.
    */
   long[] LoadHighByteInfo(RandomAccessFile file,long offset,long num){
	   
	    byte[] buf = new byte[4];
	    long[] pStr=new long[(int)num];
	    
	    try { 
	    	file.seek(offset);
	    	for(int i=0;i<num;i++){
				file.read(buf, 0, 4);
				pStr[i] = getLong(buf, true);
				
		    }
	    	return pStr;
	    }catch(Exception e){
	    	    e.printStackTrace();
	    	   
	         }
	    
	    return pStr;
   }
   
      
   /**
    * Supplies the high bits that the 16-bit bucket table entries lack: i << 16 for the first i
    * with Pstr[i] <= id < Pstr[i+1], or 0 when id falls outside every range or there are fewer
    * than two boundaries. Example: with boundaries 0, 40000 and 90000, bucket 50000 gives 1 << 16
    * = 65536. The boundaries must ascend for the range test to work.
    */
   long wGetHighByteValue(long[] Pstr, long num, long id)
   {
	   int i,j=0;
	
	    for (i = 0; i < num-1; i++)
	    {
	        if ((Pstr[j] <= id) && (Pstr[j+1] > id))
	            return (i << 16);
	        else
	            j++;
	    }
	return 0;
   }
   
   
   /**
    * Finds the ids in the bucket of buf whose records carry its sub-hash, stores them in result
    * from position 0 and returns how many there are. It relies on the header fields loaded by
    * wGetMaxHitnum.
    */
   short wHashSearchKernel(RandomAccessFile file, char[] buf, long[] result)
   {
	   int i;
       int HitNum=0;
       short FoundNum = 0;
	   byte[] longBuf = new byte[4];

	   long MainHashValue;
       long SubHashValue;
       long[] Pstr = null;
       long HighByteValue;
    
       /*Hash String*/
       MainHashValue = wHashStringMain(buf,totalItem,mainWeight);
       SubHashValue = wHashStringSub(buf,subWeight);
		     	
       long HashOffset1 = 0;
       long HashOffset2 = 0;
    	Pstr = LoadHighByteInfo(file, highByteInfoOff, highByteInfoNum);

       /*First is HashOffset Table*/
       HighByteValue = wGetHighByteValue(Pstr,highByteInfoNum,MainHashValue);
       
       try {
    	    // Bucket table entries are 2 bytes each, at addrOffset + bucket*2.
    	    file.seek(addrOffset + MainHashValue * 2);
			file.read(longBuf, 0, 2);
			longBuf[2] = 0;
			longBuf[3] = 0;
	} catch (Exception e1) {
		e1.printStackTrace();
	}				

       // Both getLong calls here decode 4 bytes with bytes 2 and 3 zeroed, so a bucket start is
       // the 16-bit little-endian table entry with the high bits from wGetHighByteValue OR-ed in.
       // The hit count below is the next bucket's start minus this one's, so the table needs
       // one more entry than there are hash values.
       HashOffset1 = getLong(longBuf, true);
       HashOffset1 = HashOffset1 | HighByteValue;

       HighByteValue = wGetHighByteValue(Pstr,highByteInfoNum, (MainHashValue + 1));

       try {
    	   file.seek(addrOffset + (MainHashValue+1) * 2 );
			file.read(longBuf, 0, 2);
			longBuf[2] = 0;
			longBuf[3] = 0;
	} catch (Exception e1) {
		e1.printStackTrace();
	}		
       
       HashOffset2 = getLong(longBuf, true);
       HashOffset2 = HashOffset2 | HighByteValue;

       /*Second to find every word*/
       HitNum =(int) (HashOffset2 - HashOffset1);

       short len=0;
       long mask=0;
       // Records are len+2 bytes: a 2- or 3-byte id followed by a 2-byte sub-hash.
       if(totalItem>0xffff){
    	   len=3;
    	   mask=0xffffff;
       }
       else {
    	   len=2;
    	   mask=0xffff;
       }
       

       if (HitNum > 0  )
       {
    	   try {
	        	// Example: with len 2 the records are 4 bytes, so a bucket starting at 10 is read
	        	// from idOffset + 40.
	        	file.seek(idOffset+HashOffset1*(len+2));
	        }catch(Exception e){
	        	e.printStackTrace();
	        }

	        byte[] preadbuf=new byte[HitNum * (len+2)];
	        try{
	        
	        	file.read(preadbuf, 0, HitNum * (len+2));
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	        int j=0;
	        for(i=0;i<HitNum;i++){
	        	int k;
	        	
	        	// Copies 4 bytes although the id is only len bytes; the mask below keeps just the
	        	// id bytes, and for either width these 4 bytes lie inside the current record.
	        	for(k=0;k<4;k++){
					longBuf[k]=preadbuf[j+k];
				}
			   
			    long id = getLong(longBuf, true);
			    id = id & mask;
			    
			    for(k=0;k<2;k++)
						longBuf[k]=preadbuf[j+len+k];
			    
			    longBuf[2]=0;
			    longBuf[3]=0;
			    
			    long subHashNum = getLong(longBuf, true);
			    j+=(len+2);
			    // Only hashes are compared, not text, so a string that shares both bucket and
			    // sub-hash with a stored sentence also counts as a hit.
			    if ((subHashNum == SubHashValue) )
			    {

			    	result[FoundNum] = id; 
			    	FoundNum++;
			    }
	        }
	        
	        return FoundNum;
       }
       
       return FoundNum;

   }
   
 /**
  * Rewrites katakana as hiragana in place over the first length chars and returns length. Codes
  * 0x30A1 to 0x30F4 move down 0x60 to the same kana in the hiragana block, 0x30F5 and 0x30F6 get
  * fixed replacements, 0x30F7 to 0x30FA move down 0x68, and the long mark 0x30FC becomes the vowel
  * of the char before it.
  */
 int RHChangeToPingJia(char[] str,int length,int longandsmall)
 {

    int i;
    for(i=0;i<length;i++)
    {
    	if(str[i]>=0x30A1&&str[i]<=0x30F4)
    	{
    		str[i]-=0x60;
    		// With longandsmall set to 1, a small kana becomes its full-size form one code point
    		// up, for example 0x3083 becomes 0x3084.
    		if(longandsmall==1&&RHIsSmallLetter(str[i])==true)
    			str[i]++;
    	}
    	else if(str[i]==0x30F5)
    		str[i]=0x304b;
    	else if(str[i]==0x30F6)
    		str[i]=0x3051;
    	else if(str[i]>=0x30F7&&str[i]<=0x30FA)
    		str[i]-=0x68;
    	else if(str[i]==0x30FC)
    	{
    		// The previous char was already converted on an earlier pass, so RHChangeLongVoice
    		// sees hiragana; a long mark in first position is left unchanged.
    		if(i>0) 
    		{
    			str[i]=RHChangeLongVoice(str[i-1]);
    		}
    	}
    }
    return i;
}
 
/**
 * True for the ten small hiragana listed; each one's full-size form is the next code point.
 */
private boolean RHIsSmallLetter(char ch)
 {
 	switch(ch)
 	{
 		case 0x3041:
 		case 0x3043:
 		case 0x3045:
 		case 0x3047:
 		case 0x3049:
 		case 0x3063:
 		case 0x3083:
 		case 0x3085:
 		case 0x3087:
 		case 0x308e:
 			return true;
 	}
 	return false;
 }
 
 /**
  * Maps a hiragana char to the vowel kana it ends in (0x3042, 0x3044, 0x3046, 0x3048 or 0x304A) so
  * that a following long mark can be spelled out; any other char is returned unchanged, which
  * makes the long mark copy it.
  */
 char RHChangeLongVoice(char ch)
 {
 	char output;
 	switch(ch)
 	{
 		case 0x3041:
 		case 0x3042:
 		case 0x304b:
 		case 0x304c:
 		case 0x3055:
 		case 0x3056:
 		case 0x305f:
 		case 0x3060:
 		case 0x306a:
 		case 0x306f:
 		case 0x3070:	
 		case 0x3071:
 		case 0x307e:
 		case 0x3083:
 		case 0x3084:
 		case 0x3089:
 		case 0x308e:
 		case 0x308f:
 		case 0x3090:
 		output=0x3042;
 		break;
 		
 		case 0x3043:
 		case 0x3044:
 		case 0x304d:
 		case 0x304e:
 		case 0x3057:
 		case 0x3058:
 		case 0x3061:
 		case 0x3062:
 		case 0x306b:
 		case 0x3072:
 		case 0x3073:
 		case 0x3074:
 		case 0x307f:
 		case 0x308a:
 		output=0x3044;
 		break;
 		
 		case 0x3045:
 		case 0x3046:
 		case 0x304f:
 		case 0x3050:
 		case 0x3059:
 		case 0x305a:
 		case 0x3063:
 		case 0x3064:
 		case 0x3065:
 		case 0x306c:
 		case 0x3075:
 		case 0x3076:
 		case 0x3077:
 		case 0x3080:
 		case 0x3085:
 		case 0x3086:
 		case 0x308b:
 		case 0x3092:
 		output=0x3046;
 		break;
 		
 		case 0x3047:
 		case 0x3048:
 		case 0x3051:
 		case 0x3052:
 		case 0x305b:
 		case 0x305c:
 		case 0x3066:
 		case 0x3067:
 		case 0x306d:
 		case 0x3078:
 		case 0x3079:
 		case 0x307a:
 		case 0x3081:
 		case 0x308c:
 		case 0x3091:
 		output=0x3048;
 		break;
 		
 		case 0x3049:
 		case 0x304a:
 		case 0x3053:
 		case 0x3054:
 		case 0x305d:
 		case 0x305e:
 		case 0x3068:
 		case 0x3069:
 		case 0x306e:
 		case 0x307b:
 		case 0x307c:
 		case 0x307d:
 		case 0x3082:
 		case 0x3087:
 		case 0x3088:
 		case 0x308d:
 		case 0x3093:

 		output=0x304a;
 		break;
 	
 		
 		default :
 		output=ch;
 	}
 	return output;
 }

/**
 * True for chars in the listed ranges, which include the CJK Unified Ideographs from 0x4E00 to
 * 0x9FA5 and a range starting at 0xE000; FilterStringForVoice keeps these in Japanese text.
 */
private boolean RHIsHz(char ch)
 {
 	if((ch<=0xA2AE&&ch>=0x9FA6)||(ch<=0xFAFF&&ch>=0xE000)||(ch<=0x9FA5&&ch>=0x4E00)||(ch<=0xA874&&ch>=0xA300)||ch==0xF12E)
		return true;
	else return false;
 }

/**
 * True for 0x3041 to 0x30FF, the hiragana and katakana blocks, except 0x30FB, which is therefore
 * dropped from Japanese text.
 */
private boolean RHIsJapan(char ch)
 {
 	if((ch>0x3040&&ch<0x3100)&&ch!=0x30fb)return true;
 	else return false;
 }

 /**
  * Binary search over the (code, letter) pairs of OuYu, with mid counting pairs from 0 to 300, the
  * last pair; returns the letter, or 0xFFFF when ch is absent. Example: 0x00E9 returns 'e'. The
  * check after the loop is needed because the loop also ends when low passes high without a match.
  */
 private char EvIsDictOuYu(char ch)
   {
       char result;
       int low=0,high=300, mid=0;
       while (high >= low) {
           	mid = (low + high)/2;
           	if (OuYu[mid*2] == ch)
               	break;
           	if (OuYu[mid*2] > ch)
               	high = mid - 1;
           	else
               	low = mid +1;
       	}

       if (OuYu[mid*2] != ch)
           result = 0xFFFF;
       else
           result = OuYu[mid*2+1];
   	return result;
       
   }
   /**
    * Pairs of a character code and the ASCII letter it folds to, sorted by code for the binary
    * search in EvIsDictOuYu; adding pairs requires keeping that order and raising the search's
    * upper bound of 300 to the new last pair.
    */
   char OuYu[] = {
                 0x00A2, 'c',       // 1	
                 0x00C0, 'A',       // 2	
                 0x00C1, 'A',       // 3	
                 0x00C2, 'A',       // 4	
                 0x00C3, 'A',       // 5	
                 0x00C4, 'A',       // 6	
                 0x00C5, 'A',       // 7	
                 0x00C6, 'A',       // 8	
                 0x00C7, 'C',       // 9	
                 0x00C8, 'E',       // 10	
                 0x00C9, 'E',       // 11	
                 0x00CA, 'E',       // 12	
                 0x00CB, 'E',       // 13	
                 0x00CC, 'I',       // 14	
                 0x00CD, 'I',       // 15	
                 0x00CE, 'I',       // 16	
                 0x00CF, 'I',       // 17	
                 0x00D0, 'D',       // 18	
                 0x00D1, 'N',       // 19	
                 0x00D2, 'O',       // 20	
                 0x00D3, 'O',       // 21	
                 0x00D4, 'O',       // 22	
                 0x00D5, 'O',       // 23	
                 0x00D6, 'O',       // 24	
                 0x00D8, 'O',       // 25	
                 0x00D9, 'U',       // 26	
                 0x00DA, 'U',       // 27	
                 0x00DB, 'U',       // 28	
                 0x00DC, 'U',       // 29	
                 0x00DD, 'Y',       // 30	
                 0x00E0, 'a',       // 31	
                 0x00E1, 'a',       // 32	
                 0x00E2, 'a',       // 33	
                 0x00E3, 'a',       // 34	
                 0x00E4, 'a',       // 35	
                 0x00E5, 'a',       // 36	
                 0x00E6, 'a',       // 37	
                 0x00E7, 'c',       // 38	
                 0x00E8, 'e',       // 39	
                 0x00E9, 'e',       // 40	
                 0x00EA, 'e',       // 41	
                 0x00EB, 'e',       // 42	
                 0x00EC, 'i',       // 43	
                 0x00ED, 'i',       // 44	
                 0x00EE, 'i',       // 45	
                 0x00EF, 'i',       // 46	
                 0x00F1, 'n',       // 47	
                 0x00F2, 'o',       // 48	
                 0x00F3, 'o',       // 49	
                 0x00F4, 'o',       // 50	
                 0x00F5, 'o',       // 51	
                 0x00F6, 'o',       // 52	
                 0x00F8, 'o',       // 53	
                 0x00F9, 'u',       // 54	
                 0x00FA, 'u',       // 55	
                 0x00FB, 'u',       // 56	
                 0x00FC, 'u',       // 57	
                 0x00FD, 'y',       // 58	
                 0x00FF, 'y',       // 59	
                 0x0100, 'A',       // 60	
                 0x0101, 'a',       // 61	
                 0x0102, 'A',       // 62	
                 0x0103, 'a',       // 63	
                 0x0105, 'a',       // 64	
                 0x0107, 'c',       // 65	
                 0x010C, 'C',       // 66	
                 0x010D, 'c',       // 67	
                 0x0110, 'D',       // 68	
                 0x0111, 'd',       // 69	
                 0x0112, 'E',       // 70	
                 0x0113, 'e',       // 71	
                 0x0114, 'E',       // 72	
                 0x0115, 'e',       // 73	
                 0x0119, 'e',       // 74	
                 0x011B, 'e',       // 75	
                 0x011D, 'g',       // 76	
                 0x011F, 'g',       // 77	
                 0x0128, 'i',       // 78	
                 0x012A, 'I',       // 79	
                 0x012B, 'i',       // 80	
                 0x012C, 'I',       // 81	
                 0x012D, 'i',       // 82	
                 0x0142, 'l',       // 83	
                 0x0143, 'N',       // 84	
                 0x0144, 'n',       // 85	
                 0x0147, 'N',       // 86	
                 0x0148, 'n',       // 87	
                 0x014C, 'O',       // 88	
                 0x014D, 'o',       // 89	
                 0x014E, 'O',       // 90	
                 0x014F, 'o',       // 91	
                 0x0152, 'O',       // 92	
                 0x0153, 'O',       // 93	
                 0x0159, 'r',       // 94	
                 0x015A, 'S',       // 95	
                 0x015B, 's',       // 96	
                 0x015D, 's',       // 97	
                 0x015F, 'i',       // 98	
                 0x015F, 's',       // 99	
                 0x0160, 'S',       // 100	
                 0x0161, 's',       // 101	
                 0x0163, 't',       // 102	
                 0x0168, 'U',       // 103	
                 0x0169, 'u',       // 104	
                 0x016A, 'U',       // 105	
                 0x016B, 'u',       // 106	
                 0x016C, 'U',       // 107	
                 0x016D, 'u',       // 108	
                 0x016F, 'u',       // 109	
                 0x0179, 'Z',       // 110	
                 0x017A, 'z',       // 111	
                 0x017D, 'Z',       // 112	
                 0x017E, 'z',       // 113	
                 0x01A0, 'O',       // 114	
                 0x01A1, 'o',       // 115	
                 0x01AF, 'U',       // 116	
                 0x01B0, 'u',       // 117	
                 0x01CE, 'a',       // 118	
                 0x01D0, 'i',       // 119	
                 0x01D2, 'o',       // 120	
                 0x01D4, 'u',       // 121	
                 0x01D5, 'V',       // 122	
                 0x01D6, 'v',       // 123	
                 0x01D7, 'V',       // 124	
                 0x01D8, 'v',       // 125	
                 0x01D9, 'V',       // 126	
                 0x01DA, 'v',       // 127	
                 0x01DB, 'V',       // 128	
                 0x01DC, 'v',       // 129	
                 0x01E3, 'e',       // 130	
                 0x01E7, 'g',       // 131	
                 0x0236, 'g',       // 132	
                 0x0237, 'g',       // 133	
                 0x023A, 'X',       // 134	
                 0x023C, 'd',       // 135	
                 0x023E, 'j',       // 136	
                 0x0240, 't',       // 137	
                 0x0241, 'u',       // 138	
                 0x0251, 'a',       // 139	
                 0x0261, 'g',       // 140	
                 0x0268, 'i',       // 141	
                 0x03A7, 'X',       // 142	
                 0x0451, 'e',       // 143	
                 0x04B0, 'y',       // 144	
                 0x04EE, 'y',       // 145	
                 0x04EF, 'y',       // 146	
                 0x1E0B, 'd',       // 147	
                 0x1E0D, 'd',       // 148	
                 0x1E0F, 'd',       // 149	
                 0x1E17, 'e',       // 150	
                 0x1E24, 'H',       // 151	
                 0x1E25, 'h',       // 152	
                 0x1E2B, 'h',       // 153	
                 0x1E33, 'k',       // 154	
                 0x1E37, 'l',       // 155	
                 0x1E3F, 'm',       // 156	
                 0x1E41, 'm',       // 157	
                 0x1E43, 'm',       // 158	
                 0x1E47, 'n',       // 159	
                 0x1E5B, 'r',       // 160	
                 0x1E5F, 'r',       // 161	
                 0x1E62, 'S',       // 162	
                 0x1E63, 's',       // 163	
                 0x1E6C, 'T',       // 164	
                 0x1E6D, 't',       // 165	
                 0x1E6F, 't',       // 166	
                 0x1E82, 'w',       // 167	
                 0x1E93, 'z',       // 168	
                 0x1EA0, 'A',       // 169	
                 0x1EA1, 'a',       // 170	
                 0x1EA2, 'A',       // 171	
                 0x1EA3, 'a',       // 172	
                 0x1EA4, 'A',       // 173	
                 0x1EA5, 'a',       // 174	
                 0x1EA6, 'A',       // 175	
                 0x1EA7, 'a',       // 176	
                 0x1EA8, 'A',       // 177	
                 0x1EA9, 'a',       // 178	
                 0x1EAA, 'A',       // 179	
                 0x1EAB, 'a',       // 180	
                 0x1EAC, 'A',       // 181	
                 0x1EAD, 'a',       // 182	
                 0x1EAE, 'A',       // 183	
                 0x1EAF, 'a',       // 184	
                 0x1EB0, 'A',       // 185	
                 0x1EB1, 'a',       // 186	
                 0x1EB2, 'A',       // 187	
                 0x1EB3, 'a',       // 188	
                 0x1EB4, 'A',       // 189	
                 0x1EB5, 'a',       // 190	
                 0x1EB7, 'a',       // 191	
                 0x1EB8, 'E',       // 192	
                 0x1EB9, 'e',       // 193	
                 0x1EBA, 'E',       // 194	
                 0x1EBB, 'e',       // 195	
                 0x1EBC, 'E',       // 196	
                 0x1EBD, 'e',       // 197	
                 0x1EBE, 'E',       // 198	
                 0x1EBF, 'e',       // 199	
                 0x1EC0, 'E',       // 200	
                 0x1EC1, 'e',       // 201	
                 0x1EC2, 'E',       // 202	
                 0x1EC3, 'e',       // 203	
                 0x1EC4, 'E',       // 204	
                 0x1EC5, 'e',       // 205	
                 0x1EC6, 'E',       // 206	
                 0x1EC7, 'e',       // 207	
                 0x1EC8, 'I',       // 208	
                 0x1EC9, 'i',       // 209	
                 0x1ECA, 'I',       // 210	
                 0x1ECB, 'i',       // 211	
                 0x1ECC, 'O',       // 212	
                 0x1ECD, 'o',       // 213	
                 0x1ECE, 'O',       // 214	
                 0x1ECF, 'o',       // 215	
                 0x1ED0, 'O',       // 216	
                 0x1ED1, 'o',       // 217	
                 0x1ED3, 'o',       // 218	
                 0x1ED4, 'O',       // 219	
                 0x1ED5, 'o',       // 220	
                 0x1ED6, 'O',       // 221	
                 0x1ED7, 'o',       // 222	
                 0x1ED8, 'O',       // 223	
                 0x1ED9, 'o',       // 224	
                 0x1EDA, 'O',       // 225	
                 0x1EDB, 'o',       // 226	
                 0x1EDC, 'O',       // 227	
                 0x1EDD, 'o',       // 228	
                 0x1EDE, 'O',       // 229	
                 0x1EDF, 'o',       // 230	
                 0x1EE0, 'O',       // 231	
                 0x1EE1, 'o',       // 232	
                 0x1EE2, 'O',       // 233	
                 0x1EE3, 'o',       // 234	
                 0x1EE4, 'U',       // 235	
                 0x1EE5, 'u',       // 236	
                 0x1EE6, 'U',       // 237	
                 0x1EE7, 'u',       // 238	
                 0x1EE8, 'U',       // 239	
                 0x1EE9, 'u',       // 240	
                 0x1EEA, 'U',       // 241	
                 0x1EEB, 'u',       // 242	
                 0x1EEC, 'U',       // 243	
                 0x1EED, 'u',       // 244	
                 0x1EEE, 'U',       // 245	
                 0x1EEF, 'u',       // 246	
                 0x1EF0, 'U',       // 247	
                 0x1EF1, 'u',       // 248	
                 0x1EF2, 'Y',       // 249	
                 0x1EF3, 'y',       // 250	
                 0x1EF4, 'Y',       // 251	
                 0x1EF5, 'y',       // 252	
                 0x1EF6, 'Y',       // 253	
                 0x1EF7, 'y',       // 254	
                 0x1EF8, 'Y',       // 255	
                 0x1EF9, 'y',       // 256	
                 0x1EFC, 'm',       // 257	
                 0x1EFD, 'm',       // 258	
                 0x1EFE, 'm',       // 259	
                 0x1EFF, 'n',       // 260	
                 0x20A9, 'w',       // 261	
                 0x20AC, 'C',       // 262	
                 0x20AE, 'S',       // 263	
                 0x2160, 'I',       // 264	
                 0x2164, 'V',       // 265	
                 0x24C7, 'r',       // 266	
                 0x2848, 'U',       // 267	
                 0x2849, 'a',       // 268	
                 0x284A, 'a',       // 269	
                 0x284B, 'a',       // 270	
                 0x284C, 'a',       // 271	
                 0x284D, 'e',       // 272	
                 0x284E, 'e',       // 273	
                 0x284F, 'g',       // 274	
                 0x2850, 'g',       // 275	
                 0x2851, 'g',       // 276	
                 0x2852, 'i',       // 277	
                 0x2856, 'l',       // 278	
                 0x2857, 'm',       // 279	
                 0x2858, 'n',       // 280	
                 0x2859, 'n',       // 281	
                 0x285A, 'o',       // 282	
                 0x285B, 'o',       // 283	
                 0x285D, 'r',       // 284	
                 0x285E, 'u',       // 285	
                 0x285F, 'u',       // 286	
                 0x2860, 'u',       // 287	
                 0x2861, 'v',       // 288	
                 0x2862, 'y',       // 289	
                 0x289A, 'h',       // 290	
                 0x289B, 'w',       // 291	
                 0x289C, 'y',       // 292	
                 0x28E1, 'a',       // 293	
                 0x28E2, 'a',       // 294	
                 0x28E5, 'k',       // 295	
                 0x28E6, 'n',       // 296	
                 0x28E7, 'e',       // 297	
                 0x28E8, 'o',       // 298
                 0x28e9, 'o',       // 299	
                 0x28ED, 'a',       // 300
                 0x28EE, 'a',       // 301	
           

};
	
	/**
	 * Decodes up to two bytes into a signed short. With asc true it reads little-endian, so {0x34,
	 * 0x12} gives 0x1234 and {0x00, 0x80} gives -32768; with asc false it reads big-endian. Longer
	 * arrays are rejected.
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
	
	/**
	 * Decodes up to four bytes into a non-negative long, little-endian when asc is true: {0x2A,
	 * 0x00, 0x00, 0x10} gives 0x1000002A. For 2-byte fields, callers pass a 4-byte buffer with the
	 * upper two bytes set to 0.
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

  }
