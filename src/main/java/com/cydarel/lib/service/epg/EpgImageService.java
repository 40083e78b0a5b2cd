/*
 * Fetches the images attached to one program guide entry from the Guide web service and turns the
 * XML reply into a list of EpgImage objects. GetScheduleProgramDetailsImages builds the request
 * URL, hands the parser from callService to parseResults, and calls destroy before returning.
 * parseResults walks the reply until the closing EPGProgramDetailsImagesResult tag and calls
 * parseItem for each EPGImage element. parseItem reads child tags up to the matching end tag and
 * leaves the parser there, so the outer loop's next call moves past it. Status attributes on the
 * result element update Length and the inherited ServiceIsValid and ServiceMessage fields.
 */
package com.cydarel.lib.service.epg;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.epg.EpgImage;
import com.cydarel.lib.service.BaseService;
import com.cydarel.lib.util.NetworkUtil;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class EpgImageService extends BaseService {

	private static final String TAG  = "EpgImageService"; // debug
	/**
	 * String.format fills these placeholders strictly by position, so the argument order in
	 * GetScheduleProgramDetailsImages must follow this template, which puts uniqueId before EPGId
	 * even though the method takes epgID before uniqueid.
	 */
	private static String GetScheduleProgramDetailsImagesForService = "WebService/Guide.asmx/GetScheduleProgramDetailsImagesForService?tvServiceChannelId=%s&contentId=%s&programId=%s&channelId=%s&sessionId=%s&uniqueId=%s&EPGId=%s";
	
	/**
	 * Stays -1 until a reply's result element carries a Length attribute; it is never reset
	 * between calls, so a later reply without the attribute leaves the previous value in place.
	 */
	public int Length = -1;
	
	
	public EpgImageService(Handler uiHandler, Context appContext) {
		super(uiHandler, appContext);	
	}	
	
	public ArrayList<EpgImage> GetScheduleProgramDetailsImages(String tvServiceChannelId, String contentId, String programId, String channelId, String epgID,String uniqueid) {
		ArrayList<EpgImage> result = null;			
			
		LibApplication app = LibApplication.getInstance();
		
		String url = String.format(GetScheduleProgramDetailsImagesForService, 
								   tvServiceChannelId,
								   contentId, 
								   programId, 
								   channelId,
								   app.getSessionId(), 
								   uniqueid,
								   epgID);
		
		// With a null parser nothing is parsed and the method returns null; destroy is called in
		// both cases, only after parsing has finished.
		XmlPullParser parser = callService(resolveServiceUrl(url)); 		
		if (parser != null) {			
			// The total of 1 is only passed on to reportProgress as the expected count.
			result = parseResults(EpgImage.class, parser, "EPGProgramDetailsImagesResult", 1);		
		}
		destroy(); 
		  	
		return result;
	}
	
	
	/**
	 * Returns null when the result element never appears and an empty list when it appears with no
	 * EPGImage children; otherwise it returns the items read so far, and an exception mid-stream
	 * is reported through reportFailure while the list built until then is still returned.
	 */
	protected ArrayList<EpgImage> parseResults(Class<EpgImage> itemClass, XmlPullParser parser, String parentNode, int total) {
		// xml parsing loop variables
    	int eventType = -1;
		boolean done = false;
		String xmlTag = null;

		ArrayList<EpgImage> newsItems = null;
		int loadedItems = 0;
		Boolean foundResult = false;
		
		try {
			eventType = parser.getEventType();
			while ((eventType != XmlPullParser.END_DOCUMENT) && !done) {
				switch (eventType) {
				
				case XmlPullParser.START_DOCUMENT:
					break;
				
				case XmlPullParser.START_TAG:
					xmlTag = parser.getName();
					if (xmlTag.equalsIgnoreCase(parentNode)) {				
						foundResult = true;
						if (parser.getAttributeValue(null, "Length") != null) {
							// A Length that is not a number throws here and ends the whole parse
							// through the outer catch.
							Length = Integer.parseInt(parser.getAttributeValue(null, "Length"));
						}
						try {
							String iswValid = parser.getAttributeValue(null, "IsValid");
							if (iswValid != null) {	
								ServiceIsValid = iswValid.toString().equalsIgnoreCase("true") ? true : false;
							}
							String message = parser.getAttributeValue(null, "Message"); 
							if (message != null) {
								ServiceMessage = message;
							}
						}
						catch (Exception e)	{} // ignore errors if not found
						
						// The list only exists once the result element has been seen, so an
						// EPGImage met before it has no list to join, and the resulting exception
						// ends parsing through the outer catch.
						newsItems = new ArrayList<EpgImage>();
						
					}else if (xmlTag.equalsIgnoreCase("EPGImage")) {		
						foundResult = true;
						loadedItems++;
						reportProgress(loadedItems, total); // If we have an estimate of total count

						// parseItem consumes the element's children and returns with the parser on
						// the EPGImage end tag, which the parser.next call at the bottom of this
						// loop then steps past.
						EpgImage mediaItem = parseItem(itemClass, parser);

						if (mediaItem != null) {
							newsItems.add(mediaItem);
						}
						
					}	
					break;
				
				case XmlPullParser.END_TAG:
					xmlTag = parser.getName();
					if (xmlTag.equalsIgnoreCase(parentNode)) {
						done = true;
						reportSuccess();
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			reportFailure("Parsing error: " + ex.getMessage(), 2);
		}		

		// The network check runs only when neither the result element nor any item was seen, so a
		// well formed but empty reply never triggers the network message.
		if (!foundResult 
		&& !NetworkUtil.IsNetworkUp2(mContext,false,null,true)) {
			reportFailure("Network connection is not available.", 0);
		}
		
		return newsItems;
	}
	//////////////////// parseResults /////////////////
	
	
	protected EpgImage parseItem(Class<EpgImage> itemClass, XmlPullParser parser) {
		// Starts on the EPGImage start tag and fills one item from its child tags until the
		// matching end tag; unknown tags are stepped over and a repeated tag overwrites the
		// earlier value.
		EpgImage imageItem = null;		
		// xml parsing loop variables
		int eventType = -1;
		boolean done = false;
		String xmlTag = null;
		try {
			imageItem = itemClass.newInstance();

			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						xmlTag = parser.getName();
						if (xmlTag.equalsIgnoreCase("Id")){
							imageItem.Id = parser.nextText();
							imageItem.Guid = imageItem.Id;
							
						}else if (xmlTag.equalsIgnoreCase("Day")){							
							// Day overwrites the Guid copied from Id, so whichever of Id and Day
							// comes later in the element decides Guid.
							imageItem.Guid = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("PictureId")){
							imageItem.ImageId = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("ImageCaption")){							
							imageItem.ImageCaption = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("ImageCredit")){							
							imageItem.ImageCredit = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("ImageTitle")){							
							imageItem.ImageTitle = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("ImageUrl")){			
							imageItem.Image = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("ParentImageId")){							
							imageItem.ParentImageId = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("ProgramTitle")){						
							imageItem.ProgramTitle = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("EPGImageId")){							
							imageItem.EPGImageId = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("Relevancy")){							
													
							try {
                                 String reliancy = parser.nextText();
                                 // Only a case-insensitive 'true' sets the flag; any other text,
                                 // including an empty one, sets false, and a read error leaves it
                                 // unchanged.
                                 if (reliancy.equalsIgnoreCase("true")) {
                                	 imageItem.Relevancy = true;
                                 } else {
                                	 imageItem.Relevancy = false;
                                 }
							} catch (Exception ex) {} // ignore if field is null or not found
						}	
						break;

					case XmlPullParser.END_TAG:
						xmlTag = parser.getName();

						if (xmlTag.equalsIgnoreCase("EPGImage")) {
							done = true;
						}
						break;
				}
				// Not advancing once done keeps the parser on the EPGImage end tag for
				// parseResults to step past; advancing here as well would swallow the following
				// event, possibly the next item's start tag.
				if (!done) {
					eventType = parser.next();
				}
			}		
		} catch (Exception ex) {
			// When the failure comes after the item was created, the partly filled item is still
			// returned and parseResults adds it to the list.
			reportFailure("Parsing error: " + ex.getMessage(), 2);
			Log.d(TAG,"Failed in parseItem" + ex.toString());
		}
		
		return imageItem;
	}	
	//////////////////// parseItem /////////////////

}
