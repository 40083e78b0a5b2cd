/*
 * Sends queue, download, favorites, search-history, viewing and login requests to the queue web
 * service, one request per public method. Each method formats a URL template with its arguments
 * and, except for login, the session id from the application singleton. It then calls callService,
 * reads the reply and calls destroy before returning. The add, remove and clear methods read a
 * Result value from a named response element through XMLHelper.parseValue, treating only the text
 * "true", in any case, as success. The viewing methods hand the parser to a result type along with
 * the expected element name, and login parses its reply by hand into a LoginResult.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.LoginResult;
import com.cydarel.app.service.results.QueueContentViewingError;
import com.cydarel.lib.service.BaseService;
import com.cydarel.lib.service.results.QueueContentViewed;
import com.cydarel.lib.util.HTMLUtils;
import com.cydarel.lib.util.XMLHelper;

import org.xmlpull.v1.XmlPullParser;

public class QueueService extends BaseService {
	/**
	 * The only template without a session id. Credentials are encoded before being placed in it.
	 */
	private static String loginUrl = "WebService/Queue.asmx/Login?userName=%s&password=%s";
	private static String addUrl = "WebService/Queue.asmx/AddToQueue?user=%s&sourceId=%s&subscriptionType=%s&sessionId=%s";
	private static String removeUrl = "WebService/Queue.asmx/RemoveFromQueue?user=%s&sourceId=%s&subscriptionType=%s&sessionId=%s";
	private static String addDownloadUrl = "WebService/Queue.asmx/AddToDownload?user=%s&sourceId=%s&sessionId=%s";
	private static String removeDownloadUrl = "WebService/Queue.asmx/RemoveFromDownload?user=%s&sourceId=%s&sessionId=%s";
	private static String removeFromSearchUrl = "WebService/Queue.asmx/RemoveFromSearch?user=%s&searchTerm=%s&sessionId=%s";
	private static String recordViewingUrl = "WebService/Queue.asmx/RecordViewing?user=%s&contentId=%s&sessionId=%s";
	private static String recordViewingPositionUrl = "WebService/Queue.asmx/RecordViewingPosition?user=%s&contentId=%s&sessionId=%s&position=%s";
	private static String recordViewingCompletedUrl = "WebService/Queue.asmx/RecordViewingCompleted?user=%s&contentId=%s&sessionId=%s";
	/**
	 * Both the error code and the description are encoded before formatting, since either may hold
	 * arbitrary text.
	 */
	private static String recordViewingErrorUrl = "WebService/Queue.asmx/RecordViewingError?user=%s&contentId=%s&sessionId=%s&errorCode=%s&errorDescription=%s";
	private static String clearQueueUrl = "WebService/Queue.asmx/ClearQueue?user=%s&typeId=%s&sessionId=%s";
	private static String clearHistoryUrl = "WebService/Queue.asmx/ClearHistory?user=%s&typeId=%s&sessionId=%s";
	/**
	 * Takes a status parameter that the other clear templates lack.
	 */
	private static String clearDownloadsUrl = "WebService/Queue.asmx/ClearDownloads?user=%s&typeId=%s&status=%s&sessionId=%s";
	private static String clearFavoritesUrl = "WebService/Queue.asmx/ClearFavorites?user=%s&subscriptionType=%s&sessionId=%s";
	
	public QueueService(Handler handler, Context context) {
		super(handler, context);
	}
	
	/**
	 * Returns false when no reply arrives, when the QueueClear value is missing or not "true", or
	 * when parsing throws. A parsing exception is also reported as a failure.
	 */
	public Boolean clearQueue(String username, int typeId)	{
		Boolean result = false;
		XmlPullParser parser;
		
		String url = String.format(clearQueueUrl, username, typeId, CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));
		
		if (parser != null)	{
			Object obj;
			try {
				obj = XMLHelper.parseValue(parser, "QueueClear", "Result");
				if (obj != null) {				    			    			
					// The comparison ignores case, so "True" and "TRUE" count as success while "1"
					// or "yes" do not.
					result = obj.toString().equalsIgnoreCase("true");
				}			
		    } catch(Exception e) {
		    	reportFailure("Parsing error: " + e.getMessage(), 2);
		    }
		}
		
		destroy();
		
		return result;
	}
	
	/**
	 * Same flow as clearQueue, reading the HistoryClear element instead.
	 */
	public Boolean clearHistory(String username, int typeId)	{
		Boolean result = false;
		XmlPullParser parser;
		
		String url = String.format(clearHistoryUrl, username, typeId, CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));
		
		if (parser != null)	{
			Object obj;
			try {
				obj = XMLHelper.parseValue(parser, "HistoryClear", "Result");
				if (obj != null) {				    			    			
					result = obj.toString().equalsIgnoreCase("true");
				}			
		    } catch(Exception e) {
		    	reportFailure("Parsing error: " + e.getMessage(), 2);
		    }
		}
		
		destroy();
		
		return result;
	}
	
	/**
	 * Reads ClearFavoritesResult. subscriptionType fills the template's subscriptionType slot
	 * rather than a typeId.
	 */
	public Boolean clearFavorites(String username, int subscriptionType)	{
		Boolean result = false;
		XmlPullParser parser;
		
		String url = String.format(clearFavoritesUrl, username, subscriptionType, CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));
		
		if (parser != null)	{
			Object obj;
			try {
				obj = XMLHelper.parseValue(parser, "ClearFavoritesResult", "Result");
				if (obj != null) {				    			    			
					result = obj.toString().equalsIgnoreCase("true");
				}			
		    } catch(Exception e) {
		    	reportFailure("Parsing error: " + e.getMessage(), 2);
		    }
		}
		
		destroy();
		
		return result;
	}
	
	/**
	 * The status argument is formatted between typeId and the session id, matching the template
	 * order.
	 */
	public Boolean clearDownloads(String usernam, int typeId, int status)	{
		Boolean result = false;
		XmlPullParser parser;
		
		String url = String.format(clearDownloadsUrl, usernam, typeId, status, CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));
		
		if (parser != null)	{
			Object obj;
			try {
				obj = XMLHelper.parseValue(parser, "DownloadClear", "Result");
				if (obj != null) {				    			    			
					result = obj.toString().equalsIgnoreCase("true");
				}			
		    } catch(Exception e) {
		    	reportFailure("Parsing error: " + e.getMessage(), 2);
		    }
		}

		destroy();
		
		return result;		
	}
	
	/**
	 * contentId fills the sourceId query parameter, and success is read from the QueueAdd element.
	 */
	public Boolean addToQueue(String user, int contentId, int subscriptionType) {
		Boolean result = false;
		XmlPullParser parser;
		
		String url = String.format(addUrl, user, contentId, subscriptionType,
															CydarelApplication.getInstance().getSessionId());

		parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {
			Object obj;
			try {
				obj = XMLHelper.parseValue(parser, "QueueAdd", "Result");
				if (obj != null) {				    			    			
					result = obj.toString().equalsIgnoreCase("true");
				}			
		    } catch(Exception e) {
		    	reportFailure("Parsing error: " + e.getMessage(), 2);
		    }
		}
		
		destroy();
		
		return result;
	}
	
	/**
	 * Mirror of addToQueue against RemoveFromQueue, reading the QueueRemove element.
	 */
	public Boolean removeFromQueue(String user, int contentId, int subscriptionType) {
		Boolean result = false;
		XmlPullParser parser;
		
		String url = String.format(removeUrl, user, contentId, subscriptionType,
															CydarelApplication.getInstance().getSessionId());

		parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {
			Object obj;
			try {
				obj = XMLHelper.parseValue(parser, "QueueRemove", "Result");
				if (obj != null) {				    			    			
					result = obj.toString().equalsIgnoreCase("true");
				}			
		    } catch(Exception e) {
		    	reportFailure("Parsing error: " + e.getMessage(), 2);
		    }
		}
		
		destroy();
		
		return result;
	}
	
	/**
	 * Download requests carry no subscription type. The reply is read from the DownloadAdd
	 * element.
	 */
	public Boolean addToDownload(String user, int contentId) {
		Boolean result = false;
		XmlPullParser parser;
		
		String url = String.format(addDownloadUrl, user, contentId,
															CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {
			Object obj;
			try {
				obj = XMLHelper.parseValue(parser, "DownloadAdd", "Result");
				if (obj != null) {				    			    			
					result = obj.toString().equalsIgnoreCase("true");
				}			
		    } catch(Exception e) {
		    	reportFailure("Parsing error: " + e.getMessage(), 2);
		    }
		}
		
		destroy();
		
		return result;
	}
	
	public Boolean removeFromDownload(String user, int contentId) {
		Boolean result = false;
		XmlPullParser parser;
		
		String url = String.format(removeDownloadUrl, user, contentId,
															CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {
			Object obj;
			try {
				obj = XMLHelper.parseValue(parser, "DownloadRemove", "Result");
				if (obj != null) {				    			    			
					result = obj.toString().equalsIgnoreCase("true");
				}			
		    } catch(Exception e) {
		    	reportFailure("Parsing error: " + e.getMessage(), 2);
		    }
		}
		
		destroy();
		
		return result;
	}
	
	/**
	 * searchTerm is encoded before formatting, and success is read from the SearchRemove element.
	 */
	public Boolean removeFromSearch(String user, String searchTerm) {
		Boolean result = false;
		XmlPullParser parser;
		
		String url = String.format(removeFromSearchUrl, user, HTMLUtils.encode(searchTerm),
															CydarelApplication.getInstance().getSessionId());

		parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {
			Object obj;
			try {
				obj = XMLHelper.parseValue(parser, "SearchRemove", "Result");
				if (obj != null) {				    			    			
					result = obj.toString().equalsIgnoreCase("true");
				}			
		    } catch(Exception e) {
		    	reportFailure("Parsing error: " + e.getMessage(), 2);
		    }
		}
		
		destroy();
		
		return result;
	}
	
	public QueueContentViewingError recordViewingError(String user, int contentId, String code, String description) {		
		XmlPullParser parser;
		QueueContentViewingError result;
		
		String url = String.format(recordViewingErrorUrl, user, contentId,
												CydarelApplication.getInstance().getSessionId(), HTMLUtils.encode(code), HTMLUtils.encode(description));
		
		parser = callService(resolveServiceUrl(url));
		
		// The parser goes to the constructor without a null check, together with the name of the
		// root element it should look for.
		result = new QueueContentViewingError(parser, "QueueContentViewingError");
		
		destroy();
		
		return result;
	}
	
	public QueueContentViewed recordViewing(String user, int contentId) {
		XmlPullParser parser;
		QueueContentViewed result;
		
		String url = String.format(recordViewingUrl, user, contentId,
												CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));
		
		// All three viewing-record methods build a QueueContentViewed, but each names a different
		// response element: QueueContentViewed here, then ContentViewPosition and
		// QueueContentViewComplete below.
		result = new QueueContentViewed(parser, "QueueContentViewed");
		
		destroy();
		
		return result;
	}
	
	public QueueContentViewed recordViewingPosition(String user, int contentId, String position) {
		XmlPullParser parser;
		QueueContentViewed result;
		
		// position is formatted as given, without encoding, and goes last, after the session id.
		String url = String.format(recordViewingPositionUrl, user, contentId,
												CydarelApplication.getInstance().getSessionId(), position);
		
		parser = callService(resolveServiceUrl(url));
		
		result = new QueueContentViewed(parser, "ContentViewPosition");
		
		destroy();
		
		return result;
	}
	
	public QueueContentViewed recordViewingCompleted(String user, int contentId) {
		XmlPullParser parser;
		QueueContentViewed result;
		
		String url = String.format(recordViewingCompletedUrl, user, contentId,
												CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));
		
		result = new QueueContentViewed(parser, "QueueContentViewComplete");
		
		destroy();
		
		return result;
	}
	
	/**
	 * Returns null when no reply arrives or parsing fails. Otherwise it returns the LoginResult
	 * read from the LoginResponse element.
	 */
	public LoginResult loginUser(String user, String password)
	{
		XmlPullParser parser;
		LoginResult result = null;
		String encodedUser = HTMLUtils.encode(user);
		String encodedPassword = HTMLUtils.encode(password);
		
		String url = String.format(loginUrl, encodedUser, encodedPassword);
		
		// Set before callService so the login request is made with the post flag in effect.
		mUsePost = true;
		parser = callService(resolveServiceUrl(url));
		
		if (parser != null)	{
			result = parseLoginResult(parser);
		}

		destroy();
		
		return result;
	}
	
	/**
	 * Reads UserId, SessionId and IsValid from the attributes of the LoginResponse start tag. If
	 * that element never appears, the result stays null.
	 */
	private LoginResult parseLoginResult(XmlPullParser parser)	{
		boolean done = false;
		int eventType = -1;
		String name = null;
		LoginResult result = null;
		
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
						
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("LoginResponse")) {
							// Login is a single step, so progress goes straight to 1 of 1.
							reportProgress(1, 1L);
							result = new LoginResult();
							result.UserId = parser.getAttributeValue(null, "UserId");
							result.SessionId = parser.getAttributeValue(null, "SessionId");
							// Only an IsValid value equal to "true", ignoring case, marks the
							// login valid. Any other text leaves it false.
							if (parser.getAttributeValue(null, "IsValid").equalsIgnoreCase("true"))
								result.IsValid = true;
							else
								result.IsValid = false;
						}						
						break;
						
					case XmlPullParser.END_TAG:
						name = parser.getName();
						// Stops at the closing LoginResponse tag and reports success there.
						// Without that tag, the loop runs to the end of the document and no
						// success is reported.
						if (name.equalsIgnoreCase("LoginResponse")) {
							done = true;
							reportSuccess();
						}
						break;
				}
				
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any exception discards a partly filled result, so callers get null rather than a
			// half-read login.
			result = null;
			reportFailure("Parsing error: " + e.getMessage(), 2);
		}
		
		return result;
	}
}
