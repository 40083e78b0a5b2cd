/*
 * Int codes for video playback state, Playing (0) through Resume (3).
 */
package com.cydarel.lib.data;

public class CatalogItemVideoStatusEnum {

	public final static int Playing = 0;
	public final static int Paused = 1;
	public final static int Stopped = 2;
    public final static int Resume = 3;
}
