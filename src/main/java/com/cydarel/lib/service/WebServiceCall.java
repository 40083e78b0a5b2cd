/*
 * Performs one HTTP request and exposes the response either as an XmlPullParser or as a String. A
 * plain URL is fetched with GET, or with POST when requested, in which case the query string moves
 * into the request body. A prepared MultipartUtility instead supplies its own connection, URL and
 * response stream. Failures are logged and recorded in the public mStatus, and the reading methods
 * then return null instead of throwing.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.util.Xml;

import com.cydarel.lib.R;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.MultipartUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class WebServiceCall 
{
	private URL serviceUrl = null;
	private String queryStr = "";

	/**
	 * Holds the most recent error text and stays empty until something fails.
	 */
	public String mStatus = "";
	private HttpURLConnection mConnection = null;
	private Boolean mUsePost = false;
	private MultipartUtility multiPart = null;
	
	public WebServiceCall(String _url)
	{
		
		initWebServiceCall(_url);
	}
	
	public WebServiceCall(String _url, Boolean _usePost)
	{
		mUsePost = _usePost;
		initWebServiceCall(_url);
	}
	
	/**
	 * Takes the connection and URL already prepared by the multipart builder, so
	 * initWebServiceCall and its query splitting are skipped.
	 */
	public WebServiceCall(MultipartUtility _multiPart)
	{
		mUsePost = true;
		multiPart = _multiPart;
		mConnection = multiPart.getConnection();
		serviceUrl = multiPart.getUrl();
	}
	
	private void initWebServiceCall(String _url)
	{	
		try
		{		
			//if post, get query string to send in post body.
			if (mUsePost)
			{				
				int index = _url.indexOf("?");
				if (index > 0)
				{
					queryStr = _url.substring(index + 1);
					_url = _url.substring(0, index);
				}
					
				
			}
			
			serviceUrl = new URL(_url);
			
		} catch (MalformedURLException e) {

			mStatus = "Invalid service url: " + _url;
			DebugUtil.LogE(this, mStatus, e);

			// A malformed URL is the one error that escapes, as a RuntimeException, so the
			// constructor fails.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Opens a new connection on each call, replacing mConnection, and applies the connect timeout
	 * from Constants. Returns null on any exception after storing the message in mStatus.
	 */
	private InputStream getInputStream()
	{
		InputStream inputStream = null;			 
		try 
		{	
			mConnection = (HttpURLConnection) serviceUrl.openConnection();
			mConnection.setConnectTimeout(Constants.NETWORK_CONNECT_TIMEOUT);
			
			if (mUsePost) {
				mConnection.setRequestMethod("POST");
				mConnection.setDoOutput(true);
			}
			mConnection.connect();

	        
	        if (mUsePost && queryStr.length() > 0)
	        {					        	
				OutputStream os = mConnection.getOutputStream();        
	        	// The body is encoded with the platform default charset.
	        	try	{ os.write(queryStr.getBytes()); }
				finally {
					try{
						os.close();        		
					} catch (Exception e2) { DebugUtil.LogE(this, mStatus, e2); }
				}
	        }
	        
	       	inputStream = mConnection.getInputStream();
		} catch (IOException e) 
		{ 	
			mStatus = "Getting input stream: " + e.getMessage();
			DebugUtil.LogE(this, mStatus, e);
		} catch (Exception e) 
		{
			mStatus = "Getting input stream: " + e.getMessage();
			DebugUtil.LogE(this, mStatus, e);
		}
		
		return inputStream;	
	}
	
	public void disconnect(){
		// When a multipart builder is present, only it is disconnected and released; otherwise the
		// connection opened by getInputStream, if any, is closed.
		if(multiPart != null){
			multiPart.disconnect();
			multiPart = null;
			System.gc();
		} else 	if (mConnection != null) {
			mConnection.disconnect();
		}
	}
	
	public XmlPullParser getXmlParser(Context _context)
	{
		XmlPullParser parser = null;

		try
		{
			InputStream inputStream = null;
			// The multipart builder provides its own response stream, so no new connection is
			// opened here in that case.
			if(multiPart != null){
				inputStream = multiPart.getInputStream();
			} else {
				inputStream = getInputStream();
			}
			if (inputStream == null) {
				// In debug builds the status shows the URL with percent signs replaced by tildes.
				// Otherwise it uses the localized network message, or an English fallback when no
				// context is given.
				if (Constants.Debug()) {
					mStatus = "Failed to get input stream from: " + serviceUrl.toString().replace("%", "~");
				}
				else {
					if(_context != null){
						mStatus = _context.getString(R.string.ui_status_error_network_needed);
					} else {
						mStatus = "Network connection is not available. Please check your network connection.";
					}
				}
			
				DebugUtil.LogE(this, mStatus, null);
			
			} else {
				parser = Xml.newPullParser();
							
				// auto-detect the encoding from the stream
				parser.setInput(inputStream, null);
			}
			
		} catch (Exception e) {
			mStatus = "Getting parser: " + e.getMessage();
			
			DebugUtil.LogE(this, mStatus, e);
		}

		return parser;
	}
	
	
	public String getText(Context _context)
	{
		String ret = null;

		try
		{
			// Unlike getXmlParser, this always opens its own connection, even when a multipart
			// builder was supplied.
			InputStream inputStream = getInputStream();
			if (inputStream != null) {
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] data = new byte[50];
				// Reads in 50-byte chunks until the end of the stream, then decodes the collected
				// bytes with the platform default charset.
				for (int readNum = 0; (readNum = bis.read(data, 0, data.length)) != -1;) {
					buf.write(data, 0, readNum);
				}
				ret = new String(buf.toByteArray());
			}
			else {
				if (Constants.Debug()) {
					mStatus = "Failed to get input stream from: " + serviceUrl.toString().replace("%", "~");
				}
				else {
					if(_context != null){
						mStatus = _context.getString(R.string.ui_status_error_network_needed);
					} else {
						mStatus = "Network connection is not available. Please check your network connection.";
					}
				}
	
				DebugUtil.LogE(this, mStatus, null);
			}
		} catch (Exception e) {
			mStatus = "Getting parser: " + e.getMessage();
			
			DebugUtil.LogE(this, mStatus, e);
		}

		return ret;		
	}
}
