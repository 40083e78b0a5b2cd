/*
 * Static helpers for SQLite columns: dates stored as epoch-millisecond longs, string arrays stored
 * as one space-separated string, and quoting of SQL string literals.
 */
package com.cydarel.lib.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Date;

public class DBHelper {
  	public static Date getDateFromCursor(Cursor result,String column) {
  		Date d=null;
  		try {
  			long datelong=result.getLong(result.getColumnIndex(column));
	  		// A stored 0, a missing column or any read error all give null.
	  		if(datelong!=0) {
	  			d=new Date(datelong);
	  		}
  		}catch (Exception e) {
  			
  		}
  		return d;
  	}	
  	  public static String escape(String value) {
   		 return DatabaseUtils.sqlEscapeString(value);
  	  }
   public static String fromArrayToStr(String[] arr) {
   	String ret="";
   	if(arr!=null) {
   		for (int i=0;i<arr.length;i++) {
   			if(ret.length()>0){
   				ret+=" ";
   			}
   			ret+=arr[i];
   		}	
   	}
   	return ret;
   }
   public static String[] fromStrToArray(String ret) {
	   if (ret==null) {
		   ret="";
	   }
   	// Splits on single spaces: {"a","b"} joins to "a b" and comes back as two elements, an element
   	// containing a space comes back as several, and a null or empty input yields one empty string.
   	String[] arr=ret.split("\\ ");
   	return arr;
   }	
}
