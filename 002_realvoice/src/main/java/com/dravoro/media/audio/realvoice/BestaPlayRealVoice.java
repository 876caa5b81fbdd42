/*
 * Turns a tagged request string into speech. GetVoiceInfo reads the two-letter language prefix and
 * the two-character type tag. RealVoicePlay, or GetRealVoiceBuffer for raw bytes, then tries a
 * local keyword or sentence recording, a cached or downloaded copy, and finally TTS, in the order
 * the tag allows. Real-voice buffers play through a Player that gets this object as its CallBack,
 * so startCallback can step through comma-separated index lists; TTSPronounce reports back through
 * TTSplayFinish. The static isSpeaking flag refuses new requests until a completion path clears
 * it, and canCallback marks which fallback step is the last. Downloads run on MyGetDataThread,
 * which reads the same instance fields, caches the payload and plays it itself, so online results
 * never return to the caller directly.
 */
package com.dravoro.media.audio.realvoice;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dravoro.media.audio.play.CallBack;
import com.dravoro.media.audio.play.Player;
import com.dravoro.misc.BestaTad;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**************************************************************************************************************************************
  Plays real voice data for keywords and sentences, falling back to online data or TTS.

  Input format: a two-letter language prefix (EN, CN, GD, KR, JP, TH, VN), a two-character
  type tag and the content, e.g.  ENK:1,33,22   or   ENW:hello
  Input without a known language prefix or type tag is read as TTS text.

     K:  keyword indexes, separated by ,
     S:  sentence indexes, separated by ,
     W:  keyword text
     C:  sentence text
     R:  keyword or sentence text
     A:  keyword text, or TTS
     B:  sentence text, or TTS
      :  keyword or sentence text, or TTS
     D:  TTS text
     P:  pinyin TTS text
     O:  keyword or sentence text, also online
     E:  keyword text online, or TTS
     T:  sentence text online, or TTS
******************************************************************************************************************************************/	
public class BestaPlayRealVoice implements CallBack
{
	// ID of languages
	public static final int ENGLISH_LANGUAGE = 0;  // No.1
	public static final int CHINESE_LANGUAGE = 1;  // No.2
	public static final int GUANGDONG_LANGUAGE = 2;  // No.3
	public static final int JAPANESE_LANGUAGE = 3;  // No.4
	public static final int KOREAN_LANGUAGE = 4;  // No.5
	public static final int GERMAN_LANGUAGE = 5;  // No.6
	public static final int FRENCH_LANGUAGE = 6;  // No.7
	public static final int SPANISH_LANGUAGE = 7;  // No.8
	public static final int ITALIAN_LANGUAGE = 8;  // No.9
	public static final int PORTUGAL_LANGUAGE = 9;  // No.10
	public static final int RUSSIAN_LANGUAGE = 10;  // No.11
	public static final int THAI_LANGUAGE = 11;  // No.12
	public static final int VIETNAM_LANGUAGE = 12;  // No.13
	public static final int INDONESIA_LANGUAGE = 13;  // No.14
	
	// medium string of languages
	public static final String LANGUAGE_EN = "EN";
	/**
	 * GetVoiceInfo recognises only EN, CN, GD, KR, JP, TH and VN. Input starting with GE, FR, ES,
	 * IT, PT, RU or ID matches no prefix and is spoken as English TTS of the whole string.
	 */
	public static final String LANGUAGE_CN = "CN";
	public static final String LANGUAGE_GD = "GD";
	public static final String LANGUAGE_JP = "JP";
	public static final String LANGUAGE_KR = "KR";
	public static final String LANGUAGE_GE = "GE";
	public static final String LANGUAGE_FR = "FR";
	public static final String LANGUAGE_ES = "ES";
	public static final String LANGUAGE_IT = "IT";
	public static final String LANGUAGE_PT = "PT";
	public static final String LANGUAGE_RU = "RU";
	public static final String LANGUAGE_TH = "TH";
	public static final String LANGUAGE_VN = "VN";
	public static final String LANGUAGE_ID = "ID";
	
	// medium string of data  
	public static final String INDEX_KEYWORD   = "K:";
	/**
	 * Each tag is matched with regionMatches at offset 2, right after the language prefix, and
	 * both characters must match exactly, including the space in TEXT_ALL_TTS.
	 */
	public static final String INDEX_SENTENCE   = "S:";
	public static final String TEXT_KEYWORD   = "W:";
	public static final String TEXT_SENTENCE   = "C:";
	public static final String TEXT_WORD_SENTENCE = "R:";
	public static final String TEXT_KEYWORD_TTS    = "A:";
	public static final String TEXT_SENTENCE_TTS   = "B:";
	public static final String TEXT_ALL_TTS        =  " :";
	public static final String TEXT_TTS        = "D:";
	public static final String TEXT_PINYIN_TTS      = "P:";
	public static final String TEXT_ONLINE_TTS         = "O:";
	public static final String TEXT_ONLINE_KEYWORD_TTS = "E:";
	public static final String TEXT_ONLINE_SENTENCE_TTS = "T:";
	
	// data type
	public static final int VOICE_MP3 = 1;
	/**
	 * These are the type codes used by the voice engines and by the byte that follows the header
	 * in an online reply. A cached copy is played only when its type is VOICE_MP3 or
	 * VOICE_VOXWARE, while a fresh download of type VOICE_PCM is also played; GetRealVoiceBuffer
	 * reports TTS output as VOICE_PCM.
	 */
	public static final int VOICE_VOXWARE = 2;	
	public static final int VOICE_PCM = 3;

	//  category ID
	
	private static final int ID_INDEX_KEYWORD = 0;
	/**
	 * Values GetVoiceInfo stores in mCategoryID, one per tag above; -1 means not parsed yet.
	 */
	private static final int ID_INDEX_SENTENCE = 1;
	private static final int ID_TEXT_KEYWORD = 2;
	private static final int ID_TEXT_SENTENCE = 3;
	private static final int ID_TEXT_WORD_SENTENCE = 4;
	private static final int ID_TEXT_KEYWORD_TTS = 5;
	private static final int ID_TEXT_SENTENCE_TTS = 6;
	private static final int ID_TEXT_ALL_TTS = 7;
	private static final int ID_TEXT_TTS = 8;
	private static final int ID_PINYIN_TTS = 9;
	private static final int ID_TEXT_ONLINE_TTS = 10;
	private static final int ID_TEXT_ONLINE_KEYWORD_TTS = 11;
	private static final int ID_TEXT_ONLINE_SENTENCE_TTS = 12;

	/**
	 * Connect and read timeouts in milliseconds, 5 s each, for both the directory request and the
	 * voice data request.
	 */
	private static final int REQUEST_TIMEOUT = 5*1000;
	private static final int SO_TIMEOUT = 5*1000;
	/**
	 * Sent to the server as functionName; it also picks the cache key in GetVoiceDataBufferFromDB
	 * and MyGetDataThread: the number for the index function, the text for the text function.
	 */
	private static final String ONLINE_INDEX_FUNCTION = "GetDataViaIndex";
	private static final String ONLINE_TEXT_FUNCTION = "GetDataViaText";
	
	/**
	 * voicetype values for text lookups. They equal ID_INDEX_KEYWORD and ID_INDEX_SENTENCE, so the
	 * server and the cache see 0 for keywords and 1 for sentences whether the item was named by
	 * index or by text.
	 */
	public static final int HEADWORD = 0;
    public static final int SENTENCE = 1;
    
    /**
     * Server address remembered by MyGetDataThread after its first lookup and reused when the
     * database holds none.
     */
    public String mWebString = null;
    
    // android toast 
    private static final String EN_TOAST_CONNECT = "Please connect to the network to get audio data";
	/**
	 * Toast texts picked by getLanguage through getNetConnectToastString (no network) and
	 * getNetConnectFailToastString (fetch failed); GUANGDONG_LANGUAGE uses the TW strings.
	 */
	private static final String CN_TOAST_CONNECT = "请连接网络获取发音数据";
	private static final String TW_TOAST_CONNECT = "請連接網路獲取發音資料";
	private static final String KR_TOAST_CONNECT = "인터넷에 연결해서 발음 자료를 다운로드 받으십시오";
	private static final String JP_TOAST_CONNECT = "ネットを繋がって、発音データをダウンロードしてください";
	private static final String EN_TOAST_CONNECT_FAIL = "Network condition is poor and can't get audio data";
	private static final String CN_TOAST_CONNECT_FAIL = "网络状况不佳，获取发音数据失败";
	private static final String TW_TOAST_CONNECT_FAIL = "網路狀況不佳，獲取發音資料失敗";
	private static final String KR_TOAST_CONNECT_FAIL = "인터넷 상황이 안 좋아서 발음 자료 다운로드 실패";
	private static final String JP_TOAST_CONNECT_FAIL = "発音データのダウンロードは失敗しました";
	
	/**
	 * playTypeID values that tell StopPlay whether to stop the Player or the TTSPronounce.
	 */
	private final int ID_PLAY_REALVOICE = 0;
	private final int ID_PLAY_TTS = 1;
	
	/**
	 * Parse results for the current request. Callers reset them to -1 first, because GetVoiceInfo
	 * writes mIndexID only when the wanted index exists.
	 */
	private int mCategoryID = -1;
	private int mLangTypeID = -1;
	private long mIndexID = -1;
	private String mRealtext = null;
	/**
	 * Kept so startCallback can parse the same request again for the next index: indexCount is the
	 * number of comma-separated indexes, currentIndex the position now playing.
	 */
	private String inputString = null;
	private int indexCount = 0;
	private int currentIndex = 0;
	private String indexSprtChar = ",";
	/**
	 * -1 until something has started; StopPlay then stops nothing.
	 */
	private int playTypeID = -1;
	/**
	 * True only while the step being tried is the last fallback of the request. Helpers send
	 * onPlayComplete on failure only when it is set, so an early miss does not end the session
	 * before the next fallback runs.
	 */
	private boolean canCallback = false;
	/**
	 * Set for the E: and T: tags, and later for O:, so that MyGetDataThread and the offline
	 * handling fall back to TTS when the download fails.
	 */
	private boolean mcanTTS = false;
	String TTStext;
	
	
	/**
	 * Static, so every instance shares it: while any instance plays, RealVoicePlay on any other is
	 * refused and its listener gets isSpeaking().
	 */
	private static boolean isSpeaking = false;
	
	/**
	 * Set only inside checkKeywordExistence, so lookups answer from local data and the cache
	 * without fetching or using the TTS PCM.
	 */
	private boolean onlyRealVoice = false;

