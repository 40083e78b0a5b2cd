/*
 * Base class for table adapters that turn rows into objects of type T through the subclass's
 * loadFromCursor. Reader and writer connections are opened lazily from the SQLiteOpenHelper and
 * kept in fields. After a successful operation both are closed unless KeepOpen is set, in which
 * case the caller must call close. Write operations first call openWriter, which retries every 500
 * ms until a writable database is obtained. Failures inside query, insert, update and delete are
 * logged and reported through the return value rather than thrown.
 */
package com.cydarel.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cydarel.lib.util.DebugUtil;

import java.util.ArrayList;

public abstract class DBAdapter<T> {
	protected SQLiteOpenHelper dbHelper;
	protected SQLiteDatabase dbReader=null;
	protected SQLiteDatabase dbWriter=null;
	protected Context context;
	/**
	 * When true, connections stay open across calls and are released only by an explicit close().
	 */
	protected Boolean KeepOpen=false;
	/**
	 * Leaves dbHelper null; a subclass using this constructor must assign it before any open call.
	 */
	public DBAdapter() {
		
	}
	
   public DBAdapter(Context _context) { 
      context = _context;       
      dbHelper = new DatabaseHelper(context);
   }
   
   public DBAdapter(Context _context, SQLiteOpenHelper _dbHelper) {
      context = _context;
      dbHelper= _dbHelper;   
   }
   
   public DBAdapter(Context context,Boolean _KeepOpen) {
      this(context);   
      KeepOpen=_KeepOpen;
   }   
   /**
    * Nulling the fields makes the next open call obtain a fresh database from the helper.
    */
   public void close() {
	   if(dbReader!=null) {
		   dbReader.close();
		   dbReader=null;
	   }
	   
	   if(dbWriter!=null) {
		   dbWriter.close();
		   dbWriter=null;
	   }
   }
   
   
   public synchronized void openWriter() throws SQLiteException {
	   //If the database is locked, wait for 500 ms before trying again the access
	   boolean locked=true;
       while(locked)
       {
           try {
               if(dbWriter==null) {
            	   dbWriter=dbHelper.getWritableDatabase();
               }
               // Any SQLiteException counts as locked; the loop has no retry limit and ends only
               // when the helper returns a writable database.
               locked = dbWriter == null;
           }catch(SQLiteException ex)
           {
               locked = true;
               DebugUtil.LogE(this, "Failed to lock database", ex);
           }
           //the database is still locked, wait for about 500ms before trying again
           if(locked) {
               try {
                   Thread.sleep(500);
               }catch(InterruptedException ex)
               {
                   // An interrupt is only logged, and the loop keeps retrying.
                   DebugUtil.LogE(this, "Failed to sleep while locking database", ex);
               }
           }
       }      
   }
   
   /*
    *  Open a database that you will use only for querying. 
    */
   public synchronized void openReader() throws SQLiteException {
      if(dbReader==null) {
    	  dbReader=dbHelper.getReadableDatabase();
      }
   }
   
   /* The cursor must never be kept open in an object. 
    * Open in method, use what you need from it and close it straight away before returning from the method.*/
   protected abstract T loadFromCursor(Cursor result);
   
   public ArrayList<T> queryDB(String tableName, String where, String[] whereArgs,String orderBy) {
       Cursor result = null;
       ArrayList<T> items =null;
       try {
           openReader();
           // distinct is true, so duplicate rows come back once; a null column list selects every
           // column.
           result = dbReader.query(true,tableName,null, where, whereArgs, null, null, orderBy, null);
           if(result!=null) {
        	   if(result.moveToFirst()) {
            	   // The list is created only when there is at least one row, so no matches or an
            	   // error both return null, never an empty list.
            	   items =new ArrayList<T>();
            	   do {
            		   T item=loadFromCursor(result);
            		   items.add(item);
            	   }while(result.moveToNext());
            	   
               }
               result.close();
           }	           
           
           if(!KeepOpen) {
         	  close();
           }
       } catch (Exception e) {
           Log.e("DBAdapter", "queryDB error: " + e.toString(), e);
       } finally {
           if(result!=null) {
               result.close();
           }
           if(!KeepOpen) {
               close();
           }
       }
       return items;
   }
   


   public long insertDB(ContentValues initial,String table)
   {
       // -1 is also what SQLiteDatabase.insert returns on failure, so callers see the same value
       // whether the insert failed or threw.
       long res = -1;
       try
       {
           openWriter();
           res=dbWriter.insert(table, null, initial);
           if(!KeepOpen) {
          	  close();
           }           
           
       }
       catch(Exception ex)
       {
           Log.d("DBAdapter", "insertDB: " + ex.toString());
       }

       return res;
   }
   
   public long updateDB(ContentValues initial, String tableName, String where, String[] whereArgs)
   {
       // Number of rows changed; it stays 0 on exception, the same as a where clause that matched
       // nothing.
       long res = 0;
       try
       {
           openWriter();
           res=dbWriter.update(tableName, initial, where, whereArgs);
           if(!KeepOpen) {
           	  close();
            }           
       }
       catch(Exception ex)
       {
           Log.d("DBAdapter", "insertDB: " + ex.toString());
       }

       return res;
   }

   
   public int deleteDB(String tableName, String where, String[] whereArgs)
   {
      // Number of rows deleted, left at 0 when the delete throws.
      int res = 0;

      try
      {
         //If the database is locked, wait for 500 ms before trying again the access
    	  openWriter();
    	  res=dbWriter.delete(tableName, where, whereArgs);      
    	  if(!KeepOpen) {
           	  close();
          }           
              
      }
      catch(Exception ex)
      {
          Log.d("DBAdapter", "insertDB: " + ex.toString());
      }

      return res;
   }	

}
