/*
 * Defines string constants for navigation and playback command names, held as non-final public
 * static fields.
 */
package com.cydarel.app.remoteclient;

public class RemoteClientMessages
{
	public static String NAVIGATE = "navigate";
	public static String BACK = "back";
	public static String PLAY = "play";
	public static String PAUSE = "pause";
	public static String STOP = "stop";
	public static String REWIND = "rewind";
	public static String forward = "forward";
}
