/*
 * A plain holder for one HLS segment's public mutable fields; the shown handler sets only
 * OriginalFileName, FileName, TargetDuration and Length.
 */
package com.cydarel.lib.webserver;

import java.util.Date;

/**
 * Used for managing a single HLS TS file
 *
 */
public class HLSServerTS {
	public String OriginalFileName = "";
	public String FileName;
	public String AESKey;
	public String AESIV;
	
	public String TsPathToSave;
	
	public int OriginalMediaSequence;
	public int MediaSequence;
	
	public long EpocTime;
	
	public String Url;
	public String Length;

	public int TargetDuration;
	public Date SavedOn;
}
