/*
 * Downloads one URL into a local file on a worker thread, resuming from whatever bytes the
 * destination already holds, then checks the final length and reports through an Android Handler.
 * run() creates the HTTP client, config() sets the destination File, persistantDownload() repeats
 * download() on socket errors, and verify() compares the file length with the running byte count.
 * download() asks the server for the size with HEAD when none was given, then downloadFile()
 * requests the remaining bytes and downloadStream() copies them in chunks while posting progress.
 * mDownloadedSize is shared across these steps and is reset at the start of each attempt. stop()
 * sets a volatile flag that the copy loop checks between chunks, and run() turns any exception
 * into a failure message.
 */
package com.cydarel.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Downloader implements Runnable
{
   private final static String LOG_TAG = "Downloader";

   /**
    * Size of mFileIOBuffer, so each read copies at most 32768 bytes and posts at most one progress
    * message.
    */
   private static final int CHUNK_SIZE = 32768;

   /**
    * Byte count the destination file should reach; zero or negative means unknown, which makes
    * getSizes ask the server.
    */
   private long mTotalExpectedSize;
   /**
    * Bytes on disk for the current attempt, including a partial file left by an earlier run;
    * verifyFile compares the final file length against this value.
    */
   private long mDownloadedSize;
   /**
    * Last progress value posted, so that a chunk which does not change the scaled value sends no
    * message.
    */
   private int mReportedProgress;
   private String mFileDestName;
   private String mFileSourceName;
   private File mDataDir;
   private Handler mHandler = null;
   /**
    * Holds the MSG_ code of the last report, or -1 before anything has been reported.
    */
   private int mStatus = -1;
   /**
    * Text of the last failure, or the last progress value as a string.
    */
   private String mStatusInfo = "";
   // if this is true, give up on network errors instead of retrying
   private boolean mSuppressErrorMessages = false;
   private String mErrorMessage = null;
   byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
   /**
    * Request currently in flight, kept so downloadStream can abort it when the thread is
    * interrupted; cleared once downloadPart closes its stream.
    */
   private HttpGet mHttpGet;
   private DefaultHttpClient mHttpClient;
   /**
    * Written by stop() from another thread and read by the copy loop, which is why it is volatile.
    */
   private volatile Boolean mStopNow = false;
   private Context mApplicationContext = null;
   /**
    * Caller's tag, sent back in every Handler message so the receiver can tell which download a
    * message concerns.
    */
   private Object mObject = null;
   
   /**
    * Message "what" codes sent to the Handler; the same values are stored in mStatus.
    */
   public static final int MSG_DOWNLOAD_SUCCEEDED = 0;
   public static final int MSG_DOWNLOAD_FAILED = 1;
   public static final int MSG_REPORT_PROGRESS = 2;
   public static final int MSG_REPORT_VERIFYING = 3;

   private class DownloaderException extends Exception
   {
      public DownloaderException(String reason)
      {
         super(reason);
      }
   }
   
   /**
    * Payload of a MSG_DOWNLOAD_FAILED message, pairing the caller's tag with the failure text.
    */
   public class DownloaderFailer 
   {
      public Object mObject;
      public String mReason;
   }

   /**
    * fileDestName is the full path of the output file, not a directory; fileSize may be zero or
    * negative to have the size fetched from the server.
    */
   public Downloader(String fileSourceName, String fileDestName, int fileSize, boolean suppressErrorMessages, Handler handler, Context thisContext, Object thisObject)
   {
      mSuppressErrorMessages = suppressErrorMessages;
      mHandler = handler;
      mFileDestName = fileDestName;
      mFileSourceName = fileSourceName;
      mTotalExpectedSize = fileSize;
      mApplicationContext = thisContext;
      mObject = thisObject;
   }

   public int getStatus()
   {
      return mStatus;
   }

   public String getStatusMessage()
   {
      return mStatusInfo;
   }

   /**
    * Meant to run on a background thread. It never throws: every exception ends in reportFailure
    * with its message, and the connection manager is shut down in the finally block on both
    * success and failure.
    */
   public void run()
   {
      try
      {
         if ( mFileSourceName.toLowerCase().contains("https") )
         {
            mHttpClient = new DefaultHttpClient();
         }
         else
         {
            mHttpClient = new DefaultHttpClient();
         }

         config();
         persistantDownload();
         // A stopped transfer leaves a partial file whose length still equals mDownloadedSize, so
         // verify would accept it; this check reports it as a failure instead of a success.
         if (mStopNow)
         {
            throw new DownloaderException("Download stopped");
         }
         verify();
         reportSuccess();
      }
      catch (ClientProtocolException e)
      {
         if (e != null)
         {
            reportFailure(e.getMessage());
         }
         else
         {
            reportFailure("Failed to download");
         }
      }
      catch (DownloaderException e)
      {
         if (e != null)
         {
            reportFailure(e.getMessage());
         }
         else
         {
            reportFailure("Failed to download");
         }
      }
      catch (IOException e)
      {
         if (e != null)
         {
            reportFailure(e.getMessage());
         }
         else
         {
            reportFailure("Failed to download");
         }
      }
      catch (Exception e)
      {
         if (e != null)
         {
            reportFailure(e.getMessage());
         }
         else
         {
            reportFailure("Failed to download");
         }
      }
      finally
      {
         if (mHttpClient != null)
         {
            mHttpClient.getConnectionManager().shutdown();
         }
      }
   }

   public void stop()
   {
      mStopNow = true;
   }

   /**
    * Calls download() until it completes. SocketException and SocketTimeoutException start a new
    * attempt at once, with no delay and no limit on attempts, which resumes from the bytes already
    * on disk; other IOExceptions propagate to run().
    */
   private void persistantDownload() throws ClientProtocolException, DownloaderException, IOException
   {
      while (true)
      {
         try
         {
            download();
            break;
         }
         catch (SocketException e)
         {
            // try again unless errors should not be retried
            if (mSuppressErrorMessages)
            {
               throw new DownloaderException("Network connection timeout");
            }
         }
         catch (SocketTimeoutException e)
         {
            // try again unless errors should not be retried
            if (mSuppressErrorMessages)
            {
               throw new DownloaderException("Network connection timeout");
            }
         }

         DebugUtil.LogD(this, "Network connectivity issue, retrying.", null);
      }
   }

   private void touch(File file) throws FileNotFoundException
   {
      FileOutputStream fos = new FileOutputStream(file);
      quietClose(fos);
   }

   /**
    * quietly close a closeable resource (e.g. a stream or file). The input may already be closed and it maybe null.
    */
   private static void quietClose(InputStream resource)
   {
      try
      {
         if (resource != null)
         {
            resource.close();
         }
      }
      catch (IOException ex)
      {
         // ignore
      }
   }

   /**
    * quietly close a closeable resource (e.g. a stream or file). The input may already be closed and it maybe null.
    */
   private static void quietClose(OutputStream resource)
   {
      try
      {
         if (resource != null)
         {
            resource.close();
         }
      }
      catch (IOException ex)
      {
         // ignore
      }
   }

   /**
    * Success leaves mStatusInfo unchanged; only the status code and the Handler message change.
    */
   private void reportSuccess()
   {
      mStatus = MSG_DOWNLOAD_SUCCEEDED;
      if (mHandler != null)
      {
         mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_SUCCEEDED, mObject));
      }
   }

   /**
    * Stores the message before posting, so getStatusMessage returns the same text the Handler
    * receives.
    */
   private void reportFailure(String message)
   {
      mStatus = MSG_DOWNLOAD_FAILED;
      mStatusInfo = message;
      if (mHandler != null)
      {
         DownloaderFailer failer = new DownloaderFailer();
         failer.mObject = mObject;
         failer.mReason = message;
         mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_FAILED, failer));
      }
   }

   /**
    * progress is on a 0 to 10000 scale; max is cast to int for arg2, so sizes above
    * Integer.MAX_VALUE arrive truncated.
    */
   private void reportProgress(int progress, long max)
   {
      mStatus = MSG_REPORT_PROGRESS;
      mStatusInfo = String.valueOf(progress);
      if (mHandler != null)
      {
         mHandler.sendMessage(Message.obtain(mHandler, MSG_REPORT_PROGRESS, progress, (int) max, mObject));
      }
   }

   private void reportVerifying()
   {
      mStatus = MSG_REPORT_VERIFYING;
      if (mHandler != null)
      {
         mHandler.sendMessage(Message.obtain(mHandler, MSG_REPORT_VERIFYING, mObject));
      }
   }

   /**
    * Only builds the File object; the filesystem is touched later in downloadFile and verify.
    */
   private void config() throws DownloaderException
   {
      mDataDir = new File(mFileDestName);
   }

   private void noisyDelete(File victim) throws IOException
   {
      if (!victim.delete())
      {
         throw new IOException("could not delete " + victim);
      }
   }

   private void download() throws DownloaderException, ClientProtocolException, IOException
   {
      // Reset per attempt; downloadFile then adds back the length of any file already on disk, so
      // a retry does not count bytes twice.
      mDownloadedSize = 0;
      getSizes();
      DebugUtil.LogD(this,"Total bytes to download: " + mTotalExpectedSize + " for file: " + mFileSourceName, null);
      downloadFile();
   }

   /**
    * Resumes when the file is shorter than expected. Example: expected 1000, file holds 400, so
    * startPos is 400, output is appended and the range is bytes=400-999. A file already at or
    * above the expected size is left as it is. An expected size of zero makes the whole body be
    * fetched again, overwriting the file.
    */
   private void downloadFile() throws DownloaderException, FileNotFoundException, IOException, ClientProtocolException
   {
      long startPos = 0;
      boolean append = false;
      File destinationFile = mDataDir;
      // An existing partial file counts as bytes already downloaded.
      if (destinationFile.exists() && destinationFile.isFile())
      {
         startPos += destinationFile.length();
         append = true;
         mDownloadedSize += startPos;
      }

      if (mTotalExpectedSize > mDownloadedSize)
      {
         // resume or start the download of the remaining bytes
         FileOutputStream fos = null;
         try
         {
            fos = openOutput(mFileDestName, append);
            downloadPart(mFileSourceName, fos, startPos, mTotalExpectedSize, null);
         }
         finally
         {
            quietClose(fos);
         }
      } 
      else 
      {
         // Zero means the HEAD reply had no Content-Length, so the length is unknown; the counter
         // is reset because the file is rewritten from its start.
         if (mTotalExpectedSize == 0)
         {
            mDownloadedSize = 0;
            download(mFileSourceName, mFileDestName);
         }
      }
   }

   /**
    * Delegates to verifyFile with deletion enabled; a mismatch throws with the file path in the
    * message.
    */
   private void verify() throws DownloaderException, ClientProtocolException, IOException
   {
      DebugUtil.LogD(this,"Verifying...", null);
      String badFiles = null;
      int numBadFiles = 0;
      File expectedFile = mDataDir;
      if (!verifyFile(expectedFile, true))
      {
         if (numBadFiles == 0)
         {
            badFiles = expectedFile.toString();
         }
         else
         {
            badFiles += " " + expectedFile.toString();
         }
      }

      if (badFiles != null)
      {
         throw new DownloaderException("Possible bad SD-Card. File size is incorrect for file(s) " + badFiles);
      }
   }
   
   /**
    * The file is valid when it exists and its length equals mDownloadedSize. On a mismatch with
    * deletion enabled, the file is removed so the next run starts from byte zero instead of
    * resuming from bad data.
    */
   private boolean verifyFile(File file, boolean deleteInvalidFiles) throws FileNotFoundException, DownloaderException, IOException
   {
      boolean valid = false;
      DebugUtil.LogD(this,"verifying " + file.toString(), null);
      // Tells the Handler that verifying has begun before the file is checked.
      reportVerifying();
      if (!file.exists())
      {
         // valid = false
         Log.e(LOG_TAG,"File does not exist: " + file.toString());
      }
      else
      {
         long expected = mDownloadedSize;
         long fileLength = file.length();
         if (expected != fileLength)
         {
            Log.e(LOG_TAG,"Length doesn't match. Expected " + expected + " got " + fileLength);
            if (deleteInvalidFiles)
            {
               file.delete();
               return valid;
            }
         }
         valid = true;
      }
      return valid;
   }

   /**
    * Asks the server only when no positive size was given. A result of -1 means the HEAD request
    * failed, and the saved error text, if any, becomes the exception message.
    */
   private void getSizes() throws ClientProtocolException, IOException, DownloaderException
   {
      if (mTotalExpectedSize <= 0)
      {
         mTotalExpectedSize = getSize(mFileSourceName);
         if (mTotalExpectedSize == -1)
         {
            if(mErrorMessage == null)
            {
               throw new DownloaderException("Unable to retrieve download sizes");
            }
            else
            {
               throw new DownloaderException(mErrorMessage);
            }
         }
      }

   }

   /**
    * Sends HEAD and returns the first Content-Length value, or 0 if the header is absent. Every
    * error, including a 404, another non-200 status or a bad number, is caught here: the result
    * becomes -1 and the message is saved in mErrorMessage for getSizes.
    */
   private long getSize(String url) throws ClientProtocolException, IOException
   {
      DebugUtil.LogD(this,"Head " + url, null);
      long totalBytes = 0;
      try
      {
         HttpHead httpGet = new HttpHead(url);
         HttpResponse response = mHttpClient.execute(httpGet);

         int statusCode = response.getStatusLine().getStatusCode();
         if (statusCode != 200)
         {
            if (statusCode == 404)
            {
               throw new Exception("Download url is not found: " + url);
            } 
            else 
            {
               throw new IOException("Unexpected Http status code " + response.getStatusLine().getStatusCode());
            }
         }
         Header[] clHeaders = response.getHeaders("Content-Length");
         if (clHeaders.length > 0)
         {
            Header h = clHeaders[0];
            totalBytes = Long.parseLong(h.getValue());
         }
      }
      catch (Exception ioe)
      {
         DebugUtil.LogD(this,"Error getting url " + ioe.toString(), null);
         totalBytes = -1;
         mErrorMessage = ioe.getMessage();
      }
      return totalBytes;
   }

   /**
    * With startOffset above zero it adds a Range header and expects 206, for example start 400 and
    * length 1000 give "bytes=400-999". A 200 reply means the server ignored the range, so the
    * first startOffset bytes of the full body are skipped to line up with the file. Failures while
    * sending the request are logged and surface as "Failed to connect to the source".
    */
   private InputStream get(String url, long startOffset, long expectedLength) throws ClientProtocolException, IOException
   {
      DebugUtil.LogD(this,"Get " + url, null);
      long offset = 0;
      HttpResponse response = null;
      int expectedStatusCode = 200;

      try
      {
         mHttpGet = new HttpGet(url);
         if (startOffset > 0)
         {
            String range = "bytes=" + startOffset + "-";
            if (expectedLength >= 0)
            {
               // expectedLength is the total file size and ranges are inclusive, so the last byte
               // index is one less than the length.
               range += (expectedLength - 1);
            }
            DebugUtil.LogD(this,"requesting byte range " + range, null);
            mHttpGet.addHeader("Range", range);
            expectedStatusCode = 206;
         }
         response = mHttpClient.execute(mHttpGet);
      }
      catch (Exception ex)
      {
         DebugUtil.LogE(this,"Downloader get", ex);
      }
      if (response == null)
      {
         throw new IOException("Failed to connect to the source");
      }
      int statusCode = response.getStatusLine().getStatusCode();
      if (statusCode != expectedStatusCode)
      {
         if (statusCode == 200 && expectedStatusCode == 206)
         {
            // the server ignored the byte-range request and sent the whole file
            DebugUtil.LogD(this,"Byte range request ignored", null);
            // skip the part that is already on disk
            if (startOffset != 0)
            {
               offset = startOffset;
            }

         }
         else
         {
            throw new IOException("Unexpected Http status code " + statusCode + " expected " + expectedStatusCode);
         }
      }

      HttpEntity entity = response.getEntity();
      InputStream result = entity.getContent();
      if (offset > 0)
      {
         result.skip(offset);
      }
      return result;
   }

   /**
    * Fetches the whole body into a truncated file with the length unknown, which skips the
    * byte-count check in downloadPart; used when the server gave no size.
    */
   private File download(String url, String destinationFileName) throws DownloaderException, ClientProtocolException, IOException
   {
      File destinationFile = new File(destinationFileName);
      FileOutputStream fos = openOutput(destinationFileName, false);
      try
      {
         downloadPart(url, fos, 0, -1, null);
      }
      finally
      {
         fos.close();
      }
      return destinationFile;
   }

   /**
    * expectedLength is the total file size, not the size of this part, and -1 means unknown.
    * Example: start 400 and length 1000 must deliver exactly 600 bytes, or a DownloaderException
    * is thrown. The count is not checked after stop(), because a short read is expected then.
    */
   private void downloadPart(String url, FileOutputStream fos, long startOffset, long expectedLength, MessageDigest digest) throws ClientProtocolException,
         IOException, DownloaderException
   {
      boolean expectingKnownBytes = (expectedLength >= 0);
      long bytesRead = 0;

      if (startOffset < 0)
      {
         throw new IllegalArgumentException("Negative startOffset:" + startOffset);
      }
      if (expectingKnownBytes && startOffset > expectedLength)
      {
         throw new IllegalArgumentException("startOffset > expectedLength" + startOffset + " " + expectedLength);
      }
      InputStream is = get(url, startOffset, expectedLength);
      try
      {
         bytesRead = downloadStream(is, fos, digest);

         // a completed transfer must deliver exactly the requested number of bytes
         if (expectingKnownBytes && (!mStopNow))
         {
            long expectedBytes = expectedLength - startOffset;
            if (expectedBytes != bytesRead)
            {
               Log.e(LOG_TAG,"Bad file transfer from server: " + url + " Expected " + expectedBytes + " Received " + bytesRead);

               throw new DownloaderException("Incorrect number of bytes received from server");
            }
         }
      }
      finally
      {
         is.close();
         // Cleared only after the stream is closed, so the request stays available to abort while
         // the copy runs.
         mHttpGet = null;
      }

   }

   /**
    * Creates any missing parent directories and fails only if the parent still does not exist
    * afterwards; append keeps the existing bytes so a resumed download continues at the end of the
    * file.
    */
   private FileOutputStream openOutput(String filename, boolean append) throws FileNotFoundException, DownloaderException
   {
      File file = new File(filename);
      File parent = file.getParentFile();

      if (!parent.exists())
      {
         if (parent.mkdirs())
         {
            Log.e(LOG_TAG, "Directory is created: " + parent.toString());
         } 
         else
         {
            Log.e(LOG_TAG, "Failed to create directory: " + parent.toString());
         }
      }
      if (!parent.exists())
      {
         throw new DownloaderException("Could not create directory " + parent.toString());
      }

      FileOutputStream fos = new FileOutputStream(file, append);
      return fos;
   }
   
   private FileInputStream openInput(String filename) throws FileNotFoundException, DownloaderException
   {
      File file = new File(filename);
      File parent = file.getParentFile();

      if (!parent.exists())
      {
         parent.mkdirs();
      }
      if (!parent.exists())
      {
         throw new DownloaderException("Could not create directory " + parent.toString());
      }

      FileInputStream fis = new FileInputStream(file);
      return fis;
   }

   /**
    * Copies the stream until it ends or stop() is called. After stop() it returns normally with a
    * partial count, while a thread interrupt aborts the request and throws. The return value
    * counts only this stream, whereas mDownloadedSize keeps growing across the whole file.
    */
   private long downloadStream(InputStream is, FileOutputStream fos, MessageDigest digest) throws DownloaderException, IOException
   {
      int n = 0;
      long bytesWrittenTotal = 0;
      while (!mStopNow)
      {
         // check for external termination
         if (Thread.interrupted())
         {
            // drop the connection here
            DebugUtil.LogD(this,"downloader thread interrupted.", null);
            // Aborting drops the connection at once instead of leaving it open until the stream is
            // closed.
            mHttpGet.abort();
            throw new DownloaderException("Thread interrupted");
         }
         n = is.read(mFileIOBuffer);
         if (n < 0)
         {
            break;
         }
         bytesWrittenTotal += n;

         fos.write(mFileIOBuffer, 0, n);
         mDownloadedSize += n;

         // send message to UI
         int progress = (int) Math.min(10000L, ((mDownloadedSize * 10000L) / Math.max(1, mTotalExpectedSize)));
         // Progress is scaled to 0 to 10000 and capped: 3000 of 12000 bytes gives 2500. With an
         // unknown size the divisor is 1, so progress jumps to 10000 after the first bytes.
         if (progress != mReportedProgress)
         {
            mReportedProgress = progress;
            reportProgress(progress, mTotalExpectedSize);
         }
      }
      return bytesWrittenTotal;
   }
   
   
   /**
    * Hostname verifier that defers to the platform's default verification.
    */
   final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() 
   {
       public boolean verify(String hostname, SSLSession session) 
       {
           return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
       }
   };
   
   private HttpURLConnection getHttpConnection(URL aURL)
   {
      HttpURLConnection conn = null;
      try
      {
         if (aURL.getProtocol().toLowerCase().equals("https"))
         {
            HttpsURLConnection https = (HttpsURLConnection) aURL.openConnection();
            conn = https;
         }
         else
         {
            conn = (HttpURLConnection) aURL.openConnection();
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return conn;
   }
   
   
   
   /**
    * Builds an HTTP/1.1 client with UTF-8 content charset and a thread-safe connection manager
    * that registers http on port 80 and https on port 443.
    */
   public DefaultHttpClient getClient()
   {
      // sets up parameters
      HttpParams params = new BasicHttpParams();
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "utf-8");
      // Disabling Expect: 100-continue avoids an extra round trip spent waiting for the server's
      // interim reply.
      params.setBooleanParameter("http.protocol.expect-continue", false);

      // registers schemes for both http and https
      SchemeRegistry registry = new SchemeRegistry();
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

      ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
      DefaultHttpClient ret = new DefaultHttpClient(manager, params);
      return ret;
   }
   
   public DefaultHttpClient getClient2()
   {
      return null;
   }
   
}
