/*
 * Sends a media file to a given server's transcoding web service, either as a multipart form post
 * or as Base64 text inside a URL query, and ends a format upload for the current user. Each call
 * builds an http URL from the server name and gets an XML pull parser through the inherited
 * callService. It wraps the parser in a result object and calls destroy before returning. The user
 * id comes from LibApplication.getInstance().getUserId_2().
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.results.BaseResponse;
import com.cydarel.lib.service.results.UploadFormatBinaryResult;
import com.cydarel.lib.util.HTMLUtils;
import com.cydarel.lib.util.MultipartUtility;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

public class UploadService extends BaseService {

	public static String UploadFormatBinary = "WebService/Transcoding.asmx/UploadFormat";
	/**
	 * Placeholders are filled in order: authorization, user, encoded file content, file name,
	 * format guid, sequence, and the three flags.
	 */
	private static String UploadFormatString = "WebService/Transcoding.asmx/UploadFormatString?authorization=%s&user=%s&binary=%s&fileName=%s&formatGuid=%s&sequence=%s&transcode=%s&storeOriginal=%s&addWatermark=%s";
	private static String EndUploadFormat = "WebService/Transcoding.asmx/EndUploadFormat?authorization=%s&formatGuid=%s";
	private static String EndUploadFormatWithUser = "WebService/Transcoding.asmx/EndUploadFormatWithUser?authorization=%s&formatGuid=%s&user=%s";
    private static final String TAG = "UploadService";
	
	public UploadService(Handler _mHandler, Context _mContext) {
		super(_mHandler, _mContext);
	}
	
	/**
	 * Uses the WithUser endpoint, so the user id is sent along with the authorization and
	 * formatGuid. Returns null when no parser was obtained; if the response cannot be turned into
	 * a BaseResponse, an empty one marked valid is returned instead.
	 */
	public BaseResponse EndUploadFormat(String serverName, String authorization, String formatGuid) {
		LibApplication app = LibApplication.getInstance();
		BaseResponse br = null;
		String url = String.format(EndUploadFormatWithUser, authorization, formatGuid, app.getUserId_2());
		url = "http://" + serverName + "/" + url;
		XmlPullParser parser = callService(url);
		if(parser != null){
			try {
				br = new BaseResponse(mContext, parser, "EndUploadFormatSerializer");
			} catch (Exception e) {
				br = new BaseResponse();
				br.IsValid = true;
			}
		}
		destroy();
		return br;
	}
	
	/**
	 * Returns null when reading the file or building the URL throws, and an empty result when no
	 * parser came back or the response cannot be parsed.
	 */
	public UploadFormatBinaryResult UploadFormatString(String serverName, String filePath, String authorization, String formatGuid, long sequence) {
		UploadFormatBinaryResult br = null;
		mUsePost = true;
		try {
			File file = new File(filePath);
			long fileLength = file.length();
		    // The whole file is held in memory, and its length is cast to int to size the buffer.
		    byte[] bString = new byte[(int) fileLength];
		    FileInputStream fis = new FileInputStream(file);
		    try {
		    	fis.read(bString);
		    } finally {
		    	fis.close();
		    }
		    // The DEFAULT flag of Android's Base64 wraps the output with line breaks, and the text
		    // then goes through HTMLUtils.encode before being placed in the query.
		    String binary = Base64.encodeToString(bString, Base64.DEFAULT);
			LibApplication app = LibApplication.getInstance();
			String url = "http://" + serverName + "/" + UploadFormatString;
			// %s formats the sequence number as its decimal text, so 4 becomes "4". transcode is
			// sent as true, and storeOriginal and addWatermark as false.
			url = String.format(url, authorization, app.getUserId_2(), HTMLUtils.encode(binary), file.getName(),
					formatGuid, sequence, "true", "false", "false");
			XmlPullParser parser = callService(url);
			if(parser != null){
				try {
					br = new UploadFormatBinaryResult(parser, "UploadFormatBinarySerializer");
				} catch (Exception e) {
			        Log.d(TAG, "Failed in UploadToPlayServer", e);
					br = new UploadFormatBinaryResult();
				}
			} else {
				br = new UploadFormatBinaryResult();
			}
		} catch (Exception e) {
	        Log.d(TAG, "Failed in UploadFormatBinary", e);
		}
		destroy();
		return br;
	}
	
	/**
	 * Never returns null: a missing file gives an invalid result with a message and sends nothing,
	 * and any exception or unreadable response gives an empty result.
	 */
	public UploadFormatBinaryResult UploadFormatBinary(String serverName, String filePath, String authorization, String formatGuid, long sequence) {
		UploadFormatBinaryResult br = null;
		try {
			File file = new File(filePath);
			if(!file.exists()){
				br = new UploadFormatBinaryResult();
				br.IsValid = false;
				br.Message = "Filed does not exist";
			} else {
				LibApplication app = LibApplication.getInstance();
				String url = "http://" + serverName + "/" + UploadFormatBinary;
				// Create a multi part
				String charset = "UTF-8";
				// The multipart builder is stored in the inherited mMultiPart field before
				// callService runs. It carries the same form fields as the query-string variant,
				// with the file attached as the binary part.
				mMultiPart = new MultipartUtility(url, charset);
				mMultiPart.addFormField("authorization", authorization);
				mMultiPart.addFormField("user", app.getUserId_2());
				mMultiPart.addFormField("fileName", file.getName());
				mMultiPart.addFormField("formatGuid", formatGuid);
				mMultiPart.addFormField("sequence", Long.toString(sequence));
				mMultiPart.addFormField("transcode", "true");
				mMultiPart.addFormField("storeOriginal", "false");
				mMultiPart.addFormField("addWatermark", "false"); 
				mMultiPart.addFilePart("binary", file);
				XmlPullParser parser = callService(url);
				if(parser != null){
					try {
						br = new UploadFormatBinaryResult(parser, "UploadFormatBinarySerializer");
					} catch (Exception e) {
				        Log.d(TAG, "Failed in UploadToPlayServer", e);
						br = new UploadFormatBinaryResult();
					}
				} else {
					br = new UploadFormatBinaryResult();
				}
			}
		} catch (Exception e) {
	        Log.d(TAG, "Failed in UploadFormatBinary", e);
			br = new UploadFormatBinaryResult();
		}
		destroy();
		return br;
	}
	
}
