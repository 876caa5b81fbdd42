/*
 * Keeps a content font size persisted in SharedPreferences and rewrites HTML/CSS content buffers
 * to apply it, next to static helpers for unit conversion, character-range tests, language
 * detection of a search word and VTML pinyin markup. The constructor loads the stored size;
 * changeFontSize only changes it in memory, and saveFontSize must be called to persist it.
 * resizeForTextFont passes the current size to replaceForTextFont, which overwrites each pixel
 * value found after a marker in the style section. judgeLanguage uses the isw* range tests and the
 * caller's default language to map the first deciding character to a language code.
 */
package com.dravoro.media.audio.realvoice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.widget.Toast;

import java.util.ArrayList;

public class FontConfig {
	public static final int SOUND_MARK_STYLE_DJ=1;
	public static final int SOUND_MARK_STYLE_KK=2;
	
	//共享参数名
	private String sharedPreferencesName;
	//音标标识符
	private static String zhuYinFlag = "@@";
	/**
	 * Window length for which isZhuYinFlag tests the window's last character for '0' or '1'
	 * instead of testing the character that follows.
	 */
	private static int ZHUYINFLAG_NUM = 7;
	
	public static final String LANGUAGE_EN = "en";
	public static final String LANGUAGE_ZH = "zh";
	public static final String LANGUAGE_GD = "gd";
	public static final String LANGUAGE_JA = "ja";
	public static final String LANGUAGE_KO = "ko";
	public static final String LANGUAGE_ZH_CN = "zh_CN";
	public static final String LANGUAGE_ZH_TW = "zh_TW";
	
	/**
	 * Returned by judgeLanguage when the deciding character falls in the iswBiaoZhu ranges.
	 */
	private static final String CROSS_LANGUAGE_BIAOZHU = "biaozhu";
	
	/**
	 * ChinesePinYinStringProcess ends each syllable at this character; a comma directly after it
	 * adds the two-character marker.
	 */
	private static final char PINYIN_END = '.';
	private static final char PINYIN_SEPERATE =',';
	
	// VTML标签中拼音字符串的起始标签
	static private String pinYinStart = "<vtml_phoneme alphabet=\"x-pinyin\" ph=\"";
	// VTML起始标签的结尾
	static private String pinYinMid = "\"> ";
	// VTML标签中拼音字符串的终止标签
	static private String pinYinEnd = "</vtml_phoneme>";

    public static final int CA017_COMPATIBLE_PRODUCT = 1;
    public static final int CA907_COMPATIBLE_PRODUCT = 2;
	
	public static final int DIVIDER_WIDTH_DP = 8;
	public static final int FONT_SIZE_INIT = 20;
	public static final int FONT_SIZE_MIN = 16;
	/**
	 * Upper bound of the changeFontSize cycle; starting from 16 with a step of 4, the sizes
	 * visited are 16, 20, 24, 28 and 32.
	 */
	public static final int FONT_SZIE_MAX = 32;
	
	public static final int FONT_CHANGE_STEP = 4;
	public static final int BTN_FONT_SIZE = 20;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Only the in-memory value; it becomes durable only after saveFontSize.
	 */
	private float fontSize;
	private Context context;
	
	private static final String FONT_SIZE_KEY = "fontsize";
	
	public FontConfig(Context context, String sharedPreferencesName) {
		this.context = context;
		this.sharedPreferencesName = sharedPreferencesName;
		// Loading here means getFontSize is valid right after construction.
		prefs = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		loadFontSize();
	}
	
	/**
	 * 加载保存的fontsize值
	 */
	public void loadFontSize() {
		// Falls back to FONT_SIZE_INIT (20) when the key has never been saved.
		fontSize = prefs.getFloat(FONT_SIZE_KEY, FONT_SIZE_INIT);
	}
	
	/**
	 * 改变fontsize,此处fontsize只改变Content部分的字体
	 * @return 状态
	 */
	public boolean changeFontSize() {
		// The test is >=, so a stored value above 32 also wraps to 16; a value off the grid, such
		// as 30, goes to 34 and then wraps.
		if (fontSize >= FONT_SZIE_MAX) {
			fontSize = FONT_SIZE_MIN;
		} else {
			fontSize += FONT_CHANGE_STEP;
		}
		return true;
	}
	
	/**
	 * 向文件中保存fontsize值
	 * @return 状态
	 */
	public boolean saveFontSize() {
		// commit writes synchronously, and the method returns true whatever commit reports.
		editor = prefs.edit();
		editor.putFloat(FONT_SIZE_KEY, fontSize);
		editor.commit();
		return true;
	}
	
