/*
 * Declares an empty utility class with no fields or methods.
 */
package com.cydarel.app.util;

public class CacheUtil {
	
}
