/*
 * Reads a voice data file through one set of calls that dispatch on two flags to one of three back
 * ends: a BestaDataDecoder in decode mode, NativeRW otherwise, or a RandomAccessFile in the debug
 * and fallback branches. Init must run first, because it creates the NativeRW and sets the mode.
 * Open then opens the file, and Seek, Read, SkipBytes, GetSize and GetPointer act on it. Close and
 * DeInit release it.
 */
package com.dravoro.media.audio.realvoice;

import android.os.Build;
import android.util.Log;

import com.dravoro.content.data.decoder.BestaDataDecoder;
import com.dravoro.view.crosssearchwin.rwlib.NativeRW;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileAccess{
	
	private BestaDataDecoder mBestaDataDecoder = null;
	private RandomAccessFile mRandomAccessFile = null;
	/**
	 * Selects the back end in every method: true means the decoder, false means NativeRW unless
	 * isDebugData is set.
	 */
	private boolean isDecodeData = false;
	private boolean isDebugData = false;
	/**
	 * decodepath marks paths whose key file is looked up under /besta/; notDecodepath is prefixed
	 * to relative names in the NativeRW branch.
	 */
	String decodepath = "data/com.dravoro.data.voice/";
	String notDecodepath = "/voice/";
	String debugPath = "/sdcard/voice/";
	NativeRW nativeRW;
	String dataPathHead;
	
	
	/**
	 * Key text from the most recent key file read by Open, passed to the decoder's init.
	 */
	String publishedkey;
	
	boolean isDecodeData()
	{
		return isDecodeData;
	}
	
	/**
	 * Decoding is chosen only when the common directory is empty. filename is not used, and the
	 * result is always true.
	 */
	public boolean Init(String filename)
	{
		boolean ret = true;
		
		nativeRW = new NativeRW();
		dataPathHead = nativeRW.getCommonalityDir();
		
		if(!dataPathHead.equals(""))
		{
			isDecodeData = false;
		}
		else
		{
			isDecodeData = true;
		}	

		return ret;	
	}
	
	/**
	 * Releases the decoder only in decode mode; closing the open file is done by Close.
	 */
	public void DeInit()
	{
		Log.i("FileAccess", "deinit file!");
		if(isDecodeData == true)
		{
			if(mBestaDataDecoder != null)
			{
				mBestaDataDecoder.deinit();
			}
		}
	}
	
	public void Close()
	{
		Log.i("FileAccess", "Close file!");
		if(isDecodeData == true)
		{
			if(mBestaDataDecoder != null)
			{
				mBestaDataDecoder.close();
			}
			else
			{
				try
				{
					mRandomAccessFile.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			if(isDebugData != true)
			{
				nativeRW.close();
			}
			else
			{
				try
				{
					mRandomAccessFile.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * In decode mode, Open reads the key file next to filename, creates a new decoder, initialises
	 * it with the key and opens the data file. Otherwise the file is opened through NativeRW.
	 */
	public boolean Open(String filename, String mode)
	{
		boolean ret = false;
		int start = 0;
		int end;
		String path = filename;
		
		if(isDecodeData == true)
		{
			RandomAccessFile randomAccessFile = null;
			// end becomes the position just after the last '.' in the file name
			while((start = filename.indexOf(".", end = start)) != -1)
			{	
				start = start + 1;
			}
			// Example: "a/b/voice.dat" leaves end at 10 and gives the key path "a/b/voice.key"; a
			// name with no '.' leaves end at 0, giving just "key".
			String keypath = filename.substring(0, end);
			keypath = keypath.concat("key");
			// Paths under data/com.dravoro.data.voice/ take their key file from the same relative
			// path under /besta/.
			if(keypath.contains(decodepath) == true)
			{
				keypath = "/besta/" + keypath;
			}
			
			File file = new File(keypath);
			
			if(file.exists() == true)
			{
				try
				{
					randomAccessFile = new RandomAccessFile(file, "r");
				}
				catch(FileNotFoundException e)
				{
					e.printStackTrace();
				}
				
				try
				{
					// The key is the first line of the file. If the key file is missing or
					// can't be opened, publishedkey keeps the value from a previous Open, or null
					// on the first call.
					if(randomAccessFile != null)
					{
						publishedkey = randomAccessFile.readLine();
						randomAccessFile.close();
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Log.i("FileAccess", "no key file: " + keypath);
			}
			
			mBestaDataDecoder = new BestaDataDecoder();
			ret = mBestaDataDecoder.init(publishedkey);
			// Only the result of open is returned; the value from init is overwritten.
			ret = mBestaDataDecoder.open(path);
		}
		else
		{
			if(isDebugData != true)
			{
				// Names containing "sdcard" are used as given; other names are placed under
				// /voice/, so "en.dat" opens "/voice/en.dat".
				if(path.contains("sdcard") == true)
				{
					path = filename;
				}
				else
				{
					path = notDecodepath + filename;
				}
				
				ret = nativeRW.open(path);
			}
			else
			{
				ret = true;
			}
		}

		Log.i("FileAccess", "file open return value = " + ret);
		
		return ret;
	}
	
	/**
	 * The NativeRW branch queries no size, so the result there is 0; GetPointer behaves the same
	 * way.
	 */
	public long GetSize()
	{		
		long length = 0;
		
		if(isDecodeData == true)
		{
			if(mBestaDataDecoder != null)
			{
				length = mBestaDataDecoder.getSize();
			}
			else
			{
				try
				{
					length = mRandomAccessFile.length();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			if(isDebugData == true)
			{
				try
				{
					length = mRandomAccessFile.length();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return length;
	}
	
	public long GetPointer()
	{
		long location = 0;
		
		if(isDecodeData == true)
		{
			if(mBestaDataDecoder != null)
			{
				location = mBestaDataDecoder.getPointer();
			}
			else
			{
				try
				{
					location = mRandomAccessFile.getFilePointer();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			if(isDebugData == true)
			{
				try
				{
					location = mRandomAccessFile.getFilePointer();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return location;
	}
	
	public boolean Seek(long offset)
	{
		boolean ret = true;
		
		if(isDecodeData == true)
		{
			if(mBestaDataDecoder != null)
			{
				// The cast truncates offsets above Integer.MAX_VALUE; origin 0 positions
				// absolutely, while SkipBytes passes origin 1 to NativeRW for a relative move.
				ret = mBestaDataDecoder.setPointer((int)offset, 0);
			}
			else
			{
				try
				{
					mRandomAccessFile.seek(offset);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			if(isDebugData != true)
			{
				nativeRW.setPointer((int)offset, (char) 0);
			}
			else
			{
				try
				{
					mRandomAccessFile.seek(offset);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return ret;
	}
	
	public boolean Read(byte[] buffer)
	{
		boolean ret = true;
		
		if(isDecodeData == true)
		{
			if(mBestaDataDecoder != null)
			{
				ret = mBestaDataDecoder.get(buffer);
			}
			else
			{
				try
				{
					mRandomAccessFile.read(buffer);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			if(isDebugData == true)
			{
				try
				{
					mRandomAccessFile.read(buffer);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Succeeds only when NativeRW returns exactly buffer.length bytes; the
				// RandomAccessFile branches return true however many bytes were read.
				ret = nativeRW.get(buffer, buffer.length) == buffer.length;
			}
		}
		
		return ret;
	}
	
	public boolean Read(byte[] buffer, int offset, int count)
	{
		boolean ret = true;
		
		if(isDecodeData == true)
		{
			if(mBestaDataDecoder != null)
			{
				ret = mBestaDataDecoder.get(buffer, offset, count);
			}
			else
			{
				try
				{
					mRandomAccessFile.read(buffer, offset, count);
				}
				catch(IOException e)
				{
					e.printStackTrace();
					ret = false;
				}
			}
		}
		else
		{
			if(isDebugData != true)
			{
				// nativeRW.get fills from index 0, so the bytes are copied to offset.
				byte[] part = new byte[count];
				ret = nativeRW.get(part, count) == count;
				System.arraycopy(part, 0, buffer, offset, count);
			}
			else
			{
				try
				{
					mRandomAccessFile.read(buffer, offset, count);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Accepts every path without inspecting it.
	 */
	public boolean Verify(String path)
	{
		return true;
	}
	
	public void SkipBytes(int count)
	{
		long position = 0;
		
		if(isDecodeData == true)
		{
			if(mBestaDataDecoder != null)
			{
				// The decoder is moved relatively by reading its position and setting position
				// plus count as an absolute offset.
				position = mBestaDataDecoder.getPointer();
				mBestaDataDecoder.setPointer((int)position+count, 0);
			}
			else
			{
				try
				{
					mRandomAccessFile.skipBytes(count);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			if(isDebugData != true)
			{
				nativeRW.setPointer(count, (char) 1);
			}
			else
			{
				try
				{
					mRandomAccessFile.skipBytes(count);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private String getInfo(){
		return Build.PRODUCT;
	}

}
