/*
 * Moves each finished .ts segment reported by the observer out of the watched directory into the
 * output directory under a sequential name indexN.ts, queues it, and rewrites index.m3u8 in the
 * watched directory. start() creates a fresh NewFileObserver on absolutePath that calls back into
 * enqueuFile, and stop() halts it and cancels the deletion timer. Once the queue reaches TSBuffer
 * entries, the oldest entry is removed, the media sequence advances and, if deletion is enabled,
 * its file is deleted a minute later. Adds in enqueuFile and removals in deque lock
 * NewFileObserver.class.
 */
package com.cydarel.lib.webserver;

import android.util.Log;

import com.cydarel.lib.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handler for a single playlist's TS file queue
 *
 */
public class NewFileObserverHandler {
	private static final String TAG = "NewFileObserverHandler";

	private static final String LOADING="http://static.example/cdn/ts/Loading.ts";
	private Timer mDeleteTimer = null;
	
	/**
	 * Written as EXT-X-MEDIA-SEQUENCE; it starts at 1 and grows by one per dropped segment, so it
	 * stays equal to the first listed entry's arrival number.
	 */
	private int NextSequence = 1;
	//Maximum number of segments listed in index.m3u8
	public int MaxTSIndex = 18;
	//Queue size at which the oldest segment is dropped
	public int TSBuffer = 24;
	
	private LinkedList<HLSServerTS> TSQueue = new LinkedList<HLSServerTS>();
	private Boolean mDeleteOldFiles = true;
	//Whether the handler is running
	private Boolean isRunning = false;
	//TS Folder Observer
	private NewFileObserver mFileObserver=null;
	//Watched directory, also holding index.m3u8
	public String absolutePath;
	//Directory the renamed segments are moved to
	public String outputPath;

	public NewFileObserverHandler(String path, String _outputPath) {
		Log.d(TAG, "new NewFileObserverHandler for path: "+path+" with outputPath: "+_outputPath);
		// Created here so deque can schedule deletions before start(); stop() nulls it and start()
		// recreates it.
		mDeleteTimer = new Timer();
		// With an empty path, absolutePath and outputPath stay null.
		if(path.length()> 0)
		{
			absolutePath = path;
			outputPath = _outputPath;
			//Create outputpath if it doesn't exist
			File f = new File(outputPath);
			if(!f.exists())
			{
				f.mkdirs();
			}
		}
	}
	public void setDeleteOldFiles(Boolean delete) {
		Log.d(TAG,"setDeleteOldFiles set to "+delete);
		mDeleteOldFiles = delete;
	}

	/**
	 * Pre-incremented, so the first segment becomes index1.ts; stop() never resets it, so names
	 * stay unique across restarts.
	 */
	long indexCount = 0;

	public void enqueuFile(String path) {
		indexCount ++;
		Log.d(TAG,"enqueuFile for "+path+", indexCount "+Long.toString(indexCount));
		String filePath = absolutePath+"/"+path;
		String newFileName = "index"+Long.toString(indexCount)+".ts";
		String filePathOut = outputPath+"/"+newFileName;
		File out = new File(filePathOut);
		File f = new File(filePath);
		if(Constants.TestCrash)
		{
		}
		// Missing or empty files are skipped, but indexCount has already advanced, so that number
		// is never used.
		if(f.exists() && f.length() > 0)
		{
			if(f.renameTo(out))
			{
				if(out.exists())
				{
					//Renamed file properly
					
					HLSServerTS ts = new HLSServerTS();
					ts.OriginalFileName = filePathOut;
					// The playlist entry is relative, while OriginalFileName keeps the absolute
					// path used later for deletion.
					ts.FileName = "ts/"+newFileName;
					// Every segment is assumed to last 5 seconds.
					ts.TargetDuration = 5;
					ts.Length = "5";
					
					synchronized (NewFileObserver.class)
					{
						TSQueue.add(ts);
					}
					WriteM3U8();
				}
			}
			else
			{
				Log.d(TAG,"Failed to rename from "+filePath+" to "+filePathOut);
			}
		}
		else
		{
			Log.d(TAG,"Failed to with 0 length file at "+filePath+" length: "+f.length());
		}
	}
	
	private void setupDefaultM3U8()
	{
		HLSServerTS ts = new HLSServerTS();
		ts.FileName = LOADING;
		ts.TargetDuration = 5;
		ts.Length = "5";					
		TSQueue.add(ts);
		WriteM3U8();
	}
	
