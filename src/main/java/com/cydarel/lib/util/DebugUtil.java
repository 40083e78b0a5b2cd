package com.cydarel.lib.util;

import android.util.Log;

import com.cydarel.lib.common.Constants;

/**
 * DebugUtil provides a convenient location for report helper methods.
 * LogD, LogE, and LogI are wrappers that ensure the more standardized logging mechanisms are properly called. 
 * LogD is for debug messages, LogE is for error messages, and LogI is for info messages.
 * 
 * Logging only happens when Constants.Debug() is true.
 * 
 */
public class DebugUtil {

    /**
     * Always returns s. The throwable's text is appended only when Constants.Debug() is true, so
     * the returned string depends on that setting.
     */
    public static String LogD(Object o, String s, Throwable tr) {
    	if (Constants.Debug()) {
    		Log.d(logName(o), s, tr);
    		if (tr != null) {
    			s += " Error: " + tr.toString();
    			tr.printStackTrace();
    		}
    	}
    	return s;
    }
    
    /**
     * Same as the Object overload, but the log tag is given directly.
     */
    public static String LogD(String o, String s, Throwable tr) {
    	if (Constants.Debug()) {
    		Log.d(o, s, tr);
    		if (tr != null) {
    			s += " Error: " + tr.toString();
    			tr.printStackTrace();
    		}
    	}
    	return s;
    }

    /**
     * Error-level counterpart of LogD, with the same return rules.
     */
    public static String LogE(Object o, String s, Throwable tr) {
       	if (Constants.Debug()) {
	    		Log.e(logName(o), s, tr);
	    		if (tr != null) {
	    			s += " Error: " + tr.toString();
	    			tr.printStackTrace();
	    		}
    	}
    	return s;
    }

    public static String LogE(String o, String s, Throwable tr) {
       	if (Constants.Debug()) {
	    		Log.e(o, s, tr);
	    		if (tr != null) {
	    			s += " Error: " + tr.toString();
	    			tr.printStackTrace();
	    		}
    	}
    	return s;
    }

    /**
     * Info-level counterpart of LogD, with the same return rules.
     */
    public static String LogI(Object o, String s, Throwable tr) {
     	if (Constants.Debug()) {
    		Log.i(logName(o), s, tr);
    		if (tr != null) {
    			s += " Error: " + tr.toString();
    			tr.printStackTrace();
    		}
    	}
    	return s;
    }

    public static String LogI(String o, String s, Throwable tr) {
     	if (Constants.Debug()) {
    		Log.i(o, s, tr);
    		if (tr != null) {
    			s += " Error: " + tr.toString();
    			tr.printStackTrace();
    		}
    	}
    	return s;
    }

    
    /**
     * Builds the log tag. It is a fixed placeholder for null, the string itself for a String, and
     * otherwise the full class name, for example "com.cydarel.lib.util.DebugUtil".
     */
    private static String logName(Object o) {
    	if (o == null) {
    		return "Uknonwn";
    	}
    	else if (o.getClass() == String.class) {
    		return o.toString();
    	}
    	else {
    		return o.getClass().getName();
    	}
    }
}
