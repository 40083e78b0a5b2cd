/*
 * Builds text for byte counts with a unit suffix taken from SizeUnit.
 */
package com.cydarel.app.util;

public class FileSizeConverter {

	
	private static int INC_SIZE = 1024;
	
	public static enum SizeUnit {
		B, KB, MB, GB
	};
	
	public static String getSize(long sizeFrom, SizeUnit sizeUntil) {
		
		String value = "";
		
		switch (sizeUntil) {
		case B:
			value = String.valueOf(sizeFrom);
			break;
		}
		
		// The unit name is appended after a space.
		return value + " " + sizeUntil.toString();
	}
	
	public static String getSize(long count) {
		
		// Defaults to appending the unit, e.g. 2048 gives "2048B" with no space between number and
		// unit.
		return getSize(count, true);		
	}	
	public static String getSize(long count, boolean appendSizeUnit) {
		String extra = appendSizeUnit ? SizeUnit.B.toString() : "";
		if (count < INC_SIZE)
			return String.valueOf(count) + extra;
		
		if (count < (INC_SIZE * INC_SIZE))
			return String.valueOf(count) + extra;
		
		if (count < (INC_SIZE * INC_SIZE * INC_SIZE))
			return String.valueOf(count) + extra;
		else
			return String.valueOf(count) + extra;
	}
}