	/**
	 * Created on first use. PlayRealKeyWordIndexVoice and PlayRealSentenceIndexVoice replace them
	 * with new ones on every call.
	 */
	SentenceVoice mSentenceVoice = null;
	RealVoice mRealVoice = null;
	OnPlayCompleteListener mPlayFinishListener = null;

	/**
	 * The Player started last by PlayVoiceBuffer, which is the one StopPlay stops.
	 */
	Player mPlayer = null;
	TTSPronounce mTTSPronounce = null;
	Context mContext = null;
	/**
	 * Read once from BestaTad.getSN for the directory request.
	 */
	String serialNumberString = null;
	/**
	 * Replaced by a new DatabaseHelper on every cache lookup in GetVoiceDataBufferFromDB.
	 * MyGetDataThread starts only after such a lookup and reuses it for the address and payload
	 * tables.
	 */
	DatabaseHelper mdbhelper = null;
	/**
	 * Payload and type byte of the last successful download, kept for GetOnlineVoiceDataBuffer.
	 */
	byte[] mOnlineVoiceBuf = null;
	byte mOnlineDataType = -1;
	/**
	 * Music volume saved before the t1801 boost in PlayVoiceBuffer and restored in startCallback.
	 */
	int mVolume = 0;
	

	/**
	 * Device name loaded on first need and shared by all instances; it is sent as machineType in
	 * every request.
	 */
	private static String mDevice = null;

	public BestaPlayRealVoice(Context context)
	{
		mContext = context;
		Log.i("BestaPlayRealVoice", "create new BestaPlayRealVoice ");
	}
 
	/**
	 * onPlayComplete ends a session, and isSpeaking reports a refused request or a busy TTS.
	 * gettingDataStart and gettingDataComplete bracket a download, but are skipped for the O:, E:
	 * and T: tags, which fall back quietly.
	 */
	public interface OnPlayCompleteListener
	{
		void onPlayComplete();
		void isSpeaking();
		void gettingDataStart();
		void gettingDataComplete();
	}

	// set the listener to notify audio play has finished
	public void setPlayCompleteListener(OnPlayCompleteListener playFinish)
	{
		if (playFinish == null)
		{
			Log.i("BestaPlayRealVoice", "playFinish = null ");
		}
		mPlayFinishListener = playFinish;
	}

	/**
	 * Returns audio bytes without playing them and writes their type into para[0], which needs at
	 * least one element. Only K:, S:, W:, C: and the " :" tag are handled; any other tag returns
	 * null. canCallback is cleared so failed lookups never send onPlayComplete. For an index, the
	 * online lookup returns only a cached copy: on a cache miss it starts the download thread and
	 * null comes back here.
	 */
	public byte[] GetRealVoiceBuffer(String text, int[] para)
	{
		byte[] voicebuf = null;
		Log.i("BestaPlayRealVoice", "get audio buffer Input String = " + text);
		mCategoryID = -1;
		mIndexID = -1;
		mLangTypeID = -1;

		canCallback = false;
		
		inputString = text;
		currentIndex = 0;
	
		// Position 0 only: for "ENK:5,7" just 5 is looked up, because this path never steps
		// through a list.
		GetVoiceInfo(text, currentIndex);
		switch (mCategoryID)
		{
			case ID_INDEX_KEYWORD:
				if (mIndexID >= 0)
				{
					if (mRealVoice == null)
					    mRealVoice = new RealVoice();
					voicebuf = mRealVoice.GetKeyWordIndexVoiceBuffer(mIndexID, mLangTypeID);
					para[0] = mRealVoice.GetKeyWordVoiceType();
					if(voicebuf ==null){
						byte[] vctype = new byte[1];
						voicebuf = GetVoiceDataBufferOnline(Long.toString(mIndexID), ID_INDEX_KEYWORD, mLangTypeID,
								ONLINE_INDEX_FUNCTION,vctype);
						para[0]    = vctype[0];
					}
				}
				break;
			case ID_INDEX_SENTENCE:
				{
					Log.i("BestaPlayRealVoice", "sentence index = " + mIndexID);
					if (mIndexID >= 0)
					{
						if (mSentenceVoice == null)
							mSentenceVoice = new SentenceVoice();
						voicebuf = mSentenceVoice.GetSentenceIndexVoiceBuffer(mIndexID, mLangTypeID);
						para[0] = mSentenceVoice.GetVoiceType();
						if(voicebuf ==null){
							byte[] vctype = new byte[1];
							voicebuf = GetVoiceDataBufferOnline(Long.toString(mIndexID), ID_INDEX_SENTENCE, mLangTypeID,
									ONLINE_INDEX_FUNCTION,vctype);
							para[0]    = vctype[0];
						}
					}
				}
				break;
			case  ID_TEXT_KEYWORD:
				Log.i("BestaPlayRealVoice", "key word text: " + text);
				// Skips the 2-character language prefix and the 2-character tag: "ENW:hello" gives
				// "hello".
				mRealtext = text.substring(2+2);
				if (mRealVoice == null)
					mRealVoice = new RealVoice();
				voicebuf = KeyWordTextGetVoiceBuffer(mRealtext, mLangTypeID);
				// The type comes from mRealVoice even when no buffer was found.
				para[0] = mRealVoice.GetKeyWordVoiceType();
				break; 
			case  ID_TEXT_SENTENCE:
				Log.i("BestaPlayRealVoice", "sentence word text: " + text);
				mRealtext = text.substring(2+2);
				if (mSentenceVoice == null)
					mSentenceVoice = new SentenceVoice();
				
				voicebuf = SentenceTextToVoiceBuffer(mRealtext, mLangTypeID);
				para[0]  = mSentenceVoice.GetVoiceType();
				break;
			// Tries keyword, then sentence, then the PCM of the last TTS play if it spoke exactly
			// this text. No network is used and no new TTS is started.
			case ID_TEXT_ALL_TTS:
				Log.i("BestaPlayRealVoice", "keyword or sentence or TTS text: " + text);
				mRealtext = text.substring(2+2);
				if(mRealVoice == null)
				{
				    mRealVoice = new RealVoice();
				}
				voicebuf = KeyWordTextGetVoiceBuffer(mRealtext,mLangTypeID);
				if(voicebuf != null)
				{
					para[0] = mRealVoice.GetKeyWordVoiceType();
				}
				else 
				{
				    byte[] vctype = new byte[1];
				    if(mSentenceVoice == null) 
				    	   mSentenceVoice = new SentenceVoice();
				    voicebuf = SentenceTextToVoiceBuffer(mRealtext,mLangTypeID);
				    if(voicebuf != null)
				    {
						para[0] = mSentenceVoice.GetVoiceType();
				    }
				    if(voicebuf ==null){	
				    		// Skipped for checkKeywordExistence, so a TTS rendering never counts
				    		// as a real voice.
				    		if(!onlyRealVoice){
						    	// the PCM of the latest TTS play, when it spoke this text
						    	if((mTTSPronounce != null)&&(mRealtext.equals(mTTSPronounce.voiceStr)))
							    {
							    	para[0] = VOICE_PCM;
							    	voicebuf = GetTTSPCMBuffer();
							    }
					    	}
				    }
				}
				break;
			default:
					break;
		}
		
		return voicebuf;	
	}

