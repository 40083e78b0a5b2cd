package com.cydarel.lib.webserver;

/**
 * Static class for streamserver_access entries across all implementations
 *
 */
public class FileAccessLogStatic {
	//Entry string;
	public static String accessLogMsg = "";
}
