/*
 * Pair of ints for one device service, both 0 until set; filled from DeviceId's service attributes
 * or by isPackageService, where ServiceLevel holds the offer type.
 */
package com.cydarel.lib.data;

public class DeviceServiceIds {
	
	public int ServiceLevel = 0;
	public int ServiceId = 0;
	
}