	// This is the public API, is also the simple API
	public int RealVoicePlay(String text)
	{
		int ret = -1;
		Log.i("BestaPlayRealVoice", "BestaPlayRealVoice Input String = " + text);
		currentIndex = 0;
		inputString = text;
		mCategoryID = -1;
		mIndexID = -1;
		mLangTypeID = -1;
	
		if (isSpeaking)
		{
			Log.i("BestaPlayRealVoice", "previous speaking not finished!! ");
			if(mPlayFinishListener != null){
				Log.i("BestaPlayRealVoice", "is speaking call back!");
				mPlayFinishListener.isSpeaking();
			}
			return 0;
		}
		// Claimed before parsing, so a call made during setup is refused too; the completion paths
		// clear it again.
		isSpeaking = true;
		canCallback = false;
		mcanTTS = false;
		Log.i("BestaPlayRealVoice", "isSpeaking set true");
		
		// An exception from parsing or from a helper leaves through the catch below, which frees
		// isSpeaking and reports completion when a listener is set.
		try{
		GetVoiceInfo(text, currentIndex);
		
		switch (mCategoryID)
		{
			case  ID_INDEX_KEYWORD:
				Log.i("BestaPlayRealVoice", "keyword index = " + mIndexID);
				if (mIndexID >= 0)
				{
					// Only the first index plays here; startCallback plays the rest one after
					// another.
					canCallback = true;
					playTypeID = ID_PLAY_REALVOICE;
				    ret = PlayRealKeyWordIndexVoice(mIndexID, mLangTypeID);
				}
				break;
			case ID_INDEX_SENTENCE:
				Log.i("BestaPlayRealVoice", "sentence index = " + mIndexID);
				if (mIndexID >= 0)
				{
					canCallback = true;
					playTypeID = ID_PLAY_REALVOICE;
					ret = PlayRealSentenceIndexVoice(mIndexID, mLangTypeID);
				}
				break;
			case  ID_TEXT_KEYWORD:
				Log.i("BestaPlayRealVoice", "key word text: " + text);
				mRealtext = text.substring(2 + 2);
				canCallback = true;
				playTypeID = ID_PLAY_REALVOICE;
				ret = KeyWordTextToVoicePlay(mRealtext, mLangTypeID);
				
				break;
			case ID_TEXT_SENTENCE:
				Log.i("BestaPlayRealVoice", "sentence word text: " + text);
				mRealtext = text.substring(2 + 2);
				canCallback = true;
				playTypeID = ID_PLAY_REALVOICE;
				ret = SentenceTextToVoicePlay(mRealtext, mLangTypeID);
				break;
			// The keyword lookup runs with canCallback off, so its miss stays silent; the sentence
			// lookup is the last step and may report completion.
			case ID_TEXT_WORD_SENTENCE:
				mRealtext = text.substring(2 + 2);
				playTypeID = ID_PLAY_REALVOICE;
				canCallback = false;
				ret = KeyWordTextToVoicePlay(mRealtext, mLangTypeID);
				if (ret == -1)
				{
					canCallback = true;
				    ret = SentenceTextToVoicePlay(mRealtext, mLangTypeID);
				}
				break;
			// Same scheme, with TTS as the final step when the keyword text has no recording.
			case  ID_TEXT_KEYWORD_TTS:
				Log.i("BestaPlayRealVoice", "key word text or TTS : " + text);
				mRealtext = text.substring(2 + 2);
				canCallback = false;
				playTypeID = ID_PLAY_REALVOICE;
				ret = KeyWordTextToVoicePlay(mRealtext, mLangTypeID);
				if (ret == -1)
				{
					canCallback = true;
				    ret = PlayTTS(mRealtext, mLangTypeID);
				}
				break;
			case ID_TEXT_SENTENCE_TTS:
				Log.i("BestaPlayRealVoice", "sentence text or TTS : " + text);
				mRealtext = text.substring(2 + 2);
				canCallback = false;
				playTypeID = ID_PLAY_REALVOICE;
				ret = SentenceTextToVoicePlay(mRealtext, mLangTypeID);
				if (ret == -1)
				{
					canCallback = true;
				    ret = PlayTTS(mRealtext, mLangTypeID);
				}
				break;
			// Keyword, then sentence, then TTS; only the TTS step runs with canCallback set.
			case  ID_TEXT_ALL_TTS:
				Log.i("BestaPlayRealVoice", "keyword or sentence text or TTS : " + text);
				mRealtext = text.substring(2 + 2);
				canCallback = false;
				playTypeID = ID_PLAY_REALVOICE;
				ret = KeyWordTextToVoicePlay(mRealtext, mLangTypeID);
				if (ret == -1)
				{
					canCallback = false;
				    ret = SentenceTextToVoicePlay(mRealtext, mLangTypeID);
				    if (ret == -1)
				    {
				    	canCallback = true;
				    	ret = PlayTTS(mRealtext, mLangTypeID);
				    }
				}
				break;
		    case ID_TEXT_TTS:
			case ID_PINYIN_TTS:
				Log.i("BestaPlayRealVoice", "Text TTS : " + text +",language = " + mLangTypeID);
				// Untagged input was marked English TTS by GetVoiceInfo and is spoken whole:
				// "hello" stays "hello", while "ENX:hi" with an unknown tag gives "hi". Untagged
				// text that begins with EN, such as "ENGLISH", still loses four characters and
				// speaks "LISH". The pinyin tag passes the rest through
				// FontConfig.ChinesePinYinStringProcess first.
				if(mCategoryID == ID_TEXT_TTS)
				    mRealtext = (mLangTypeID != ENGLISH_LANGUAGE || text.startsWith(LANGUAGE_EN)) ? text.substring(2 + 2) : text;
				else
				{
					String pyStr = text.substring(2 + 2);
					mRealtext = FontConfig.ChinesePinYinStringProcess(pyStr);
				}
				canCallback = true;
			    ret = PlayTTS(mRealtext, mLangTypeID);
				break;
			// Only the keyword path starts here. For English a local miss goes online, and if that
			// download fails MyGetDataThread goes on with the sentence path and finally TTS. For
			// other languages KeyWordTextToVoicePlay returns -1 and the request ends.
			case  ID_TEXT_ONLINE_TTS:
				Log.i("BestaPlayRealVoice", "keyword or sentence text online or TTS : " + text);
				mRealtext = text.substring(2 + 2);
				canCallback = false;
				playTypeID = ID_PLAY_REALVOICE;
				ret = KeyWordTextToVoicePlay(mRealtext, mLangTypeID);
				break;
			case  ID_TEXT_ONLINE_KEYWORD_TTS:
				Log.i("BestaPlayRealVoice", "keyword text online or TTS : " + text);
				mRealtext = text.substring(2 + 2);
				canCallback = false;
				playTypeID = ID_PLAY_REALVOICE;
				// E: and T: set mcanTTS so a failed download ends in TTS. Languages other than
				// English skip recordings and go straight to TTS.
				mcanTTS = true;
				if(mLangTypeID==ENGLISH_LANGUAGE)
					ret = KeyWordTextToVoicePlay(mRealtext, mLangTypeID);
				else{
					canCallback = true;
					ret = PlayTTS(mRealtext, mLangTypeID);
				}
				break;
			case  ID_TEXT_ONLINE_SENTENCE_TTS:
				Log.i("BestaPlayRealVoice", "keyword text online or TTS : " + text);
				mRealtext = text.substring(2 + 2);
				canCallback = false;
				playTypeID = ID_PLAY_REALVOICE;
				mcanTTS = true;
				if(mLangTypeID==ENGLISH_LANGUAGE)
					ret = SentenceTextToVoicePlay(mRealtext, mLangTypeID);
				else{
					canCallback = true;
					ret = PlayTTS(mRealtext, mLangTypeID);
				}
				break;
				
			default:
				if (mPlayFinishListener != null)
				{
					isSpeaking = false;
				}
				Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
		       mPlayFinishListener.onPlayComplete();
		       return ret;
		}
		
		
	}
		catch (Exception ex){
			Log.e("BestaPlayRealVoice", "RealVoice ERROR : [" + ex.toString() + "]");
			if(mPlayFinishListener != null){
				isSpeaking = false;
				 Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
				 mPlayFinishListener.onPlayComplete();
			}
			return ret;
		}

		// A failed start releases the shared flag so the next request is accepted.
		if (ret == -1)
		{
			if (mPlayFinishListener != null)
			{
				Log.i("BestaPlayRealVoice", "isSpeaking set false ");
				isSpeaking = false;
				Log.i("BestaPlayRealVoice", "ret = -1, AP play finish listener is called ");
		        mPlayFinishListener.onPlayComplete();
			}
		}
		return ret;
	}

    /**
     * Stops whichever engine playTypeID names. StopPlay itself sends no callback and does not
     * clear isSpeaking.
     */
    public void StopPlay()
    {
    	Log.i("BestaPlayRealVoice", " Stop Play, playTypeID = "  + playTypeID );
    	switch(playTypeID)
    	{
    	    case ID_PLAY_REALVOICE:
    	    	if (mPlayer != null)
    	    	{
    	    		Log.i("BestaPlayRealVoice", " Real Voice Stop Play start");
    	    		// ends an index list too: startCallback then finds no next index
    	    		currentIndex = indexCount;
    	    		mPlayer.stop();
    	    		Log.i("BestaPlayRealVoice", " Real Voice Stop Play end");
    	    	}
    	    	break;
    	    case ID_PLAY_TTS:
    	    	if (mTTSPronounce != null)
    	    	{
    	    	    mTTSPronounce.stopTTS();
    	    	}
    	    	break;
    	    default:
    	    	Log.i("BestaPlayRealVoice", " stop nothing");
    	    	break;
    	}
    }

	/**
	 * Keyword lookup by text through RealVoice.GetEnglishTextRealVoice for whatever language is
	 * passed, with no online step.
	 */
	public byte[] KeyWordTextGetVoiceBuffer(String text,int langType)
	{
		if (mRealVoice == null)
		    mRealVoice = new RealVoice();
		return mRealVoice.GetEnglishTextRealVoice(text, langType);
	}
	
	/**
	 * Only English has a keyword-text player. Japanese and every other language return -1, which
	 * callers treat as a miss and move on to their next fallback.
	 */
	public int KeyWordTextToVoicePlay(String text, int langType)
	{
		int ret = -1;
		switch (langType)
		{
		    case BestaPlayRealVoice.ENGLISH_LANGUAGE:
			    ret = ENKeyWordTextToVoicePlay(text, langType);
		    	break;
		    case  BestaPlayRealVoice.JAPANESE_LANGUAGE:
		    	break;
		    default:
		    	break;
		}
		return ret;
	}
	/**
	 * Finds the sentence index for the text, then loads that index's buffer; returns null when no
	 * sentence matches. Unlike SentenceTextToVoicePlay, it loads with GetSentenceIndexVoiceBuffer
	 * instead of SentenceOffsetGetVoiceBuffer.
	 */
	public byte[] SentenceTextToVoiceBuffer(String text, int LangType)
	{
		long index = -1;
		byte[] voicebuf = null;
		byte[] para = new byte[1];

		 if (mSentenceVoice == null)
             mSentenceVoice = new SentenceVoice();
		 
         index = mSentenceVoice.SentenceSearchIndex(text, LangType, para);
         if (index >= 0)
         {
             voicebuf = mSentenceVoice.GetSentenceIndexVoiceBuffer(index, LangType);
         }
         return voicebuf;
	}
	
	/**
	 * Plays a sentence found by its text, and a local hit plays at once. Otherwise, only for the
	 * O: and T: tags, an online lookup plays a cached MP3 or Voxware copy or starts the download.
	 * Returns -1 on a miss. When no index matched and nothing cached could play, it returns 0,
	 * because the download thread or the offline handler now owns the outcome.
	 */
	public int SentenceTextToVoicePlay(String text, int langtype)
	{
		long index = -1;
		int ret = -1;
		int voicetype = -1;
		byte[] voicebuf=null;
		byte[] para = new byte[1];

		 if (mSentenceVoice == null)
             mSentenceVoice = new SentenceVoice();
		 
         index = mSentenceVoice.SentenceSearchIndex(text, langtype, para);
         if (index >= 0)
         {
             voicebuf = mSentenceVoice.SentenceOffsetGetVoiceBuffer(index, langtype, para[0]);
             voicetype = mSentenceVoice.GetVoiceType();
             if (voicebuf != null)
		     {
                ret = PlayVoiceBuffer(voicebuf, voicebuf.length , voicetype);
		     }
             else if(((voicebuf == null)&&(mCategoryID == ID_TEXT_ONLINE_TTS))||((voicebuf == null)&&(mCategoryID == ID_TEXT_ONLINE_SENTENCE_TTS)))
           	 {
           		byte[] vctype = new byte[1];
    	    	voicebuf   = GetVoiceDataBufferOnline(text, SENTENCE, langtype, ONLINE_TEXT_FUNCTION,vctype);
    	    	voicetype    = vctype[0];
    	    	if(voicebuf!=null&&(voicetype==VOICE_MP3||voicetype==VOICE_VOXWARE))
    	    		ret = PlayVoiceBuffer(voicebuf, voicebuf.length , voicetype);
    	    	}
         }
         // online sound
         else if((mCategoryID == ID_TEXT_ONLINE_TTS)||(mCategoryID == ID_TEXT_ONLINE_SENTENCE_TTS))
         {
         	byte[] vctype = new byte[1];
	    	voicebuf   = GetVoiceDataBufferOnline(text, SENTENCE, langtype, ONLINE_TEXT_FUNCTION,vctype);
	    	voicetype    = vctype[0];
	    	if(voicebuf!=null&&(voicetype==VOICE_MP3||voicetype==VOICE_VOXWARE))
	    		ret = PlayVoiceBuffer(voicebuf, voicebuf.length , voicetype);	
	    	else ret = 0;
         }

		 return ret;
	}