	public void WriteM3U8() {
		int i;
    	Log.d(TAG,"WriteM3U8 queue size is: "+TSQueue.size()+"\n");
    	// An empty queue still produces a playlist holding only the EXTM3U and version lines.
    	if(TSQueue.size() >= 0)
    	{
    		String s ="";
	        s = s + "#EXTM3U\n";
	        s = s + "#EXT-X-VERSION:3\n";
	        for (i = 0; i < TSQueue.size(); i++)
	        {
	        	HLSServerTS ts = TSQueue.get(i);
	        	// Only the oldest MaxTSIndex entries are listed; with 24 queued, entries 0 to 17
	        	// are written and the newest six are left out.
	        	if (i == MaxTSIndex) {
	                break;
	            }
	            if (i == 0)
	            {
	                  s = s + "#EXT-X-TARGETDURATION:" + ts.TargetDuration + "\n";
	                  s = s + "#EXT-X-MEDIA-SEQUENCE:" + NextSequence + "\n";
	            }
	            s = s + "#EXTINF:" + ts.Length + ",\n" + ts.FileName + "\n";	
	        }
	        //Live can have no ENDLIST
	        File f1 = new File(absolutePath + "/index.m3u8");
	        try {
	            // The whole file is overwritten on each call.
	            FileOutputStream stream = new FileOutputStream(f1);
	            try {
	                stream.write(s.getBytes());
	            } finally {
	                stream.close();
	            }
	        } catch (Exception e) {
	    	   Log.d(TAG,"Failed to write index.m3u8 file "+e.toString());
	        }
    	
	        // The check runs after writing, so the written playlist still includes the entry being
	        // dropped; the queue peaks at 24 and falls back to 23.
	        if (TSQueue.size() >= TSBuffer)
	        {
	            deque();
	            NextSequence++;
	        }
    	}
    }
	
	//Removes the oldest segment and schedules its file for deletion
    private void deque( ) {
    	HLSServerTS ts = null;
    	synchronized (NewFileObserver.class)
    	{
    		ts = TSQueue.remove();
    	}
    	// Deletion waits 60,000 ms; if deletion is off or stop() has nulled the timer, the file
    	// stays on disk.
    	if(ts != null & mDeleteOldFiles)
    	{
    		final HLSServerTS tsDelete = ts;
    		if(mDeleteTimer != null)
    		{
	    		//Schedule file deletion
	    		mDeleteTimer.schedule(new TimerTask() {
	                @Override
	                public void run() {
	                	deleteTSFile(tsDelete);
	                }
	            }, 1*60*1000);
    		}
    	}
    }
    
    private void deleteTSFile(HLSServerTS ts)
    {
    	try
    	{
    		// The loading entry has an empty OriginalFileName, so nothing is deleted for it.
    		if(ts != null && ts.OriginalFileName.length() > 0)
    		{
	    		Log.d(TAG,"deleteTSFile called for "+ts.OriginalFileName);
	        	File f = new File(ts.OriginalFileName);
	    		if(f.exists())
	    			f.delete();
    		}
    	}
    	catch(Exception ex)
    	{
    		
    	}
    }
	
    public void start()
    {
    	Log.d(TAG, "start called: isRunning: "+isRunning);
    	// Replaces any previous observer so that only one watches the directory.
    	if(mFileObserver != null)
		{
    		//Stop current fileobserver
			mFileObserver.stop();
		}
		// Needed because stop() cancels the timer, and a cancelled Timer cannot schedule new
		// tasks.
		if(mDeleteTimer == null)
		{
			mDeleteTimer = new Timer();
		}
		mFileObserver = new NewFileObserver(absolutePath, NewFileObserverHandler.this);
		mFileObserver.start();
		isRunning = true;
    }
    
	public void stop(boolean clearQueue)
	{
		Log.d(TAG, "stop called");
		isRunning = false;
		if(mFileObserver != null)
		{
			mFileObserver.stop();
		}
		if(mDeleteTimer != null)
		{
			// Cancelling discards pending deletions, so those segments remain on disk.
			mDeleteTimer.cancel();
			mDeleteTimer = null;
		}
		
		//Queue is kept unless clearQueue is set
		if(clearQueue)
			TSQueue.clear();
	}
	
	public Boolean getIsRunning()
	{
		
		// The observer clears its own flag when the watched directory is deleted, so both flags
		// must be true.
		if(mFileObserver != null)
		{
			return mFileObserver.getIsRunning() && isRunning;
		}
		else
		{
			return isRunning;
		}
	}
}
