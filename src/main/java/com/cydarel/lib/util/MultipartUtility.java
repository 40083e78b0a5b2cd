/*
 * Builds and sends a multipart/form-data POST over one HttpURLConnection, which is opened in the
 * constructor. Each added field or file goes straight onto the request stream as its own part,
 * headed by a boundary line. getInputStream then writes the closing boundary, closes the writer
 * and returns the reply. Calls must run in order: constructor, any number of add calls,
 * getInputStream once, then disconnect; an add after getInputStream throws, because the writer is
 * closed.
 */
package com.cydarel.lib.util;

import com.cydarel.lib.common.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST. Fields and files are written as they are added; getInputStream
 * closes the body and returns the server's reply.
 */
public class MultipartUtility
{
	private static final String CRLF = "\r\n";
	/**
	 * The boundary is made from the clock when the object is built, and the same text must appear
	 * in the header and in every part.
	 */
	private final String mBoundary = "----CydarelBoundary" + System.currentTimeMillis();
	private final String mCharset;
	private final URL mUrl;
	private final HttpURLConnection mConnection;
	private final OutputStream mOut;
	private final Writer mWriter;

	public MultipartUtility(String requestUrl, String charset) throws IOException {
		mCharset = charset;
		mUrl = new URL(requestUrl);
		mConnection = (HttpURLConnection) mUrl.openConnection();
		mConnection.setConnectTimeout(Constants.NETWORK_CONNECT_TIMEOUT);
		mConnection.setUseCaches(false);
		mConnection.setDoOutput(true);
		mConnection.setDoInput(true);
		mConnection.setRequestMethod("POST");
		mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
		// Opening the output stream starts the request, so every connection setting above must
		// come first.
		mOut = mConnection.getOutputStream();
		mWriter = new OutputStreamWriter(mOut, charset);
	}

	public HttpURLConnection getConnection() {
		return mConnection;
	}

	public URL getUrl() {
		return mUrl;
	}

	public void addFormField(String name, String value) throws IOException {
		mWriter.write("--" + mBoundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
				+ "Content-Type: text/plain; charset=" + mCharset + CRLF + CRLF
				+ value + CRLF);
		mWriter.flush();
	}

	public void addFilePart(String fieldName, File file) throws IOException {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		mWriter.write("--" + mBoundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + CRLF
				+ "Content-Type: " + (type != null ? type : "application/octet-stream") + CRLF
				+ "Content-Transfer-Encoding: binary" + CRLF + CRLF);
		// Text goes through mWriter and file bytes straight to mOut, so flushing here keeps the
		// part headers ahead of the file content.
		mWriter.flush();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				mOut.write(buf, 0, n);
		} finally {
			in.close();
		}
		mOut.flush();
		// This CRLF ends the file content before the next boundary line.
		mWriter.write(CRLF);
		mWriter.flush();
	}

	/** Ends the body and returns the reply stream. */
	public InputStream getInputStream() throws IOException {
		// The closing delimiter is the boundary followed by two dashes.
		mWriter.write("--" + mBoundary + "--" + CRLF);
		// Closing the writer also closes the request stream, which ends the body before the reply
		// is read.
		mWriter.close();
		return mConnection.getInputStream();
	}

	public void disconnect() {
		mConnection.disconnect();
	}
}