	/**
	 * Starts a new TTSPronounce for the text. Returns -1 when memory is low, when the language has
	 * no TTS code (only English, Chinese, Guangdong, Japanese and Korean do) or when the text is
	 * null or empty. If creation or start throws, completion is reported here when canCallback is
	 * set and 0 is returned, so the caller does not report it again.
	 */
	public int PlayTTS(String realtext, int langID)
	{
		int ret = 0;
		String langType;
		if(isLowMemory(mContext))
			return -1;
		switch(langID)
		{
		case ENGLISH_LANGUAGE:
			langType = "en";
			break;
		case CHINESE_LANGUAGE:
			langType = "zh";
			break;
		case GUANGDONG_LANGUAGE:
			langType = "gd";
			break;
		case JAPANESE_LANGUAGE:
			langType = "ja";
			break;
		case KOREAN_LANGUAGE:
			langType = "ko";
			break;
		default:
			langType = "";
			return -1;
		}
		if((realtext != null)&&(!realtext.equals("")))
		{
			try{
				Log.i("BestaPlayRealVoice", " before new mTTSPronounce");
				// Each call replaces the previous TTSPronounce, so GetTTSPCMBuffer and StopPlay
				// reach only the newest one.
				mTTSPronounce = new TTSPronounce(mContext, realtext, langType, TTSplayFinish);
				Log.i("BestaPlayRealVoice", " before mTTSPronounce.TTSPlay()");
				playTypeID = ID_PLAY_TTS;
				ret = mTTSPronounce.TTSPlayExt();
			}
			catch (Exception ex){
				Log.e("BestaPlayRealVoice", "TTSPlay ERROR : [" + ex.toString() + "]");
				if ((mPlayFinishListener != null)&&(canCallback == true))
				 {
					Log.i("BestaPlayRealVoice", "isSpeaking set false ");
				 	isSpeaking = false;
					Log.i("BestaPlayRealVoice", " mTTSPronounce create fail isSpeaking is set false ");
					Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
				 	mPlayFinishListener.onPlayComplete();
				 }
				Log.i("BestaPlayRealVoice", " mTTSPronounce create fail, isSpeaking is set false ");
			}
			return ret;
		}
		return -1;
		
	}
	
	/**
	 * Returns the PCM of the most recent TTSPronounce, or null when memory is low or TTS has not
	 * run.
	 */
	public byte[] GetTTSPCMBuffer()
	{
		if(isLowMemory(mContext))
			return null;
		if (mTTSPronounce != null)
		{
			return mTTSPronounce.GetTTSPCMBuffer();
		}
		else return null;
	}
	
	/**
	 * Handed to every TTSPronounce. It copies the TTS state into the shared isSpeaking flag and
	 * forwards it to the app listener.
	 */
	private TTSPronounce.OnTTSPlayCompleteListener TTSplayFinish = new TTSPronounce.OnTTSPlayCompleteListener()
	{
		public void onTTSPlayComplete()
		{
			isSpeaking = false;
			if ((mPlayFinishListener != null))
		   {
			   Log.i("BestaPlayRealVoice", "TTS finished AP play finish listener is called ");
			   mPlayFinishListener.onPlayComplete();
		   }
		}
		public void onTTSisSpeaking()
		{
			isSpeaking = true;
			Log.i("BestaPlayRealVoice", "BestaPlayRealVoice isSpeaking is set true");
			if(mPlayFinishListener != null){
				Log.i("BestaPlayRealVoice", "mPlayFinishListener.isSpeaking is called ");
				mPlayFinishListener.isSpeaking();
			}
		}
		
	};

	/**
	 * Plays the keyword with this index. A local buffer plays directly; otherwise the cache or
	 * download path is tried, and a cached copy plays only if its type is MP3 or Voxware. A null
	 * result there returns 0, because GetVoiceDataBufferOnline has either started the fetch or
	 * already handled the offline case. A result of -1 reports completion when canCallback is set.
	 */
	public int PlayRealKeyWordIndexVoice(long index, int langType)
	{
		int ret = -1;
		byte[] voicebuf = null;
		int voicetype = -1;
		Log.i("BestaPlayRealVoice", "keyword index is :" + index);
		if (index >= 0)
		{
			// A new RealVoice is made on every call, replacing any shared one.
			mRealVoice = new RealVoice();
			voicebuf = mRealVoice.GetKeyWordIndexVoiceBuffer(index, langType);
			if (voicebuf != null)
			{
				voicetype = mRealVoice.GetKeyWordVoiceType();
				ret = PlayVoiceBuffer(voicebuf, voicebuf.length, voicetype);
			}
			else
			{
				Log.i("BestaPlayRealVoice", "voice buffer is empty!,index = " + index);
				byte[] vctype = new byte[1];
				try{
					voicebuf   = GetVoiceDataBufferOnline(Long.toString(index), ID_INDEX_KEYWORD, langType, ONLINE_INDEX_FUNCTION, vctype);
					if(voicebuf != null) {
						voicetype = vctype[0];
						if(voicetype==VOICE_MP3||voicetype==VOICE_VOXWARE)
							ret = PlayVoiceBuffer(voicebuf, voicebuf.length, voicetype);
					}
					else ret = 0;
				}catch(Exception e){
					Log.i("BestaPlayRealVoice", "GetVoiceDataBufferOnline exception ");
					e.printStackTrace();
					if ((mPlayFinishListener != null)&&(canCallback == true))
					{
						Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
						isSpeaking = false;
						mPlayFinishListener.onPlayComplete();
						Log.i("BestaPlayRealVoice", "online Keyword play is fail isSpeaking is set false ");
					}
				}
			}
		}
		if (ret == -1)
		{
			if ((mPlayFinishListener != null)&&(canCallback == true))
			{
				Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
				isSpeaking = false;
				mPlayFinishListener.onPlayComplete();
				Log.i("BestaPlayRealVoice", "Keyword play is fail isSpeaking is set false ");
			}
		}
		return ret;
	}

	/**
	 * Tries the local English keyword recording first. Only the O: and E: tags go on to the online
	 * text lookup, where null or an unplayable cached type returns 0 and leaves the rest to the
	 * download thread or the offline handler.
	 */
	public int ENKeyWordTextToVoicePlay(String text, int langType)
	{
		byte[] voicebuf = null;
		int ret = -1;
		byte[] vctype = new byte[1];
		vctype[0] = 0;
		if (mRealVoice == null)
		    mRealVoice = new RealVoice();
		voicebuf = mRealVoice.GetEnglishTextRealVoice(text, langType);
	
	
		if (voicebuf != null)
		{
			int voicetype = mRealVoice.GetKeyWordVoiceType();
			ret = PlayVoiceBuffer(voicebuf, voicebuf.length, voicetype);
		}else if(((voicebuf == null)&&(mCategoryID == ID_TEXT_ONLINE_TTS))||((voicebuf == null)&&(mCategoryID == ID_TEXT_ONLINE_KEYWORD_TTS)))
    	{
    		vctype[0] = 0;
    		voicebuf   = GetVoiceDataBufferOnline(text, HEADWORD, langType, ONLINE_TEXT_FUNCTION,vctype);
    		int voicetype=vctype[0];
	    	if(voicebuf!=null&&(voicetype == VOICE_MP3||voicetype==VOICE_VOXWARE))
	    		ret = PlayVoiceBuffer(voicebuf, voicebuf.length , voicetype);
	    		else ret = 0;
    	}
	     
		return ret;
	
	}

	/**
	 * Always reports a miss.
	 */
	public int JPKeyWordTextToVoicePlay(String text)
	{
		return -1;
	}

