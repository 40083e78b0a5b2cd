/*
 * Two integer sort-direction codes: 0 ascending, 1 descending.
 */
package com.cydarel.lib.data.enums;

public class SortDirection {
	public static int Ascending = 0;
	public static int Descending = 1;
}
