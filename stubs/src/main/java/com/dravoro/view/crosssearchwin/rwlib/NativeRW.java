package com.dravoro.view.crosssearchwin.rwlib;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the device's native file reader. The device's data folder comes from the system
 * property nativerw.dir; unset, it is empty and callers fall back to their other storage.
 */
public class NativeRW {

	private RandomAccessFile file = null;

	public String getCommonalityDir() {
		return System.getProperty("nativerw.dir", "");
	}

	/**
	 * Opens path under the data folder for reading.
	 */
	public boolean open(String path) {
		close();
		try {
			file = new RandomAccessFile(getCommonalityDir() + path, "r");
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads up to count bytes into buf and returns how many were read.
	 */
	public int get(byte[] buf, int count) {
		try {
			return file == null ? -1 : file.read(buf, 0, count);
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * whence 0 moves to pos, 1 moves pos bytes on from the current position.
	 */
	public boolean setPointer(int pos, char whence) {
		try {
			file.seek(whence == 1 ? file.getFilePointer() + pos : pos);
			return true;
		} catch (IOException | NullPointerException e) {
			return false;
		}
	}

	public void close() {
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		file = null;
	}
}
