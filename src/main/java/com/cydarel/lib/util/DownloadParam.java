/*
 * Bundles one download's source and destination names, icon hash, UI update callback and its
 * Downloader.
 */
package com.cydarel.lib.util;

import android.os.Handler;

public class DownloadParam
{
   public String fileSourceName;
   public String fileDestName;
   public String iconHash;
   public Handler UpdateHandler = null;
   public Runnable UpdateResults = null;
   
   public Downloader dl;
}
