/*
 * Plain int codes for a catalog item's status, Unknown (0) through Booked (13). They are not an
 * enum, so any int is accepted where one is expected, and the values must stay distinct.
 */
package com.cydarel.lib.data;

public class CatalogItemStatus {
	public final static int Unknown = 0;
	public final static int Downloading = 1;
	public final static int Downloaded = 2;
	public final static int Favorite = 3;
	public final static int FailedDownload = 4;
	public final static int Verifying = 5;
	public final static int NeedToDownload = 6;
    public final static int History = 7;
    public final static int Cloud = 8;
    public final static int Rented = 9;
    public final static int Purchased = 10;
    public final static int RentedHistory = 11;
    public final static int Alacarte = 12;
    public final static int Booked = 13;
}
