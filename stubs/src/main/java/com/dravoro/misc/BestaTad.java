package com.dravoro.misc;

import android.os.Build;

/**
 * Stand-in for the device's serial number service: the system property besta.serial, else the
 * device's Build serial.
 */
public class BestaTad {

	public static String getSN() {
		return System.getProperty("besta.serial", Build.SERIAL);
	}
}