	public boolean isSpeaking()
	{
		return isSpeaking;
	}
	/**
	 * Every real-voice play passes through here. It marks speaking, records that StopPlay must
	 * stop the Player, and hands the buffer to a new Player with this object as its CallBack. On a
	 * device named t1801 the music volume is raised by half and truncated, so 6 becomes 9 and 5
	 * becomes 7; startCallback sets mVolume back.
	 */
	public int PlayVoiceBuffer(byte[] buffer, long bufferLen, int voicetype)
	{
		isSpeaking = true;
		playTypeID = ID_PLAY_REALVOICE;
		if(mDevice == null)
			loadFromSystemProperties();
		if(mDevice.equalsIgnoreCase("t1801")){
				AudioManager mAudioManager=(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
				mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int index=(int)(mVolume*1.5);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		}
		mPlayer = new Player(buffer, (int)bufferLen, voicetype, this);
		return mPlayer.start();
	}
	/**
	 * When a Timer runs it, it sends onPlayComplete from the timer's thread and leaves isSpeaking
	 * unchanged.
	 */
	public class BestaRealVoiceTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			Log.i("BestaPlayRealVoice", "RealVoice AP play finish listener is called ");
			if(mPlayFinishListener != null){
			mPlayFinishListener.onPlayComplete();
			}
		}
	}

	/**
	 * Ends the current session. If no listener is registered, isSpeaking stays set.
	 */
	private void InterruptVoiceBufferPlay()
    {

        if (mPlayFinishListener != null)
        {
        	Log.i("BestaPlayRealVoice", " InterruptMP3BufferPlay call back ");
        	Log.i("BestaPlayRealVoice", "InterruptMP3BufferPlay isSpeaking is set false ");
        	isSpeaking = false;
            mPlayFinishListener.onPlayComplete();
        }
        else
        {
        	Log.e("BestaPlayRealVoice", "mPlayFinishListener = null");
        }
    }
	
	/**
	 * Each call restores the t1801 volume, moves currentIndex on and plays the next index of a K:
	 * or S: list. Trace for "ENS:4,9": RealVoicePlay plays 4 with currentIndex 0 and indexCount 2.
	 * The first call moves to 1 and plays 9. The second reaches 2, which equals indexCount, and
	 * ends the session.
	 */
	public void startCallback()
	{
		if(Build.DEVICE.equalsIgnoreCase("t1801")){
			AudioManager mAudioManager=(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume,0);
		}
		
		currentIndex++;
		int ret = -1;
		if (currentIndex < indexCount)
		{
			GetVoiceInfo(inputString, currentIndex);
			switch (mCategoryID)
			{
				case  ID_INDEX_KEYWORD:
					Log.i("BestaPlayRealVoice", "keyword index = " + mIndexID);
					if (mIndexID >= 0)
					{
						canCallback = true;
						playTypeID = ID_PLAY_REALVOICE;
					    ret = PlayRealKeyWordIndexVoice(mIndexID, mLangTypeID);
					}
					break;
				case ID_INDEX_SENTENCE:
					Log.i("BestaPlayRealVoice", "sentence index = " + mIndexID);
					if (mIndexID >= 0)
					{
						canCallback = true;
						playTypeID = ID_PLAY_REALVOICE;
						ret = PlayRealSentenceIndexVoice(mIndexID, mLangTypeID);
					}
					break;
				default:
			       break;
			}
		}
		
		// Reaching the end of the list or failing to start the next item both end the session.
		// Text requests end on the first call, since either the count is already passed or the
		// category parsed again has no case above.
		if((currentIndex >= indexCount)||(ret == -1))
		InterruptVoiceBufferPlay();
		
	}

	/**
	 * Sentence counterpart of PlayRealKeyWordIndexVoice, except that -1 clears isSpeaking and
	 * reports completion whatever canCallback holds.
	 */
	public int PlayRealSentenceIndexVoice(long index,int LangType)
	{
		int ret = -1;
		int voicetype = -1;
		byte[] voicebuf = null;
		mSentenceVoice = new SentenceVoice();
		
		if (index >= 0)
		{
			voicebuf =  mSentenceVoice.GetSentenceIndexVoiceBuffer(index, LangType);
			if (voicebuf != null)
			{
			    voicetype = mSentenceVoice.GetVoiceType();
			    ret = PlayVoiceBuffer(voicebuf, voicebuf.length, voicetype);
			}
			else
			{
				byte[] vctype = new byte[1];
				voicebuf   = GetVoiceDataBufferOnline(Long.toString(index), ID_INDEX_SENTENCE, LangType,ONLINE_INDEX_FUNCTION,vctype);
				if(voicebuf!=null) {
					voicetype=vctype[0];
					if(voicetype==VOICE_MP3||voicetype==VOICE_VOXWARE)
					ret = PlayVoiceBuffer(voicebuf, voicebuf.length,vctype[0]);
					}
				else ret = 0;
			}
		}
		if (ret == -1)
		{
			Log.i("BestaPlayRealVoice", "isSpeaking set false ");
			isSpeaking = false;
			Log.i("BestaPlayRealVoice", "sentence play is fail isSpeaking is set false ");
			if (mPlayFinishListener != null)
			{
				Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
	            mPlayFinishListener.onPlayComplete();
			}
		}
		return ret;
	}

	/**
	 * Looks up a sentence's index without playing it. Callers in this class treat a negative
	 * result as no match.
	 */
	public  long SentenceIndexSearch(String text, int LangType,byte[] para)
	{
		if (mSentenceVoice == null)
		    mSentenceVoice = new SentenceVoice();
		
		return mSentenceVoice.SentenceSearchIndex(text, LangType, para);
	}
	
	// reads the language, the category and, for index input, the idxNo-th index of the text
	private void GetVoiceInfo(String text, int idxNo)
	{
		int indexStart = 0;
		int indexEnd = 0;
		int langIDlen = 2;
		int IDtypelen = 2;
		String indexString = null;
		mCategoryID = -1;
		
		// Prefix and tag checks are case-sensitive, so "enk:1" has no known prefix and becomes
		// English TTS of the whole string. Input shorter than two characters also fails every
		// check and becomes TTS.
		if(text.regionMatches(false, 0,LANGUAGE_EN, 0, langIDlen))
		{
			mLangTypeID = ENGLISH_LANGUAGE; 
		}
		else if(text.regionMatches(false, 0,LANGUAGE_CN, 0,langIDlen))
		{
			mLangTypeID = CHINESE_LANGUAGE; 
		}
		else if(text.regionMatches(false, 0,LANGUAGE_GD, 0, langIDlen))
		{
		    mLangTypeID = GUANGDONG_LANGUAGE; 
		}
		else if(text.regionMatches(false, 0,LANGUAGE_KR, 0, langIDlen))
		{
			mLangTypeID = KOREAN_LANGUAGE; 
		}
		else if(text.regionMatches(false, 0,LANGUAGE_JP, 0, langIDlen))
		{
			mLangTypeID = JAPANESE_LANGUAGE; 
		}
		else if(text.regionMatches(false, 0,LANGUAGE_TH, 0, langIDlen))
		{
			mLangTypeID = THAI_LANGUAGE; 
		}
		else if(text.regionMatches(false, 0,LANGUAGE_VN, 0, langIDlen))
		{
			mLangTypeID = VIETNAM_LANGUAGE; 
		}else
		{
			// no language prefix: read the whole input as TTS text
			mLangTypeID = ENGLISH_LANGUAGE;
			mCategoryID  = ID_TEXT_TTS;
			return;
		}

		// K: and S: go on to index parsing below; every other tag returns at once.
		if( text.regionMatches(false, langIDlen, INDEX_KEYWORD, 0, IDtypelen))
		{
			mCategoryID = ID_INDEX_KEYWORD;
		}
		else if(text.regionMatches(false, langIDlen, INDEX_SENTENCE, 0, IDtypelen))
		{
			 mCategoryID = ID_INDEX_SENTENCE;
		}
		else if( text.regionMatches(false, langIDlen, TEXT_KEYWORD, 0, IDtypelen))
		{
			mCategoryID = ID_TEXT_KEYWORD;
			
			
			return;  // directly return  --  not the index
			
		}
		else if( text.regionMatches(false, langIDlen, TEXT_SENTENCE, 0, IDtypelen))
		{
			mCategoryID = ID_TEXT_SENTENCE;
			return; // directly return  --  not the index
	
		}
		else if( text.regionMatches(false, langIDlen, TEXT_WORD_SENTENCE, 0, IDtypelen))
		{
			mCategoryID = ID_TEXT_WORD_SENTENCE;
	
			return; // directly return  --  not the index
		}
		else if( text.regionMatches(false, langIDlen, TEXT_KEYWORD_TTS, 0, IDtypelen))
		{
			mCategoryID = ID_TEXT_KEYWORD_TTS;
		
			return; // directly return  --  not the index
		}
		else if( text.regionMatches(false, langIDlen, TEXT_SENTENCE_TTS, 0, IDtypelen))
		{
			mCategoryID = ID_TEXT_SENTENCE_TTS;
		
			return; // directly return  --  not the index
		}
		else if( text.regionMatches(false, langIDlen, TEXT_ALL_TTS, 0, IDtypelen))
		{
			mCategoryID = ID_TEXT_ALL_TTS;
		
			return; // directly return  --  not the index
		}
		else if(text.regionMatches(false, langIDlen, TEXT_TTS, 0, IDtypelen)){
			mCategoryID = ID_TEXT_TTS;
        	return;    // directly return -- not do the index
		}
		else if(text.regionMatches(false, langIDlen, TEXT_PINYIN_TTS, 0, IDtypelen)){
		    mCategoryID = ID_PINYIN_TTS;
			return;    // directly return -- not do the index
		}
		else if(text.regionMatches(false, langIDlen, TEXT_ONLINE_TTS, 0, IDtypelen)){
			mCategoryID = ID_TEXT_ONLINE_TTS;
	        return;    // directly return -- not do the index
		}
		else if(text.regionMatches(false, langIDlen, TEXT_ONLINE_KEYWORD_TTS, 0, IDtypelen)){
			mCategoryID = ID_TEXT_ONLINE_KEYWORD_TTS;
	        return;    // directly return -- not do the index
		}
		else if(text.regionMatches(false, langIDlen, TEXT_ONLINE_SENTENCE_TTS, 0, IDtypelen)){
			mCategoryID = ID_TEXT_ONLINE_SENTENCE_TTS;
			return;    // directly return -- not do the index
		}
		else
		{
			// unknown type tag: default to TTS
			mCategoryID = ID_TEXT_TTS;
			return;
		}
		// Parsing starts after the first ':' in the whole string, so "ENK:1,33,22" gives
		// "1,33,22".
		indexStart = text.indexOf(":", indexStart);
		indexCount = 0;
		
		if (indexStart >= 0)
		{
			indexString = text.substring(indexStart + 1, text.length());
			indexStart = 0;
			
			// an index that is not a number reads as -1, as a missing one does
			try{
			// Each pass takes the text up to the next comma and counts it, but parses only the
			// item whose position equals idxNo. For idxNo 1 on "1,33,22", the passes see "1", then
			// "33" (parsed into mIndexID), then "22", leaving indexCount at 3.
			while (indexEnd != -1)
			{
				indexEnd = indexString.indexOf(indexSprtChar, indexStart);
				if (indexEnd != -1 && indexCount == idxNo)
				{
					 String IdxNoString = indexString.substring(indexStart, indexEnd);
					 mIndexID = Long.parseLong(IdxNoString);
				}
				if (indexEnd == -1 && indexCount == idxNo)
				{
					 String IdxNoString = indexString.substring(indexStart);
					 mIndexID = Long.parseLong(IdxNoString);
				}
				// After the last item indexEnd is -1, so indexStart drops to 0, but the loop ends
				// there.
				indexStart = indexEnd + 1;
				indexCount++;
			}
			}catch(NumberFormatException e){
				e.printStackTrace();
				mIndexID = -1;
			}
		}
		return;
	}
	/**
	 * Stores the server address in the database. Does nothing until GetVoiceDataBufferFromDB has
	 * created mdbhelper.
	 */
	public void insertWebsiteDB(String websiteString){
		if(mdbhelper != null){
			mdbhelper.InsertWebSiteDB(websiteString);
		}
	}
	
	/**
	 * Opens the website table and reads the stored address, leaving the helper for the caller to
	 * close. Returns null until a cache lookup has created mdbhelper.
	 */
	public String getWebsiteURLfromDatabase(){
		if(mdbhelper==null)
		return null;
		mdbhelper.openAndInitWebDB();
		return mdbhelper.getWebSiteStringFromDB();
	}
	
	/**
	 * Wraps HttpClient.execute so that any failure, a timeout included, comes back as null.
	 * MyGetDataThread takes null as the signal to refresh the address.
	 */
	public HttpResponse excuteServerConnect(HttpClient clt, HttpPost request){
		HttpResponse response = null;
		try{
			response = clt.execute(request);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return response;
	}
	
	/**
	 * Asks the directory service for the voice server address with a blocking POST; its callers in
	 * this class run on the download thread. Returns null on a send or read error, when the reply
	 * lacks the header string, or when no ';' follows it.
	 */
	public String GetServerURL()
	{
		BufferedReader in = null;
		String urlString = null;
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters); 
        // The directory address can be replaced through the voice.directory.url system property.
        HttpPost request = new HttpPost(System.getProperty("voice.directory.url", "http://voice-directory.example/market/getApDirectory.jsp"));
        request.addHeader("charset","UTF-8");
        List<NameValuePair> posts = new ArrayList<NameValuePair>();
        // Read once per instance and reused for later directory requests.
        if(serialNumberString==null)
        	serialNumberString = BestaTad.getSN();
        if(mDevice == null)
        	loadFromSystemProperties();
        posts.add(new BasicNameValuePair("machineType", mDevice));
        posts.add(new BasicNameValuePair("dataType", "database"));
        posts.add(new BasicNameValuePair("password", "PASSWORD_PLACEHOLDER"));
        posts.add(new BasicNameValuePair("serialNumber", serialNumberString));
        try {
                UrlEncodedFormEntity ent = new UrlEncodedFormEntity(posts, "utf-8");
                request.setEntity(ent);

                HttpResponse response = null;
                try{
                	response = client.execute(request);		
                }catch (Exception e) {
	                e.printStackTrace();
	                return null;
                }
                // Get the response
                try{
	                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                } catch (IllegalStateException e) {
	                e.printStackTrace();
                }catch (IOException e) {
	                e.printStackTrace();
	                return null;
                }
            } catch (Exception e) {
	            e.printStackTrace();
	            return null;
            } 
            StringBuffer s = new StringBuffer();
            String NL = System.getProperty("line.separator");
            String line;
			try {
				while ((line = in.readLine()) != null) {
				    s.append(line + NL);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// The same header string opens the voice data reply that MyGetDataThread checks.
			String headerString = "bestamarket";
			String onlineString = s.toString();
			if(!onlineString.contains(headerString)){
				return null;
			}
			// The address is the text between the header and the first ';', counted from the start
			// of the body, so the header is expected first: the header followed by "host;x" gives
			// "host". With no ';', indexOf gives -1 and null is returned.
			int start = headerString.length();
			int end = onlineString.indexOf(";");
			if(end>0)
			urlString = onlineString.substring(start,end);
        return urlString;
	}
	
	 /**
	  * check the input string to see whether its real voice can be found
	  * 
	  * It does not play the voice, just returns "true" or "false"
	  * 
	  * need the  string title with language   <EN>  or <CN>
	  */
	
	 public String checkKeywordExistence (String text)
	 {
		 // Only K:, S:, W:, C: and " :" can answer "true", because GetRealVoiceBuffer returns null
		 // for every other tag. With onlyRealVoice set, only local recordings and cached downloads
		 // count.
		 int[] voiceType = new int[1];
		 byte[] buf = null;
		 onlyRealVoice = true;
		 buf = GetRealVoiceBuffer(text, voiceType);
		 onlyRealVoice = false;
	    if (buf != null)
	    {
	         return "true";  
	    }
		 return "false";  
	  }
	    
	    // add for get the online data feature

class  MyGetDataThread extends Thread {
		/**
		 * The index number as text for index requests, or the query text for text requests.
		 */
		String mtext = null;
		int mvoicetype = -1;
		int mlangtype = 0;
		String mfunctionName = null;
		public MyGetDataThread(String text, int voicetype, int langtype,String functionName)
		{
				mtext      = text;
				mvoicetype = voicetype;
				mlangtype  = langtype;
				mfunctionName = functionName;
		}
		
		public void run()
		{
			// The whole job, the fetch included, runs only when a listener is registered; without
			// one the thread does nothing.
			if (mPlayFinishListener != null)
			 {
				if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
						&&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
					mPlayFinishListener.gettingDataStart();
				 Log.i("BestaPlayRealVoice", " gettingDataStart ");
			
			try{
				BufferedReader in = null;
				boolean webAddFromDB = true;
				
				HttpPost request = null;
				List<NameValuePair> posts = null;
				UrlEncodedFormEntity ent = null;
				BasicHttpParams httpParameters = null;
				HttpClient client = null;
				HttpResponse response = null;
			
			Log.i("BestaPlayRealVoice", "GetVoiceDataBufferOnline ");
			// Address order: database, then mWebString, then the directory service. An address
			// found that way is written back to mWebString and the database.
			String urlString = getWebsiteURLfromDatabase();
			if(urlString == null)
			{
				if(mWebString == null){
					urlString = GetServerURL();
				}else urlString = mWebString;
				mWebString = urlString;
				webAddFromDB = false;
				insertWebsiteDB(mWebString);
			}
			// Closes the helper that getWebsiteURLfromDatabase opened before the network request
			// starts.
			mdbhelper.closeDatabaseHelper();
			if(urlString == null){
				if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
						&&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
				popUpNetConnectFailToast();
				if ((mPlayFinishListener != null))
				 {
					if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
							&&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
					  mPlayFinishListener.gettingDataComplete();
					Log.i("BestaPlayRealVoice", " gettingDataComplete, the URL string is null ");
				 }
				if ((mPlayFinishListener != null)&&(canCallback == true))
				 {
					Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
					isSpeaking = false;
		            mPlayFinishListener.onPlayComplete();
					Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
				 }
				// For O: the keyword download has failed, so the sentence path runs with mcanTTS
				// set: it may download again and then ends in TTS.
				if(mcanTTS)
				{
					int ret = PlayTTS(mRealtext, mLangTypeID);
					if (ret == -1)
					{
						Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
						isSpeaking = false;
			            mPlayFinishListener.onPlayComplete();
						Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
					}
				}else if(mCategoryID == ID_TEXT_ONLINE_TTS){
					mcanTTS = true;
					SentenceTextToVoicePlay(mRealtext, mLangTypeID);
				}
				return;
			}
			
			  request = new HttpPost(urlString+"/GetVoiceData.jsp");
		      request.addHeader("charset","UTF-8");
		      posts = new ArrayList<NameValuePair>();
		      if(mDevice == null)
		         	loadFromSystemProperties();
		      // index carries the number or the text, depending on functionName.
		      posts.add(new BasicNameValuePair("index", mtext));
		      posts.add(new BasicNameValuePair("voicetype", Integer.toString(mvoicetype)));
		      posts.add(new BasicNameValuePair("langtype", Integer.toString(mlangtype)));
		      posts.add(new BasicNameValuePair("machineType", mDevice));
		      posts.add(new BasicNameValuePair("functionName", mfunctionName));
		      
		      ent = new UrlEncodedFormEntity(posts, "utf-8");
		      request.setEntity(ent);
		       
		      httpParameters = new BasicHttpParams();
		      HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		      HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		      client = new DefaultHttpClient(httpParameters);
		      response = null;
		      try{
		        response = excuteServerConnect(client, request);
				// Only an address taken from the database is refreshed and retried once; one just
				// obtained from the server or mWebString is not.
				if((response == null)&&webAddFromDB){
					// the stored address failed, ask the server for a new one
					urlString = GetServerURL();
					mdbhelper.openAndInitWebDB();
					insertWebsiteDB(urlString);
					mdbhelper.closeDatabaseHelper();
					if(urlString == null){
						if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
								&&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS)){
							popUpNetConnectFailToast();
							if(mPlayFinishListener != null) mPlayFinishListener.gettingDataComplete();
						}
						if ((mPlayFinishListener != null)&&(canCallback == true))
						 {
							Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
							isSpeaking = false;
				            mPlayFinishListener.onPlayComplete();
							Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
						 }
						if(mcanTTS)
							{
								int ret = PlayTTS(mRealtext, mLangTypeID);
								if (ret == -1)
								{
									Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
									isSpeaking = false;
						            mPlayFinishListener.onPlayComplete();
									Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
								}
							}else if(mCategoryID == ID_TEXT_ONLINE_TTS){
								mcanTTS = true;
								SentenceTextToVoicePlay(mRealtext, mLangTypeID);
							}
							return;
					}
					// Sends the same form once more to the refreshed address.
					request = new HttpPost(urlString+"/GetVoiceData.jsp");
				    request.addHeader("charset","UTF-8");
				    ent = new UrlEncodedFormEntity(posts, "utf-8");
				    request.setEntity(ent);
				    httpParameters = new BasicHttpParams();
				    HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
				    HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
				    client = new DefaultHttpClient(httpParameters);
				    try{
				       response = excuteServerConnect(client, request);
				    }catch(Exception e){
					   e.printStackTrace();
					   Log.i("BestaPlayRealVoice", "server connection is timeout");
					   if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
							   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
					   popUpNetConnectFailToast();
					   if((mPlayFinishListener != null))
					   {
							if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
									&&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
						   mPlayFinishListener.gettingDataComplete();
						   Log.i("BestaPlayRealVoice", "gettingDataComplete");
					   }
						if((mPlayFinishListener != null)&&(canCallback == true))
						{
							Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
							isSpeaking = false;
				            mPlayFinishListener.onPlayComplete();
							Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
						}
						if(mcanTTS)
						{
							int ret = PlayTTS(mRealtext, mLangTypeID);
							if (ret == -1)
							{
								Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
								isSpeaking = false;
					            mPlayFinishListener.onPlayComplete();
								Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
							}
						}else if(mCategoryID == ID_TEXT_ONLINE_TTS){
							mcanTTS = true;
							SentenceTextToVoicePlay(mRealtext, mLangTypeID);
						}
						return ;
			    	 }
				}
			   }catch(Exception e){
				   e.printStackTrace();
				   Log.i("BestaPlayRealVoice", "server connection is timeout");
				   if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
						   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
				   popUpNetConnectFailToast();
				   if((mPlayFinishListener != null))
				   {
						if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
								&&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
					   mPlayFinishListener.gettingDataComplete();
					   Log.i("BestaPlayRealVoice", "gettingDataComplete");
				   }
					if((mPlayFinishListener != null)&&(canCallback == true))
					{
						Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
						isSpeaking = false;
			            mPlayFinishListener.onPlayComplete();
						Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
					}
					if(mcanTTS)
					{
						int ret = PlayTTS(mRealtext, mLangTypeID);
						if (ret == -1)
						{
							Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
							isSpeaking = false;
				            mPlayFinishListener.onPlayComplete();
							Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
						}
					}else if(mCategoryID == ID_TEXT_ONLINE_TTS){
						mcanTTS = true;
						SentenceTextToVoicePlay(mRealtext, mLangTypeID);
					}
					return ;
			   }
		       // one char a byte, so getBytes("ISO-8859-1") below gives the bytes back
		       in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "ISO-8859-1"));
		    	String bufString = "";
		        long bufNum;
		        try{
		          StringBuilder bufBuilder = new StringBuilder();
		          // Reads in chunks of 50,000 chars, each char standing for one byte of the reply.
		          char [] voicebufTemp = new char[50000];
		          while((bufNum = in.read(voicebufTemp, 0, 50000)) > 0)
		            bufBuilder.append(voicebufTemp, 0, (int)bufNum);
		          bufString = bufBuilder.toString();
		        }catch(Exception e){
		        	e.printStackTrace();
		        	in.close();
		        	if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
							   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
		        		popUpNetConnectFailToast();
		        	if((mPlayFinishListener != null)&&(mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
							   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
		        	{
		        	  mPlayFinishListener.gettingDataComplete();
		        	}
		        	if((mPlayFinishListener != null)&&(canCallback == true))
					{
						Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
						isSpeaking = false;
			            mPlayFinishListener.onPlayComplete();
						Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
					}
					Log.i("BestaPlayRealVoice", "gettingDataComplete, buffer read exception");
					if(mcanTTS)
					{
						int ret = PlayTTS(mRealtext, mLangTypeID);
						if (ret == -1)
						{
							Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
							isSpeaking = false;
				            mPlayFinishListener.onPlayComplete();
							Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
						}
					}else if(mCategoryID == ID_TEXT_ONLINE_TTS){
						mcanTTS = true;
						SentenceTextToVoicePlay(mRealtext, mLangTypeID);
					}
					return ;
		        }
		        in.close();
		        
		        String headerString = "bestamarket";
		        int headerlen = headerString.length();
		        // A reply without the header counts as a failed download and takes the common
		        // failure path.
		        if(!bufString.contains(headerString))
		        {
		        	if((mPlayFinishListener != null)&&(mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
						   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
		        	{
		        	  mPlayFinishListener.gettingDataComplete();
		        	}
					Log.i("BestaPlayRealVoice", "gettingDataComplete, buffer header is wrong");
		        	if((mPlayFinishListener != null)&&(canCallback == true))
					{
						Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
						isSpeaking = false;
			            mPlayFinishListener.onPlayComplete();
						Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
					}
		        	if(mcanTTS)
					{
						int ret = PlayTTS(mRealtext, mLangTypeID);
						if (ret == -1)
						{
							Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
							isSpeaking = false;
				            mPlayFinishListener.onPlayComplete();
							Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
						}
					}else if(mCategoryID == ID_TEXT_ONLINE_TTS){
						mcanTTS = true;
						SentenceTextToVoicePlay(mRealtext, mLangTypeID);
					}
		        	return ;
		        }
		        
		        byte[] onlinebuf = null;
		        onlinebuf=bufString.getBytes("ISO-8859-1");
		        // the byte after the header gives the data type
			     if((onlinebuf[headerlen] != VOICE_MP3)&&(onlinebuf[headerlen] != VOICE_VOXWARE)
			    		 &&(onlinebuf[headerlen] != VOICE_PCM))
			     {
			    	 if((mPlayFinishListener != null)&&(mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
							   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
			    	 {
			             mPlayFinishListener.gettingDataComplete();
			    	 } 
				    Log.i("BestaPlayRealVoice", "gettingDataComplete, data is incorrect ");
				    if((mPlayFinishListener != null)&&(canCallback == true))
					{
						Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
						isSpeaking = false;
			            mPlayFinishListener.onPlayComplete();
						Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
					}
				    if (mcanTTS)
				    {
				    	int ret = PlayTTS(mRealtext,mLangTypeID);
						if(ret == -1)
						{
							Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
				             isSpeaking = false;
				             mPlayFinishListener.onPlayComplete();
				             Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
						}
				    }else if(!mcanTTS)
				    {
				    	 if (mCategoryID==ID_TEXT_ONLINE_TTS){
				    		 mcanTTS = true;
				    		 SentenceTextToVoicePlay(mRealtext,mLangTypeID);
				    	 }
				    }
				    return ;
		     }
			  // The payload is everything after the header and the type byte: a 5,012-byte reply
			  // with the 11-character header gives a 5,000-byte buffer copied from offset 12.
			  mOnlineVoiceBuf = new byte[(onlinebuf.length)-headerlen-1];
			  int j = 0;
			  for(int k = headerlen+1;k<(onlinebuf.length);k++)
			  {
				  mOnlineVoiceBuf[j++] = onlinebuf[k];
			  }
			  mOnlineDataType =onlinebuf[headerlen];
			  
			  //insert into database
			  if(mdbhelper != null){
			  boolean ret = mdbhelper.openDatabaseHelper();
			  if(ret)
			  {
			  try{
				  if(mfunctionName.equalsIgnoreCase(ONLINE_INDEX_FUNCTION))
					  mdbhelper.insertIntoDataBase(Long.parseLong(mtext), mlangtype, mvoicetype,mtext, mOnlineDataType,
							  mOnlineVoiceBuf.length ,mOnlineVoiceBuf);
				  else if(mfunctionName.equalsIgnoreCase(ONLINE_TEXT_FUNCTION))
				  {
					  String textString = null;
					  if(mvoicetype == HEADWORD)
					      textString = SearchMethod.EnglishKeyWordFilter(mtext, 0);
					  else
						  textString = SentenceVoice.FilterStringForVoice(mtext, mlangtype);
						  
				      mdbhelper.insertIntoDataBase(-1, mlangtype, mvoicetype,textString, mOnlineDataType,
				    		  mOnlineVoiceBuf.length ,mOnlineVoiceBuf);
				  }
	              mdbhelper.closeDatabaseHelper();
		        }catch(Exception e){
		            mdbhelper.closeDatabaseHelper();
		            if((mPlayFinishListener != null)&&(mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
							   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
		        	{
		        	  mPlayFinishListener.gettingDataComplete();
		        	}
		            Log.i("BestaPlayRealVoice", "gettingDataComplete, fail to insert into/close db");
		        	// insert fail, play the buffer
		        	
		        	if(mOnlineVoiceBuf != null){
		        	    PlayVoiceBuffer(mOnlineVoiceBuf, mOnlineVoiceBuf.length,mOnlineDataType);	
		        	}
		        	 e.printStackTrace();
		            return ;
		        }
			  }
		        
			  }

			  }catch(Exception e){
				  e.printStackTrace();
			      if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
						   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
			      popUpNetConnectFailToast();
			      mdbhelper.closeDatabaseHelper();
			      if((mPlayFinishListener != null)&&(mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
						   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS)){
			    	  mPlayFinishListener.gettingDataComplete();
			      }
			      Log.i("BestaPlayRealVoice", "gettingDataComplete, fail to getting data");
				  if((mPlayFinishListener != null)&&(canCallback == true))
					{
						Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
						isSpeaking = false;
				        mPlayFinishListener.onPlayComplete();
						Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
					}
					if(mcanTTS)
					{
						int ret = PlayTTS(mRealtext, mLangTypeID);
						if (ret == -1)
						{
							Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
							 isSpeaking = false;
				             mPlayFinishListener.onPlayComplete();
				             Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
						}
					}else if(mCategoryID == ID_TEXT_ONLINE_TTS){
						mcanTTS = true;
						SentenceTextToVoicePlay(mRealtext, mLangTypeID);
					}
					return;
			  }
			  
		      // Success: the download bracket closes, except for the online tags, which never
		      // opened it.
		      if((mPlayFinishListener != null))
			    {
			      if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
							   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
		          mPlayFinishListener.gettingDataComplete();
		          Log.i("BestaPlayRealVoice", "gettingDataComplete, getting data successfully");
			    } 
	        	
	        	// Playback starts here, on the worker thread.
	        	if(mOnlineVoiceBuf != null){
	        	    PlayVoiceBuffer(mOnlineVoiceBuf,mOnlineVoiceBuf.length,
	        	    mOnlineDataType);	
	        	}else
	        	{
	        		int ret = -1;
	        		if(mcanTTS)
	        		{
	        			ret = PlayTTS(mRealtext,mLangTypeID);
	        			if(ret == -1)
						{
							Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
				             isSpeaking = false;
				             mPlayFinishListener.onPlayComplete();
				             Log.i("BestaPlayRealVoice", "online play is fail isSpeaking is set false ");
						}
	        		}else if(!mcanTTS)
	        		{
					   	mcanTTS = true;
					   	ret = SentenceTextToVoicePlay(mRealtext,mLangTypeID);
	        		}
	        	}
			 }
		   }
	 }
	 /**
	  * Returns the last downloaded payload and writes its type to datatype[0]; before any download
	  * these are null and -1. The next download overwrites both.
	  */
	 public byte[] GetOnlineVoiceDataBuffer(byte[] datatype)
	 {
		 datatype[0] = mOnlineDataType;
		 return mOnlineVoiceBuf;
	 }
	 
	 /**
	  * Looks the item up in the local cache: index requests by number (text parsed with
	  * Long.parseLong), text requests by text with index -1. A new DatabaseHelper replaces
	  * mdbhelper each time and is closed before returning. Failures, a non-numeric index among
	  * them, give null, and so does a functionName other than the two known ones.
	  */
	 private byte[] GetVoiceDataBufferFromDB(String text, int voicetype, int langtype,String functionName,byte[] para)
     {
		 byte[] voicebuf = null;
    	 
    	 try{
			   mdbhelper = new DatabaseHelper(mContext);
			 if(mdbhelper != null){
				 
				 boolean ret = mdbhelper.openDatabaseHelper();
				 if(!ret){
					 Log.i("BestaPlayRealVoice", "open db fail " );
					 return null;
				 }
		       if(functionName.equalsIgnoreCase(ONLINE_INDEX_FUNCTION))
				 voicebuf   = mdbhelper.getDataInfo(Long.parseLong(text),null,langtype,voicetype,para);
		       else if(functionName.equalsIgnoreCase(ONLINE_TEXT_FUNCTION))
		    	   voicebuf   = mdbhelper.getDataInfo(-1,text,langtype,voicetype,para);
			 }
    	 }catch(Exception e){
    		 if(mdbhelper != null){
    			 mdbhelper.closeDatabaseHelper();
    		 }
    		 e.printStackTrace();
    		 return null;
    	 }
    	 mdbhelper.closeDatabaseHelper();
    	 return voicebuf;
     }
    	
     /**
      * Returns only a cached buffer, with its type in para[0]. On a cache miss it returns null and
      * either starts MyGetDataThread or, when offline, handles the failure: a toast for normal
      * tags, TTS of the text for O:, E: and T:. Most callers therefore read null as handed off,
      * not as a definite miss.
      */
     private byte[] GetVoiceDataBufferOnline(String text, int voicetype, int langtype,String functionName,byte[] para)
     {
    	 byte[] voicebuf = null;
	     voicebuf = GetVoiceDataBufferFromDB( text,voicetype, langtype,functionName,para);
	     // checkKeywordExistence answers from the cache and fetches nothing
	     if((voicebuf != null)||(onlyRealVoice)){
	    	 return voicebuf;
	     }
	     
	     if(!isConnectingToInternet(mContext)){
	    	    // Offline: completion is reported first when canCallback is set.
	    	    if ((mPlayFinishListener != null)&&(canCallback == true))
					{
						Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
						isSpeaking = false;
			            mPlayFinishListener.onPlayComplete();
						Log.i("BestaPlayRealVoice", "Keyword play is fail isSpeaking is set false ");
			    	}
	    	 if((mCategoryID != ID_TEXT_ONLINE_TTS)&&(mCategoryID != ID_TEXT_ONLINE_KEYWORD_TTS)
						   &&(mCategoryID != ID_TEXT_ONLINE_SENTENCE_TTS))
	    	 {
	    		 popUpNetConnectToast();
	    	 }
	    	 else
	    	 {
			     int ret = PlayTTS(text,langtype);
				 if(ret == -1)
					{
						Log.i("BestaPlayRealVoice", "AP play finish listener is called ");
			             isSpeaking = false;
			             mPlayFinishListener.onPlayComplete();
						Log.i("BestaPlayRealVoice", "PlayTTS fail isSpeaking is set false ");
					}
	    	 }
	    	 
	    	 return null;
	     }else{
	    	 // the data is fetched in the background and played when it arrives
	    	 MyGetDataThread myGetDataThread = new MyGetDataThread(text, voicetype, langtype, functionName);
			 myGetDataThread.start();
	     }
	     return null;
     }
     
     /**
      * Guards TTS in PlayTTS and GetTTSPCMBuffer. The limit is 15*1024*1024 = 15,728,640 bytes of
      * available memory, and a null context counts as not low.
      */
     public static boolean isLowMemory(Context context) {  
	    	if (context == null) {  
		     	return false;  
		    }  
		    boolean bLow = false;  
		    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE );  
		    ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();  
		    am.getMemoryInfo(outInfo);  
		    Log.i("BestaPlayRealVoice", "the memory can be used: "+outInfo.availMem);
		 
		    // availMem counts bytes: below 15 MB
		    if (outInfo.availMem < 15*1024*1024)
		    {  
		    	bLow = true;  
		    	Log.i("VWTTSService", "System low memory!");
		    }  
	    return bLow;      
    }  
     
     /**
      * True when any network reports CONNECTED. A missing ConnectivityManager or a null list
      * counts as offline.
      */
     public static boolean isConnectingToInternet(Context _context)   
     {   
             ConnectivityManager connectivity = (ConnectivityManager) _context  
                             .getSystemService(Context.CONNECTIVITY_SERVICE);  
             if (connectivity != null)   
             {   
                     NetworkInfo[] info = connectivity.getAllNetworkInfo();  
                     if (info != null)   
                     {   
                             for (int i = 0; i < info.length; i++)   
                             {   
                                     if (info[i].getState() == NetworkInfo.State.CONNECTED)   
                                     {   
                                             return true;   
                                     }   
                             }   
                     }   
             }   
             return false;   
     }   
     
     /**
      * Shows the toast on the calling thread, in the device language from getLanguage rather than
      * the request's language.
      */
     private void popUpNetConnectToast(){
    	 	 String toastString = getNetConnectToastString(getLanguage());
    	 	 Toast.makeText(mContext, toastString, Toast.LENGTH_LONG).show();
     }
     
     private final static int LOOPERTHREAD_POPUP_CONNECT_FAIL = 0x0;
     /**
      * Handler of the newest LooperThread, shared by all instances; each new LooperThread replaces
      * it.
      */
     private static Handler mHandler = null;
	 private Message looperThreadMsg;
	 /**
	  * Gives its thread a Looper of its own so the failure toast can be shown from the download
	  * thread: it builds the handler, posts the toast message to itself and then loops.
	  */
	 class LooperThread extends Thread {
	    public void run() {
	    	Looper.prepare();
	    	mHandler = new Handler() {
	    		public void handleMessage(Message msg) {
	    			switch (msg.what) {
	    				case LOOPERTHREAD_POPUP_CONNECT_FAIL:
	    				{
	    					String toastString = getNetConnectFailToastString(getLanguage());
	    					Toast.makeText(mContext, toastString, Toast.LENGTH_LONG).show();						
						}
	    				break;
	    			}
	    		}
	    	};
	    	sendLooperThreadMsg(LOOPERTHREAD_POPUP_CONNECT_FAIL, 0, 0, null, 0);
	    	Looper.loop();
	    }
	 }
  
	 /**
	  * Removes any pending message with the same what and obj before posting, so repeated requests
	  * collapse into one; delayTime is in milliseconds. Does nothing until a LooperThread has
	  * created mHandler.
	  */
	 private void sendLooperThreadMsg(final int what, final int arg1, final int arg2, final Object obj, final int delayTime) {
     	if (mHandler != null) {
     		mHandler.removeMessages(what, obj);
     		looperThreadMsg = mHandler.obtainMessage(what, arg1, arg2, obj);
     		mHandler.sendMessageDelayed(looperThreadMsg, delayTime);
     		}
	 }
     
     /**
      * Each call starts a new LooperThread, which shows one toast.
      */
     private void popUpNetConnectFailToast(){
 		LooperThread looperThread = new LooperThread();
 		looperThread.start();
     }
     
     /**
      * GUANGDONG_LANGUAGE maps to the TW text, and languages without their own text get English.
      */
     private String getNetConnectToastString(int langtype){
    	 switch(langtype){
    	 	case BestaPlayRealVoice.ENGLISH_LANGUAGE:
    	 		return EN_TOAST_CONNECT;
    	 	case BestaPlayRealVoice.CHINESE_LANGUAGE:
    	 		return CN_TOAST_CONNECT;
    	 	case BestaPlayRealVoice.GUANGDONG_LANGUAGE:
    	 		return TW_TOAST_CONNECT;
    	 	case BestaPlayRealVoice.JAPANESE_LANGUAGE:
    	 		return JP_TOAST_CONNECT;
    	 	case BestaPlayRealVoice.KOREAN_LANGUAGE:
    	 		return KR_TOAST_CONNECT;
    	 	default:
    	 		return EN_TOAST_CONNECT;
    	 }
     }
     
     private String getNetConnectFailToastString(int langtype){
    	 switch(langtype){
    	 	case BestaPlayRealVoice.ENGLISH_LANGUAGE:
    	 		return EN_TOAST_CONNECT_FAIL;
    	 	case BestaPlayRealVoice.CHINESE_LANGUAGE:
    	 		return CN_TOAST_CONNECT_FAIL;
    	 	case BestaPlayRealVoice.GUANGDONG_LANGUAGE:
    	 		return TW_TOAST_CONNECT_FAIL;
    	 	case BestaPlayRealVoice.JAPANESE_LANGUAGE:
    	 		return JP_TOAST_CONNECT_FAIL;
    	 	case BestaPlayRealVoice.KOREAN_LANGUAGE:
    	 		return KR_TOAST_CONNECT_FAIL;
    	 	default:
    	 		return EN_TOAST_CONNECT_FAIL;
    	 }
     }
     
     /**
      * Maps the default Locale by exact equality of language, country and variant. zh_CN or bare
      * zh gives Chinese, zh_TW gives GUANGDONG_LANGUAGE, and zh_HK or fr_CA match nothing and fall
      * back to English.
      */
     public static int getLanguage(){
    	 int n = ENGLISH_LANGUAGE;
    	 Locale currentLocale = Locale.getDefault();
    	 if(Locale.SIMPLIFIED_CHINESE.equals(currentLocale)||
    			 Locale.PRC.equals(currentLocale)||
    			 Locale.CHINA.equals(currentLocale)||
    			 Locale.CHINESE.equals(currentLocale)){
    		 return CHINESE_LANGUAGE;
    	 }else if(Locale.TRADITIONAL_CHINESE.equals(currentLocale)||
    			 Locale.TAIWAN.equals(currentLocale)){
    		 return GUANGDONG_LANGUAGE;
    	 }else if(Locale.ENGLISH.equals(currentLocale)||
    			 Locale.UK.equals(currentLocale)||
    			 Locale.US.equals(currentLocale)){
    		 return ENGLISH_LANGUAGE;
    	 }else if(Locale.JAPANESE.equals(currentLocale)||
    			 Locale.JAPAN.equals(currentLocale)){
    		 return JAPANESE_LANGUAGE;
    	 }else if(Locale.KOREAN.equals(currentLocale)||
    			 Locale.KOREA.equals(currentLocale)){
    		 return KOREAN_LANGUAGE;
    	 }else if(Locale.FRENCH.equals(currentLocale)||
    			 Locale.FRANCE.equals(currentLocale)){
    		 return FRENCH_LANGUAGE;
    	 }else if(Locale.GERMAN.equals(currentLocale)||
    			 Locale.GERMANY.equals(currentLocale)){
    		 return GERMAN_LANGUAGE;
    	 }else if(Locale.ITALIAN.equals(currentLocale)||
    			 Locale.ITALY.equals(currentLocale)){
    		 return ITALIAN_LANGUAGE;
    	 }
    	 return n;
     }
     /**
      * Reads a vendor device property through reflection on android.os.SystemProperties.get, with
      * UNKNOWN as the default, and falls back to Build.DEVICE. On any reflection failure it
      * returns false and leaves mDevice unchanged.
      */
     private static boolean loadFromSystemProperties() {  
     
	     try {  
	
		     Class<?> c = Class.forName("android.os.SystemProperties");  
		   
		     Method get = c.getMethod("get", String.class, String.class );  
		   
		     mDevice = (String) (get.invoke(c, "ro.product.device.besta", "UNKNOWN" ));  
	         if(mDevice.equalsIgnoreCase("UNKNOWN")){
	        	 mDevice = Build.DEVICE;	 
	         }
	         return true;  
	
	     } catch (Exception e) {  
	   
	    	 return false;  
	
	     }  
	
    }
     /**
      * Collects the readings of displayAvailMemory; it is never cleared, so each log line repeats
      * the earlier ones.
      */
     StringBuffer sbf = new StringBuffer();
    /**
     * 计算内存剩余大小
     */
    private void displayAvailMemory() {// 内存剩余大小
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        // Shifting by 10 turns bytes into KiB: 524,288,000 bytes are logged as 512000k.
        sbf.append("\n================memory left:---->").append(
                outInfo.availMem >> 10).append("k");
        Log.i("RealVoiceAct", sbf.toString());
    }
}
