/*
 * Integer codes for sort orders, numbered 0 to 10 and kept as public static int fields, so callers
 * pass them as plain int values.
 */
package com.cydarel.lib.data.enums;

public class OrderEnums {
	public static int Any = 0;
	public static int Popularity = 1;
	public static int LastUpdated = 2;
	public static int Viewed = 3;
	public static int PlayOrder = 4;
	public static int CreateDate = 5;
	public static int DateAdded = 6;
	public static int PlayOrderLatest = 7;
	public static int PlayOrderStrict = 8;

    public static int DateViewedRecent = 9;
    public static int DateViewedOldest = 10;
}
