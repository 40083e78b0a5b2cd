/*
 * Plain int codes for catalog item kinds, Unknown (0) through Search (5).
 */
package com.cydarel.lib.data;

public class CatalogItemType {
	public final static int Unknown = 0;
	public final static int Category = 1;
	public final static int Program = 2;
	public final static int Channel = 3;
	public final static int Content = 4;
	public final static int Search = 5;
}
