/*
 * Stores voice audio buffers in an SQLite table capped at 50 rows, keeps one website string in a
 * second table, and writes that string to a text file on external storage. openDatabaseHelper
 * (voice table) or openAndInitWebDB (website table) must succeed before the data methods are used.
 * Each database method checks the shared mSqLiteDatabase connection first and returns false, null
 * or -1 while it is null. insertIntoDataBase checks for an existing entry through getDataInfo,
 * byte-reverses the buffer, then either appends a row or overwrites the row chosen by
 * getUpdateData_id. getDataInfo reverses blobs back when it reads them.
 */
package com.dravoro.media.audio.realvoice;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dravoro.view.crosssearchwin.rwlib.NativeRW;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DatabaseHelper {
	
	/**
	 * The database lives under Besta/bxcvc/, while the website file lives directly under bxcvc/ on
	 * external storage.
	 */
	private static final String DATABASE_NAME = "bxcvc.db";
	private static final String DATABASE_FOLDER = "/bxcvc/";
	private static final String WEBSITE_FILE = "web.ini";
	
	/**
	 * The single connection shared by every database method; it stays null until an open method
	 * succeeds, and closeDatabaseHelper closes it.
	 */
	private SQLiteDatabase  mSqLiteDatabase = null;
	
	/**
	 * Cap on rows in the voice table; once it is reached, new entries overwrite the rows with _id
	 * 1 to 50 in turn.
	 */
	private static final int MAX_DATA_COUNT = 50;
	/**
	 * Values of the updtstate column: 1 marks a row written in the current overwrite round, 0
	 * marks a row that may be overwritten next.
	 */
	private static final int UPDATED_DATA = 1;
	private static final int NOT_UPDATED_DATA = 0;
	
	
	/**
	 * Each SQL fragment carries its own surrounding spaces, so the statements below can be built
	 * by plain concatenation.
	 */
	private static final String CREATE_STR_BEGIN = "create table if not exists ";
	private static final String TABLE_VOICE = "BestaVC";
	private static final String TABLE_WEB = "BestaWeb";
	private static final String FIRST_BRACKET = " ( ";
	private static final String SECOND_BRACKET = " ) ";
	
	/**
	 * initSqlStrings declares the voice columns in this order, and getDataInfo relies on it when
	 * it reads datatype at index 6 and data at index 8.
	 */
	private static final String _id = "_id";
	private static final String updtstate = "updtstate";
	private static final String voiceid = "vcid";
	private static final String language = "language";
	private static final String voicetype = "vctype";
	private static final String headword = "headword";
	private static final String datatype = "datatype";
	private static final String length = "length";
	private static final String data = "data";
	
	private static final String website = "website";
	
	private static final String INSERT_INTO = " insert into ";
	private static final String SELECT = " select ";
	private static final String UPDATE = " update ";
	private static final String SET = " set ";
	private static final String COMMA = " , ";
	private static final String EQUAL= " = ";
	private static final String GREATER_THAN = " > ";
	private static final String EQUAL_WHAT = " =? ";
	private static final String AND = " and ";
	private static final String FROM = " from ";
	private static final String WHERE = " where ";
	
	private static final String PRIMARY_KEY = " primary key ";
	
	private static final String INTEGER_TYPE = " integer ";
	private static final String BLOB_TYPE = " blob ";
	private static final String LONG_TYPE = " long ";
	private static final String TEXT_TYPE = " text ";
	private static final String NULL_TYPE = " null ";
	
	public static final int HEADWORD = 0; //headword type
	public static final int SENTENCE = 1; //sentence type
	
	private static final int AUDIO_MP3 = 1; //audio mp3 type
	private static final int AUDIO_VOX = 2; //audio vox type
	
	Context mContext = null;
	NativeRW nativeRW = null;
	String dataPathHead = null;
	
	/**
	 * nativeRW is always null here because the field starts null, so each instance creates its own
	 * NativeRW and reads the common directory once. An empty directory string makes the open
	 * methods fall back to external storage.
	 */
	public DatabaseHelper(Context context)
	{
		mContext = context;
		if(nativeRW == null)
		{
			nativeRW = new NativeRW();
			dataPathHead = nativeRW.getCommonalityDir();
		}
	}
	
	/**
	 * Rewrites web.ini only when it already exists: the file is deleted and written again with
	 * webString. If the file is absent or storage is not mounted, nothing happens.
	 */
	public void updateWebsiteFile(String webString)
	{
		if(webString == null)
		{
			return;
		}
		File storages;
		storages = Environment.getExternalStorageDirectory();
		String stateString;
		stateString = Environment.getExternalStorageState();
		String dbpath;
		File path;
		
		if (stateString.equals(Environment.MEDIA_MOUNTED))
		{
			File file = new File((storages.getPath() + DATABASE_FOLDER), WEBSITE_FILE);
			if(file.exists())
			{
				file.delete();
				dbpath = (storages.getPath() + DATABASE_FOLDER) + WEBSITE_FILE;
				path = new File((storages.getPath()), DATABASE_FOLDER);
				path.mkdirs();
				RandomAccessFile webfileAccessFile = null;
				
				try {
					// writeBytes keeps only the low eight bits of each char, so the file holds one
					// byte per character of webString.
					webfileAccessFile = new RandomAccessFile(dbpath, "rw");
					try {
						webfileAccessFile.writeBytes(webString);
					} catch (IOException e) {
						e.printStackTrace();
					}
					webfileAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}		
		

	}

	/**
	 * Writes webString to bxcvc/web.ini only when the file does not exist yet, and creates the
	 * folder first. An existing file is left unchanged; replacing its content goes through
	 * updateWebsiteFile.
	 */
	public void createWebsiteFile(String webString)
	{
		File storages;
		storages = Environment.getExternalStorageDirectory();
		String stateString;
		stateString = Environment.getExternalStorageState();
		String dbpath;
		File path;
		
		if (stateString.equals(Environment.MEDIA_MOUNTED))
		{
			File file = new File((storages.getPath() + DATABASE_FOLDER), WEBSITE_FILE);
			if(file.exists())
			{
				return;
			}
			else
			{
				dbpath = (storages.getPath() + DATABASE_FOLDER) + WEBSITE_FILE;
				path = new File((storages.getPath()), DATABASE_FOLDER);
				path.mkdirs();
				RandomAccessFile webfileAccessFile = null;
				
				try {
					webfileAccessFile = new RandomAccessFile(dbpath, "rw");
					try {
						webfileAccessFile.writeBytes(webString);
					} catch (IOException e) {
						e.printStackTrace();
					}
					webfileAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Stores one audio buffer unless a matching entry is already present: matching is by voice id,
	 * or by filtered headword when id is -1. Returns true whenever the database is open, whether
	 * the row was added, overwritten or already present, or no target row was found.
	 */
	public boolean insertIntoDataBase(long id, int lang,
			           int type, String headword, int dttype, int dtlength,
			           byte[] buffer)
	{
		if(mSqLiteDatabase == null)
		{
			return false;
		}
		
		//check if headword has already exist.
		boolean isExist = dataAlreadyInDatabase(id, headword, lang, type);
		
		if(isExist)
		{
			return true;
		}
		
		
		// data is stored byte-reversed
		byte[] savebuf = new byte[buffer.length];
		int i = 0;
		int j = buffer.length - 1;
		
		for(i = 0; i < buffer.length; i++)
		{
			savebuf[i] = buffer[j];
			j--;
		}
		
		int count = getDataInfoCount();
		
		// Below the cap, a new row is appended with updtstate 1. At the cap, getUpdateData_id
		// chooses the row to overwrite, and a dataId of -1 or 0 skips the write.
		if((count < MAX_DATA_COUNT)&&(count >= 0))
		{
			insertDataInfo(1, id, lang, type, headword, 
					dttype, dtlength, savebuf);
		}
		else
		{
			int dataId = getUpdateData_id();
			if(dataId > 0)
			{
				updateDataInfo(dataId, id, lang, type, headword, 
						dttype, dtlength, savebuf);
			}

		}
		return true;
	}
	
	/**
	 * 
	 * @param state
	 * @param id
	 * @param lang
	 * @param vctype
	 * @param text
	 * @param dttype
	 * @param dtlength
	 * @param buffer
	 */
	public boolean insertDataInfo(int state, long id, int lang,
			                   int vctype, String text, int dttype, 
			                   int dtlength, byte[] buffer)
	{
		if(mSqLiteDatabase == null)
		{
			return false;
		}
		
		// The insert supplies every column except _id, which AUTOINCREMENT assigns, and the eight
		// placeholders are bound in the same order as the column list. A failed insert is only
		// logged, and the method still returns true.
		String sqlInsertString = INSERT_INTO + TABLE_VOICE 
								 + FIRST_BRACKET + updtstate + COMMA + voiceid + COMMA + language + COMMA + voicetype
								 + COMMA + headword + COMMA + datatype + COMMA + length + COMMA + data
								 + SECOND_BRACKET
								 + " values "
								 + FIRST_BRACKET + "?" + COMMA + "?" + COMMA + "?" + COMMA + "?"
								 + COMMA + "?" + COMMA + "?"
								 + ", ?, ?" + SECOND_BRACKET;
		
		try
		{
			mSqLiteDatabase.execSQL(sqlInsertString, new Object[]{state, id, lang,
											vctype, text, dttype, dtlength, buffer});
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * 
	 * @param voiceID
	 * @param head_sentence
	 * @param language
	 * @param vctype
	 */
	public boolean dataAlreadyInDatabase(long voiceID, String head_sentence, int language, int vctype)
	{
		// Passes null for the data type output, so only whether getDataInfo returns a buffer
		// decides the answer.
		byte[] buf = getDataInfo(voiceID, head_sentence, language, vctype, null);
		
		if(buf == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Returns the stored buffer in its original byte order, or null when the database is closed,
	 * nothing matches, or the text cannot be filtered. A voice id other than -1 matches on
	 * voiceid, language and type; with -1, the headword column is matched against filtered text. A
	 * non-null dttype receives the row's datatype value in its first element.
	 */
	public byte[] getDataInfo(long voiceID, String text, int lang, int vctype, byte[] dttype)
	{
		if(mSqLiteDatabase == null)
		{
			return null;
		}
		
		Cursor cur = null;
		byte[] buf = null;
		
		String queryString = null;
		
		String filterText = null;
		
		String[] parmStrings = null;
		
		String[] col = {_id, updtstate , voiceid, language, voicetype, headword, datatype, length, data};
		
		if(voiceID != -1)
		{
			queryString = voiceid + EQUAL + Long.toString(voiceID)
			         + AND + language + EQUAL + Integer.toString(lang)
			         + AND + voicetype + EQUAL + Integer.toString(vctype);
		}
		else
		{
			if(text == null)
			{
				return null;
			}
			else
			{
				// Only English headwords and English or Japanese sentences have a filter; any
				// other pair of language and type returns null without querying.
				if((vctype == HEADWORD)&&((lang == BestaPlayRealVoice.ENGLISH_LANGUAGE)))
				{
					filterText = SearchMethod.EnglishKeyWordFilter(text, 0);
				}
				else if((vctype == SENTENCE)&&((lang == BestaPlayRealVoice.ENGLISH_LANGUAGE)
						||(lang == BestaPlayRealVoice.JAPANESE_LANGUAGE)))
				{
					filterText = SentenceVoice.FilterStringForVoice(text, lang);
				}
				else
				{
					return null;
				}
			}
			
			if(filterText == null)
			{
				return null;
			}
			
			// The filtered text is bound as a query parameter rather than concatenated into the
			// SQL.
			queryString = headword + EQUAL_WHAT;
			
			parmStrings = new String[] {filterText};
		}
		
		int count = 0;
		
		try
		{
			cur = mSqLiteDatabase.query(TABLE_VOICE, col, queryString, parmStrings, null, null, null);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			return null;
		}
		
		count = cur.getCount();
		// Only the first matching row is read; any further matches are ignored.
		if(count > 0)
		{
			cur.moveToFirst();
			try
			{
				buf = cur.getBlob(8);				
				if(dttype != null)
				{
					dttype[0] = (byte) cur.getInt(6);
				}
				
			}
			
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		cur.close();
		
		if(buf != null)
		{
			// data is stored byte-reversed
			byte[] savebuf = new byte[buf.length];
			
			int i = 0;
			int j = buf.length - 1;
			
			for(i = 0; i < buf.length; i++)
			{
				savebuf[i] = buf[j];
				j--;
			}
			return savebuf;
		}
		else
		{
			return buf;
		}
	}
	
	/**
	 * id -1 resets the update state of all rows, otherwise the row with this id is overwritten.
	 * @param id
	 * @param voiceID
	 * @param lang
	 * @param vctype
	 * @param text
	 * @param dttype
	 * @param dtlength
	 * @param buffer
	 */
	public boolean updateDataInfo(int id, long voiceID, int lang, int vctype, String text,
			int dttype, int dtlength, byte[] buffer)
	{
		if(mSqLiteDatabase == null)
		{
			return false;
		}
		
		// The reset branch ignores every other argument; getUpdateData_id uses it to start a new
		// overwrite round.
		if(id == -1)
		{
			String sqlString = UPDATE + TABLE_VOICE +
	                SET + updtstate + EQUAL_WHAT 
	                + WHERE + updtstate + EQUAL_WHAT;
			
			try
			{
				mSqLiteDatabase.execSQL(sqlString, new Object[]{NOT_UPDATED_DATA, UPDATED_DATA});
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Overwrites every column of the row whose _id equals id and marks it updtstate 1, so
			// it counts toward the current round.
			String sqlString = UPDATE + TABLE_VOICE +
	                SET + updtstate + EQUAL_WHAT + COMMA + voiceid + EQUAL_WHAT
	                + COMMA + language + EQUAL_WHAT + COMMA + voicetype + EQUAL_WHAT
	                + COMMA + headword + EQUAL_WHAT + COMMA + datatype
	                + EQUAL_WHAT	+ COMMA + length + EQUAL_WHAT + COMMA + data + EQUAL_WHAT
	                + WHERE	+ _id + EQUAL_WHAT;
			
			try
			{
				mSqLiteDatabase.execSQL(sqlString, new Object[]{UPDATED_DATA, voiceID, lang,
						vctype, text, dttype, dtlength, buffer, id});
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}

		return true;
	}
	
	/**
	 * get the id of the row to be overwritten next.
	 */
	public int getUpdateData_id()
	{
		if(mSqLiteDatabase == null)
		{
			return -1;
		}
		
		
		int count = 0;
		int id = -1;
		Cursor cursor = null;
		String queryString = updtstate + EQUAL + UPDATED_DATA;
		String[] col = {updtstate};
		
		count = getDataInfoCount();
		
		// Below the cap there is nothing to overwrite, so -1 tells insertIntoDataBase to skip the
		// update.
		if(count < MAX_DATA_COUNT)
		{
			return id;
		}
		
		try
		{
			cursor = mSqLiteDatabase.query(TABLE_VOICE, col, queryString, null, null, null, null);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			return -1;
		}
		
		if(cursor != null)
		{
			count = cursor.getCount();
			// Example: after 50 inserts, all rows have updtstate 1, so the 51st insert resets them
			// to 0 and gets id 1. Row 1 is then written with state 1, the next call counts 1 and
			// returns 2, and so on until all 50 rows are set again. The chosen ids follow the _id
			// values 1 to 50 that AUTOINCREMENT gave the first rows.
			if(count == MAX_DATA_COUNT)
			{
				updateDataInfo(-1, 0, 0, 0, null, 0, 0, null);
				id = 1;
			}
			else
			{
				id = count + 1;
			}
			cursor.close();
		}
		
		return id;
	}
	
	/**
	 * get the data counts to judge if it is enough to store.
	 */
	public int getDataInfoCount()
	{
		if(mSqLiteDatabase == null)
		{
			return -1;
		}
		
		int count = -1;
		Cursor cursor = null;
		// _id > 0 matches every AUTOINCREMENT row, so this counts the whole table; -1 signals a
		// closed database or a failed query.
		String queryString = _id + GREATER_THAN + 0;
		String[] col = {_id};
		
		try
		{
			cursor = mSqLiteDatabase.query(TABLE_VOICE, col, queryString, null, null, null, null);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			return -1;
		}
		
		
		if(cursor != null)
		{
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	private String initSqlStrings()
	{
		// IF NOT EXISTS lets openDatabaseHelper run this on every open without losing stored rows.
		String sqlString = CREATE_STR_BEGIN + TABLE_VOICE + FIRST_BRACKET
							+ _id +	INTEGER_TYPE +	" PRIMARY KEY AUTOINCREMENT " + COMMA
							+ updtstate + INTEGER_TYPE + COMMA + voiceid + LONG_TYPE + COMMA
							+ language + INTEGER_TYPE + COMMA + voicetype + INTEGER_TYPE +	COMMA
							+ headword + TEXT_TYPE + COMMA + datatype + INTEGER_TYPE + COMMA
							+ length + INTEGER_TYPE + COMMA +	data + BLOB_TYPE + SECOND_BRACKET;
		
		return sqlString;
	}
		
	/**
	 * An identical string already stored leaves the table unchanged. An empty table gets an
	 * insert, and otherwise row _id 1 is overwritten. Example: row 1 holds "a"; passing "b" finds
	 * no match, counts one row and updates row 1 to "b".
	 */
	public boolean InsertWebSiteDB(String websiteString)
	{
		if((mSqLiteDatabase == null)||(websiteString == null))
		{
			return false;
		}
		
		String sqlInsertString = null;
		Cursor cur = null;
		String[] col = {_id, website};
		String queryString = website + EQUAL_WHAT;
		String[] parmStrings = {websiteString};
		int count = 0;
		// This query and the insert below let an SQLException reach the caller; the insert closes
		// its cursor first.
		cur = mSqLiteDatabase.query(TABLE_WEB, col, queryString, parmStrings, null, null, null);		
		count = cur.getCount();
		
		if(count == 0)
		{
			cur.close();
			
			String[] idcol = {_id};
			queryString = _id + GREATER_THAN + 0;
			cur = mSqLiteDatabase.query(TABLE_WEB, idcol, queryString, null, null, null, null);
			count = cur.getCount();
			
			if(count == 0)
			{
				sqlInsertString = INSERT_INTO + TABLE_WEB 
						 + FIRST_BRACKET
						 + website
						 + SECOND_BRACKET
						 + " values "
						 + FIRST_BRACKET + "?"
						 + SECOND_BRACKET;

				try
				{
					mSqLiteDatabase.execSQL(sqlInsertString, new Object[]{websiteString});
				}
				catch(SQLException e)
				{
					cur.close();
					throw e;
				}

			}
			else
			{
				String sqlUpdateString = UPDATE + TABLE_WEB +
		                SET + website + EQUAL_WHAT
		                + WHERE + _id	+ EQUAL_WHAT;
				    
				try
				{
				    mSqLiteDatabase.execSQL(sqlUpdateString, new Object[]{websiteString, 1});
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}	
			}
		}
		
		cur.close();
		
		return true;
	}	
	
	/**
	 * Reads row _id 1, the row InsertWebSiteDB inserts first and overwrites later; returns null
	 * when that row is missing.
	 */
	public String getWebSiteStringFromDB()
	{
		if(mSqLiteDatabase == null)
		{
			return null;
		}
		
		int count = 0;
		Cursor cur = null;
		String[] col = {_id, website};
		String queryString = _id + EQUAL + 1;
		String[] parmStrings = null;
		String websiteString = null;
		cur = mSqLiteDatabase.query(TABLE_WEB, col, queryString, parmStrings, null, null, null);
		count = cur.getCount();
		
		if(count > 0)
		{
			cur.moveToFirst();
			websiteString = cur.getString(1);
		}
		
		cur.close();
		
		return websiteString;
	}
	
	/**
	 * Opens the same bxcvc.db file as openDatabaseHelper but creates only the website table.
	 * Returns true only when a connection exists and the create statement ran. If dataPathHead is
	 * empty and storage is not mounted, no open is attempted, and the result is false unless a
	 * connection was already held.
	 */
	public boolean openAndInitWebDB()
	{
		String dbpath = null;
		boolean ret = false;
		if(dataPathHead.equals(""))
		{
			File storages;
			storages = Environment.getExternalStorageDirectory();
			String stateStorage;
			stateStorage = Environment.getExternalStorageState();

			File path;
			String voiceFolder = "Besta" + DATABASE_FOLDER;

			if(stateStorage.equals(Environment.MEDIA_MOUNTED))
			{
				dbpath = storages.getPath() + "/Besta" + DATABASE_FOLDER + DATABASE_NAME;
				path = new File((storages.getPath()), voiceFolder);
				
				path.mkdirs();
				
				try
				{
					mSqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
					Log.i("DatabaseHelper", "open db");
				}
				
				catch(SQLException e)
				{
					e.printStackTrace();
					Log.i("DatabaseHelper", "open db fail");
					
					return false;
				}
			}
		}
		else
		{
			String voiceFolder = "Besta" + DATABASE_FOLDER;
			File path = new File(dataPathHead, voiceFolder);
			path.mkdirs();
			// With a common directory, the same relative path Besta/bxcvc/bxcvc.db is built under
			// it instead of under external storage.
			dbpath = dataPathHead + "/Besta" + DATABASE_FOLDER + DATABASE_NAME;
			try
			{
				mSqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
				Log.i("DatabaseHelper", "open db");					
			}						
			catch(SQLException e)
			{
				e.printStackTrace();
				Log.i("DatabaseHelper", "open db fail");
				
				return false;
			}
		}
		
		if(mSqLiteDatabase != null)
		{
			String sqlString = CREATE_STR_BEGIN + TABLE_WEB + FIRST_BRACKET
								+ _id +	INTEGER_TYPE +	" PRIMARY KEY AUTOINCREMENT " + COMMA
								+ website + TEXT_TYPE 
								+ SECOND_BRACKET;
			
			try
			{
				mSqLiteDatabase.execSQL(sqlString);
				ret = true;
			}
			catch(SQLException e)
			{
				e.printStackTrace();
				
				return false;
			}
		}
		return ret;
	}
	
	/**
	 * Opens bxcvc.db and creates the voice table if needed. ret starts true, so the result is true
	 * unless the open or the create throws, including when storage is unmounted and no connection
	 * exists; the data methods then fail through their null checks.
	 */
	public boolean openDatabaseHelper()
	{
		String dbpath = null;
		boolean ret = true;
		if(dataPathHead.equals(""))
		{
			File storages;
			storages = Environment.getExternalStorageDirectory();
			String stateStorage;
			stateStorage = Environment.getExternalStorageState();

			File path;
			String voiceFolder = "Besta" + DATABASE_FOLDER;

			if(stateStorage.equals(Environment.MEDIA_MOUNTED))
			{
				dbpath = storages.getPath() + "/Besta" + DATABASE_FOLDER + DATABASE_NAME;
				path = new File((storages.getPath()), voiceFolder);
				
				path.mkdirs();
				
				try
				{
					mSqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
					Log.i("DatabaseHelper", "open db");
				}
				
				catch(SQLException e)
				{
					e.printStackTrace();
					Log.i("DatabaseHelper", "open db fail");
					
					return false;
				}
			}
		}
		else
		{
			String voiceFolder = "Besta" + DATABASE_FOLDER;
			File path = new File(dataPathHead, voiceFolder);
			path.mkdirs();
			dbpath = dataPathHead + "/Besta" + DATABASE_FOLDER + DATABASE_NAME;
			try
			{
				mSqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
				Log.i("DatabaseHelper", "open db");					
			}						
			catch(SQLException e)
			{
				e.printStackTrace();
				Log.i("DatabaseHelper", "open db fail");
				
				return false;
			}
		}
		
		if(mSqLiteDatabase != null)
		{
			String sqlIniString = initSqlStrings();
			try
			{
				mSqLiteDatabase.execSQL(sqlIniString);
			}
			catch(SQLException e)
			{
				e.printStackTrace();
				
				return false;
			}
		}
		return ret;
	}
	
	
	public void closeDatabaseHelper()
	{
		// Checking isOpen makes repeated calls, or calls before any open, do nothing.
		if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen())
		{
			mSqLiteDatabase.close();
			Log.i("DatabaseHelper", "close db ");
		}
	}
}
