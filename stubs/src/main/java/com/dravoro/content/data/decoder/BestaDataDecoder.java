package com.dravoro.content.data.decoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the device's data file decoder. The device's encryption is its maker's and unknown,
 * so this reads the files as they are and ignores the key. Absolute paths are opened as given,
 * relative ones under the data root from the system property besta.data.root (default "/").
 */
public class BestaDataDecoder {

	private RandomAccessFile file = null;

	public boolean init(String key) {
		return true;
	}

	public boolean open(String path) {
		close();
		File f = new File(path);
		if (!f.isAbsolute()) {
			f = new File(System.getProperty("besta.data.root", "/"), path);
		}
		try {
			file = new RandomAccessFile(f, "r");
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean get(byte[] buf) {
		return get(buf, 0, buf.length);
	}

	/**
	 * True only when all count bytes were read.
	 */
	public boolean get(byte[] buf, int off, int count) {
		try {
			file.readFully(buf, off, count);
			return true;
		} catch (IOException | NullPointerException e) {
			return false;
		}
	}

	public boolean setPointer(int pos, int whence) {
		try {
			file.seek(whence == 1 ? file.getFilePointer() + pos : pos);
			return true;
		} catch (IOException | NullPointerException e) {
			return false;
		}
	}

	public long getPointer() {
		try {
			return file.getFilePointer();
		} catch (IOException | NullPointerException e) {
			return -1;
		}
	}

	public long getSize() {
		try {
			return file.length();
		} catch (IOException | NullPointerException e) {
			return -1;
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

	public void deinit() {
		close();
	}
}