	/**
	 * 获取fontSize值
	 * @return fontSize值
	 */
	public float getFontSize() {
		return fontSize;
	}

    public static int getProductId() {
        // Always returns the CA017 constant.
        return CA017_COMPATIBLE_PRODUCT;
    }

    public static void showInfo(Context context, String info) {
        // Uses the application context rather than the passed one to build the toast.
        Toast.makeText(context.getApplicationContext(), info, Toast.LENGTH_SHORT).show();
    }

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int sp2px(Context context, float spValue) {
		// Divides by scaledDensity; for example, with scaledDensity 2.0, a value of 40 gives 20,
		// truncated toward zero.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue / scale);
	}
	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static float px2sp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (pxValue * scale);
	}

	public static int getTextHeight(Context context, float textSizeDp) {
		Paint paint = new Paint();
		// The size set is textSizeDp multiplied by scaledDensity through px2sp.
		paint.setTextSize(px2sp(context, textSizeDp));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The line height is bottom minus top plus 2 pixels, truncated; for example, a top of
		// -18.6 and a bottom of 4.9 give 25.
		return (int) (fm.bottom - fm.top + 2);
	}
	
	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive results to the nearest int; for example, 11 dp at density 1.5
		// gives 16.5 + 0.5 = 17.
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
	 */
	public static float px2dip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The int cast makes the float result a whole number; for example, 25 px at density 2
		// gives 12.5 + 0.5, which yields 13.0.
		return (int) (pxValue / scale + 0.5f);
	}
	
	
	/**
	 * 查找并存储Css中Style标签中的字号，并完成字号变更(从配置文件中读取后保存为默认field)
	 * @param contentBuf 内容，只处理</STYLE>之前的部分
	 * @param fontStorageList 存储原字号的列表
	 * @param imgStorageList 存储原图片高度的列表
	 */
	public void resizeForTextFont(StringBuffer contentBuf,ArrayList<Integer> fontStorageList,ArrayList<Integer> imgStorageList) {	
		StringBuffer skdBuf=null;

		// Only the text before "</STYLE>" is rewritten; a copy is edited and then spliced back in
		// place of that prefix.
		int end = contentBuf.indexOf("</STYLE>");
		if (end!=-1) {
			skdBuf = new StringBuffer(contentBuf.substring(0, end));
		}else {
			// With no "</STYLE>", skdBuf aliases contentBuf, so the whole content is edited in
			// place.
			skdBuf = contentBuf;
		}
		// Truncates the float size; for example, 20.0 becomes 20.
		int correctFontSize=(int)(fontSize);
		
		// Example: "font-size: 14px" becomes "font-size:20px" when fontSize is 20, because the
		// empty prefix starts the number right after the colon.
		replaceForTextFont(skdBuf, correctFontSize,"font-size:","","px",fontStorageList,0);
		
		// Image heights are set to the font size number, taken from "height:" after each
		// ImgCtrlSizeByCSS marker.
		replaceForTextFont(skdBuf, correctFontSize,"ImgCtrlSizeByCSS","height:","px",imgStorageList,0);
		
		if (end!=-1) {
			// The rewritten prefix can differ in length from the original, so replace uses the old
			// end index, which still marks the old prefix.
			contentBuf.replace(0, end, skdBuf.toString());
		}
	}
	
    /**
     * Hides the element whose id is DisHide_1 and shows DisHide_2 by editing their inline style
     * attributes in the buffer.
     */
    public void displayKK(StringBuffer contentBuffer) {
    	int begin;
    	int end;
    	int result;
    	
    	result = contentBuffer.indexOf(ID_JJ);
    	// An index of 0 is treated the same as not found.
    	if (result>0) {
    		int temp = contentBuffer.indexOf(TAG_STYLE, result);
    		result = contentBuffer.indexOf(TAG_TYPE, result);
    		// The element is changed only when "type" comes before the next "style", that is, when
    		// the element has no style of its own.
    		if (result>0&&temp>0&&result<temp) {
				// The display:none style is inserted just before "type".
				contentBuffer.insert(result, STR_NO_DISPLAY_STYLE);
				
				//enable kk display
				result = contentBuffer.indexOf(ID_KK);
				if (result>0) {
					begin = contentBuffer.indexOf(TAG_STYLE, result);
					if (begin>0) {
						end = contentBuffer.indexOf(TAG_TYPE,begin);
						if (end>0) {
							// delete removes from "style" up to, but not including, the character
							// just before "type", so that separator and "type" remain.
							contentBuffer.delete(begin, end-1);
						}
					}
				}
			}
    	}
	}
	
	
	private static String ID_JJ = "id=\"DisHide_1\"";
	private static String ID_KK = "id=\"DisHide_2\"";
	private static String TAG_STYLE ="style";
	private static String TAG_TYPE ="type";
	private static String STR_NO_DISPLAY_STYLE = " style=\"display:none;\" ";
	
	/**
	 * 从缓冲中查找所有head标记后的大小，并将其变为定制参数值
     * 每次查找到一个head字样即认为当前段为大小定义段，分析完毕后进行替换
	 * @param contentBuf 缓冲
	 * @param replaceSize 目标大小
	 */
	private int replaceForTextFont(StringBuffer contentBuf,int replaceSize,
			String head,String sizePrefix,String sizePostfix,ArrayList<Integer> storageList,int storageOffset) {
		
		int headPos=0, tempPos1, tempPos2;
		int size;
		int realSize;
		String realSizeText=null;
		boolean store = false;
		// Original sizes are recorded only when the list is null, empty or shorter than
		// storageOffset; otherwise the list is left unchanged.
		if (storageList==null || storageList.size() <= storageOffset)  // nothing stored yet, record the original sizes
			store = true;
		
		while(true) {
			headPos = contentBuf.indexOf(head, headPos);
			if (headPos == -1)
				break;  // no more define font
			// An empty sizePrefix makes indexOf return the start position itself, so the number
			// begins right after head.
			tempPos1 = contentBuf.indexOf(sizePrefix, headPos + head.length());
			tempPos1 += sizePrefix.length();
			tempPos2 = contentBuf.indexOf(sizePostfix, tempPos1);
			// A non-numeric value throws NumberFormatException, and a missing sizePostfix gives
			// -1, which makes substring throw.
			size = Integer.parseInt(contentBuf.substring(tempPos1, tempPos2).trim());
			// Both branches use replaceSize; store decides only whether the old size is added to
			// the list.
			if (store == true) {
				if (storageList!=null) {
					storageList.add(size);
				}
				realSize=replaceSize;
			}else {
				realSize = replaceSize;
			}

			realSizeText = realSize + "";
			contentBuf.replace(tempPos1, tempPos2, realSizeText);
			
			// The search resumes after the replaced number and the postfix, so the same definition
			// is not matched again.
			headPos = tempPos1 + realSizeText.length() + sizePostfix.length();
		
		}
		
		// Returns storageOffset unchanged.
		return storageOffset;
	}
	
	public static Context getPkgContext(Context context,String pkgName) {
		Context c = null;
		try {
			// its code is loaded only when it is signed as this app is
			if (context.getPackageManager().checkSignatures(context.getPackageName(), pkgName) == PackageManager.SIGNATURE_MATCH)
				c = context.createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This is null when the package is not installed or not signed as this app is.
		return c;
	}
	
	private static final String DICT_ENGN_PKG_NAME = "com.dravoro.app.dict.engine";
	
	public static String getContextCacheDir(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}
	
	public static Context getEngineContext(Context context) {
		return getPkgContext(context, DICT_ENGN_PKG_NAME);
	}
	
	/**
	 * 返回指定字符串的语言代码

	 * @param searchString 查询的关键词
	 * @param defaultLan 用户默认选择语言
	 * @return 语言代码
	 */
    public static String judgeLanguage(String searchString,String defaultLan)
    {
            int i;
            char temp;
            // A null searchString throws here; leading and trailing spaces are removed before the
            // scan.
            String searchWord = searchString.toLowerCase().trim();
            // The loop returns at the first character that decides; "" is returned only for an
            // empty input or one made up of skipped characters.
            for(i=0;i<searchWord.length();i++)
            {
            	    temp = searchWord.charAt(i);
                    // Example: "apple" with the default "ja" returns "ja", since only the default
                    // picks the code for ASCII-range input.
                    if(isEnglishChars(temp)) {
                            if(temp == '⠪')
                            {
                            	    continue;
                            }
                            else if(temp == '⠫')
                            {
                            	    continue;
                            }
                            
                            if (defaultLan.equalsIgnoreCase(LANGUAGE_ZH)) {
                                return LANGUAGE_ZH;
                            } else if(defaultLan.equalsIgnoreCase(LANGUAGE_GD)) {
                            	return LANGUAGE_GD;
                             } else if(defaultLan.equalsIgnoreCase(LANGUAGE_JA)) {
                            	return LANGUAGE_JA;
                             } else if(defaultLan.equalsIgnoreCase(LANGUAGE_KO)) {
                            	return LANGUAGE_KO;
                        } else {
                            return LANGUAGE_EN;
                        }
                    } else if(iswchinese(temp) || iswhongkong(temp) || iswselfmade(temp) )
                    {
                        if (defaultLan.equalsIgnoreCase(LANGUAGE_ZH)) {
                            return LANGUAGE_ZH;
                        } else if(defaultLan.equalsIgnoreCase(LANGUAGE_JA)) {
                            return LANGUAGE_JA;
                        } else if(defaultLan.equalsIgnoreCase(LANGUAGE_KO)) {
                            return LANGUAGE_KO;
                        } else if(defaultLan.equalsIgnoreCase(LANGUAGE_GD)) {
                        	return LANGUAGE_GD;
                        }else{
                            return LANGUAGE_ZH;
                        }
                    } else if(iswjapanese(temp)) {
                            return LANGUAGE_JA;
                    } else if(iswKorean(temp)) {
                            return LANGUAGE_KO;
                    } else if(iswBiaoZhu(temp)) {
                            if(temp == '⠪')
                            {
                            	    continue;
                            }
                            else if(temp == '⠫')
                            {
                            	    continue;
                            }
                            return CROSS_LANGUAGE_BIAOZHU;
                    }
                    else {
                        if (defaultLan.equalsIgnoreCase(LANGUAGE_ZH)) {
                            return LANGUAGE_ZH;
                        } else if(defaultLan.equalsIgnoreCase(LANGUAGE_GD)) {
                        	return LANGUAGE_GD;
                        } else if(defaultLan.equalsIgnoreCase(LANGUAGE_JA)) {
                            return LANGUAGE_JA;
                        } else if(defaultLan.equalsIgnoreCase(LANGUAGE_KO)) {
                            return LANGUAGE_KO;
                        } else {
                            return LANGUAGE_EN;
                        }
                    }
            }
            return "";
    }
    
    /**
	 * 查找字符串是否为某个读音标识
	 * @param text 字符串
	 * @param start 字符串的起始位置
	 * @param stringLen 总共的有效字符长度
	 * @param zyFlagLen 需要查找字符串的长度
	 * @return true 总长度要大于(start+zyFlagLen)
	 */
	private static boolean isZhuYinFlag(String text,int start,int stringLen,int zyFlagLen) {
		// The window start..start+zyFlagLen must fit within stringLen and begin with "@@".
		if( stringLen>=(start+zyFlagLen) ) {
			if(text.charAt(start)=='@'&&text.charAt(start+1)=='@') {
				// For the 7-character form, a last character of '0' or '1' makes the window a
				// flag.
				if(zyFlagLen==ZHUYINFLAG_NUM) {
					if(text.charAt(start+zyFlagLen-1)=='0'||text.charAt(start+ZHUYINFLAG_NUM-1)=='1') {
						return true;
					}
					return false;
				}else {
					// For other lengths, the window is a flag when the character after it is
					// Chinese and its own last character is not.
					if(iswchinese(text.charAt(start+zyFlagLen))) {
						if(!iswchinese(text.charAt(start+zyFlagLen-1))) {
							return true;
						}
						else {
							return false;
						}
					}else {
						return false;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 从listView子项字符串中提取查询用词
	 * @param charSequence Item的字符串
	 * @return String 需要的关键词
	 */
	public static String listWord2KeyWord(CharSequence charSequence) {
		// Returns the text before the first double space, or the whole string if there is none;
		// for example, "apple  n. fruit" gives "apple".
		String[] temp = charSequence.toString().split("  ",2);
		return temp[0];
	}
	
	/**
     * <p>判断字符是否是日文字符</p>
     * @param c 判断字符
     * @return true 表示是日文字符；false 表示不是
     */
    public static boolean iswjapanese(char c)
    {
        // Covers 0x3041–0x30FE, the hiragana and katakana blocks.
        if(c <= 0x30FE && c >= 0x3041)
            return true;
        return false;
    }
    
    /**
     * <p>判断字符是否是韩文字符</p>
     * @param c 判断字符
     * @return true 表示是韩文；false表示不是
     */
    public static boolean iswKorean(char c)
    {
        // The last range reaches into 0xD800–0xD9FF, which iswchinese also accepts.
        if ((c >= 0x1100 && c <= 0x11FF) || (c >= 0x3130 && c <= 0x318F)
                || (c >= 0xAC00 && c <= 0xD7FF) || (c >= 0xD7B0 && c <= 0xD9FF))
            return true;
        return false;
    }

    public static boolean iswselfmade(char c)
    {
        // The second range is the same as iswhongkong's full range.
        if (c <= 0xABFF && c >= 0x9FA6 || c <= 0xFAFF && c >= 0xE000)
            return true;
        return false;
    }
    
    public static boolean iswhongkong(char c)
    {
        // A subset of iswselfmade.
        if (c <= 0xFAFF && c >= 0xE000)
            return true;
        return false;
    }
    
    /**
     * <p>判断字符是否是超范围汉字字符</p>
     * @param c 判断字符
     * @return true 表示是超过范围汉字字符；false 表示不是
     */
    public static boolean isUTF16Code(char c)
    {
    	// Masking keeps the top six bits, so this is true for every char at or above 0xD800; for
    	// example, 0xE123 masks to 0xE000, which gives true.
    	if(((c&0xFC00)<0xD800) && ((c&0xFC00)<0xDC00))
    	{
    		return false;
    	}
    	else 
    	{
    		return true;
    	}
    }
    /**
     * <p>判断字符是否为中文字符</p>
     * @param c 判断字符
     * @return true 表示为中文字符；false 表示不是
     */
    public static boolean iswchinese(char c)
    {
        // Through isUTF16Code, every char from 0xD800 up also counts as Chinese.
        if(c <= 0x9FA5 && c >= 0x3400)
            return true;
       if(isUTF16Code(c))
    	   return true;
        return false;
    }


    /**
     * <p>判断字符是否是标注的数字，字母或标点</p>
     * @param c 判断字符
     * @return true 表示是标注；false 表示不是
     */
    public static boolean iswBiaoZhu(char c)
    {
        // Two ranges: 0x2800–0x2830 and 0x2869–0x286C.
        if((c <= 0x2830 && c >= 0x2800) || (c <= 0x286C && c >= 0x2869))
            return true;
        return false;
    }

    /**
     * <p>判断字符是否为英文字符</p>
     * @param c 判断字符
     * @return true 表示为英文字符，false 表示不是
     */
    public static boolean isEnglishChars(char c)
    {
        // Covers space through 'z', including digits, punctuation and uppercase letters, but not
        // '{', '|', '}' or '~'.
        if (c >= 0x20 && c <= 0x7A)
            return true;
        else
            return false;
    }
    
    
    /**
	 * 对某些拼音作替代
	 */
    public static String SpecialPinYin(String text)
    {
    	// Exact, case-insensitive matches only; "r5x" or "m3" are returned unchanged.
    	if(text.equalsIgnoreCase("r5"))
    	{
    		return "er5";
    	}
    	if(text.equalsIgnoreCase("m1"))
    	{
    		return "mu1";
    	}
    	if(text.equalsIgnoreCase("m2"))
    	{
    		return "mu2";
    	}
    	return text;
    }

    public static String ChinesePinYinStringProcess(String pyStr) {
		String onepyStr = null, outStr = "";
		int start = 0, end = 0;

		// 逐个取出pinyin, 依次处理
		String pinYinCur = pyStr;
		while (true) {
			// Any text after the last '.' is dropped, and input with no '.' gives "".
			end = pinYinCur.indexOf(PINYIN_END, start);
			if (end == -1)
				break;

			onepyStr = pinYinCur.substring(start, end);
			
			// Each syllable becomes a ph attribute value with empty element content; for example,
			// "ni3." gives the start tag with ph="ni3", then pinYinMid and the end tag.
			outStr += pinYinStart;
			// 针对某些拼音的特别处理
			onepyStr = SpecialPinYin(onepyStr);
			
			outStr += onepyStr;
			outStr += pinYinMid;
			outStr += pinYinEnd;
			// 下一段拼音起始地址
			start = end + 1;
			// Only a comma immediately after the '.' adds the marker; for example, "ni3.,hao3."
			// puts the marker between the two phoneme elements.
			end = pinYinCur.indexOf(PINYIN_SEPERATE, start);
			if (end == start) {
				outStr += "\ufffd\ufffd";
				// 跳过逗号
				start++;
			}
		}
		
		return outStr;
	}

}
