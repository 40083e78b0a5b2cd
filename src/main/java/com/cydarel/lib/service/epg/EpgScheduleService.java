/*
 * Wraps the Guide and Cloud web service calls for schedule listings and recordings. Each public
 * method fills a positional URL template with its arguments, the session and user values held by
 * LibApplication and the time zone settings. It then passes the URL to callService, hands a
 * non-null parser to a result reader, and calls destroy before returning. Recording commands wrap
 * the reply in BaseResponse or ScheduleRecordingResult, while the listing calls go through
 * parseResults and parseItem, which read NavItems elements inside a ScheduleItemList element into
 * EpgScheduleItem objects. The result element's attributes update Length and the inherited
 * ServiceIsValid and ServiceMessage.
 */
package com.cydarel.lib.service.epg;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.epg.EpgScheduleItem;
import com.cydarel.lib.service.BaseService;
import com.cydarel.lib.service.results.BaseResponse;
import com.cydarel.lib.service.results.ScheduleRecordingResult;
import com.cydarel.lib.util.DateUtils;
import com.cydarel.lib.util.HTMLUtils;
import com.cydarel.lib.util.NetworkUtil;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class EpgScheduleService extends BaseService {
	private static final String TAG  = "EpgScheduleService"; // debug

	/**
	 * Every template is filled by String.format strictly in position order, so callers must pass
	 * arguments in exactly this sequence.
	 */
	private static String GetScheduleList    = "WebService/Guide.asmx/GetScheduleList?user=%s&contentId=%s&programId=%s&channelId=%s&fromDate=%s&toDate=%s&nowTime=%s&thisTime=%s&fromTime=%s&page=%s&pageSize=%s&sortBy=%s&sortDirection=%s&sessionId=%s&toLang=%s&status=%s&TVServiceChannelId=%s&applyTimeZone=%s&timeZoneOffset=%s";
	private static String GetScheduleListNow = "WebService/Guide.asmx/GetScheduleListNow?user=%s&contentId=%s&programId=%s&channelId=%s&sessionId=%s&toLang=%s&TVServiceChannelId=%s&applyTimeZone=%s&timeZoneOffset=%s";

	private static String GetRecordings			= "WebService/Cloud.asmx/GetRecordings?user=%s&sessionId=%s&status=%s&page=%s&pageSize=%s&fromTime=%s&toTime=%s&sortBy=%s&sortDirection=%s&toLang=%s&applyTimeZone=%s&timeZoneOffset=%s";
	
	/**
	 * In both recording templates parentId comes before contentId and programId, unlike the
	 * parameter order of ScheduleRecording and ScheduleRecordingWithName.
	 */
	private static String ScheduleRecordingForTimeZone			= "WebService/Cloud.asmx/ScheduleRecordingForTimeZone?user=%s&sessionId=%s&parentId=%s&contentId=%s&programId=%s&startTime=%s&endTime=%s&status=%s&applyTimeZone=%s&timeZoneOffset=%s&repeat=%s";
	private static String ScheduleRecordingWithNameForTimeZone	= "WebService/Cloud.asmx/ScheduleRecordingWithNameForTimeZone?user=%s&sessionId=%s&parentId=%s&contentId=%s&programId=%s&startTime=%s&endTime=%s&status=%s&applyTimeZone=%s&timeZoneOffset=%s&name=%s&descr=%s&repeat=%s";
	
	private static String DeleteRecording		= "WebService/Cloud.asmx/DeleteRecording?user=%s&sessionId=%s&id=%s";
	private static String StopRecording			= "WebService/Cloud.asmx/StopRecording?user=%s&sessionId=%s&id=%s";
	
	
	public String CurrentlyPlaying;
	public String CurrentlyPlayingDescription;
	public String CurrentlyPlayingDescription1;
	public String CurrentlyPlayingUrl;
	public String CurrentlyPlayingName;
	public String CurrentlyPlayingName1;	

	public int Length = -1;	// Set from the Length attribute of the response element
	
	public EpgScheduleService(Handler uiHandler, Context appContext) {
		super(uiHandler, appContext);	
	}	

	/**
	 * Sends the delete for the given recording id and wraps the reply in a BaseResponse read from
	 * its DeleteRecordingSerilizer element; returns null when no parser comes back.
	 */
	public BaseResponse DeleteRecording(String Id) {
		BaseResponse result = null;
		
		LibApplication app = LibApplication.getInstance();
		
		String url = String.format(DeleteRecording,
								   app.getUserId_2(),
								   app.getSessionId(), // Session identifier
								   Id);
		
		XmlPullParser parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {					
			result = new BaseResponse(mContext, parser, "DeleteRecordingSerilizer");
		}
		
		destroy();
		
		return result;
	}
	
	/**
	 * Same flow as DeleteRecording, against the StopRecording call and its StopRecordingSerilizer
	 * element.
	 */
	public BaseResponse StopRecording(String Id) {
		BaseResponse result = null;
		
		LibApplication app = LibApplication.getInstance();
		
		String url = String.format(StopRecording,
								   app.getUserId_2(),
								   app.getSessionId(), // Session identifier
								   Id);
		
		XmlPullParser parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {					
			result = new BaseResponse(mContext, parser, "StopRecordingSerilizer");
		}
		
		destroy();
		
		return result;
	}	

	/**
	 * The int status and repeat are formatted through %s as their decimal text, and startTime and
	 * endTime go into the URL unchanged.
	 */
	public ScheduleRecordingResult ScheduleRecording(String contentId, String programId, String parentId, int status, String startTime, String endTime, int repeat) {
		ScheduleRecordingResult result = null;
		
		LibApplication app = LibApplication.getInstance();
		String applyTimezone = app.getApplyTimezone();
		
		String url = String.format(ScheduleRecordingForTimeZone,
								   app.getUserId_2(),
								   app.getSessionId(), // Session identifier
								   parentId,
								   contentId,
								   programId,
								   startTime,
								   endTime,
								   status,
								   applyTimezone,
								   DateUtils.getTimezoneOffset(),
								   repeat);
		
		XmlPullParser parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {					
			result = new ScheduleRecordingResult(parser, "ScheduleRecordingSerilizer");
		}
		
		destroy();
		
		return result;
	}
	
	public ScheduleRecordingResult ScheduleRecordingWithName(String contentId, String programId, String parentId, int status, String startTime, String endTime, String name, String descr, int repeat) {
		ScheduleRecordingResult result = null;

		// Null name and description become empty strings, so HTMLUtils.encode is never handed
		// null.
		if (name == null) {
			name = "";
		}
		if (descr == null) {
			descr = "";
		}
		
		LibApplication app = LibApplication.getInstance();		

		String applyTimezone = app.getApplyTimezone();
		String url = String.format(ScheduleRecordingWithNameForTimeZone,
								   app.getUserId_2(),
								   app.getSessionId(), // Session identifier
								   parentId,
								   contentId,
								   programId,
								   startTime,
								   endTime,
								   status,
								   applyTimezone,
								   DateUtils.getTimezoneOffset(),
								   HTMLUtils.encode(name), // Encode system characters
								   HTMLUtils.encode(descr), // Encode system characters
								   repeat);
		
		XmlPullParser parser = callService(resolveServiceUrl(url));		

		if (parser != null) {					
			result = new ScheduleRecordingResult(parser, "ScheduleRecordingSerilizer");
		}
		
		destroy();
		
		return result;
	}	
	
	/**
	 * Asks for the program airing now and returns only the first parsed item, or null when the
	 * call fails or the list is empty.
	 */
	public EpgScheduleItem GetScheduleListNow(String contentId, String programId, String channelId, String TVServiceChannelId) {
		EpgScheduleItem result = null;
		
		LibApplication app = LibApplication.getInstance();
		
		String applyTimezone = app.getApplyTimezone();
		
		String url = String.format(GetScheduleListNow,
				app.getUserId_2(),
				contentId,
				programId,
				channelId,
				app.getSessionId(),
				app.getUILanguage(),
				TVServiceChannelId,
				applyTimezone,
				DateUtils.getTimezoneOffset());
		
		XmlPullParser parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {					
			// The total of 1 only feeds reportProgress, and passing programId lets parseItem use
			// it for ParentIdStr in place of the reply's ParentId.
			ArrayList<EpgScheduleItem> resultTmp = parseResults(EpgScheduleItem.class, parser, "ScheduleItemList", 1, programId);
			if ((resultTmp != null) 
			&& (resultTmp.size() > 0)){
				result = resultTmp.get(0);
			}
		}
		
		destroy();
		
		return result;

	}
	
	
	/**
	 * The epoch arguments go into the URL unchanged, while nowTime and thisTime are always sent
	 * empty and the sort is fixed to FromTime with direction 0.
	 */
	public ArrayList<EpgScheduleItem> GetScheduleList(String contentId, String programId, String channelId, String TVServiceChannelId, String fromDateEpoch, String toDateEpoch, String fromTimeEpoch, int page, int pageSize, int status) {
		
		ArrayList<EpgScheduleItem> result = null;
		
		LibApplication app = LibApplication.getInstance();
		
		String applyTimezone = app.getApplyTimezone();
		String nowTime = "";
		String thisTime = "";
		
		String sortBy = "FromTime";
		int sortDirection = 0;
		String url = String.format(GetScheduleList,
								   app.getUserId_2(),
								   contentId,
								   programId, // Parent id
								   channelId,
					               fromDateEpoch,
					               toDateEpoch,
					               nowTime,
					               thisTime,
					               fromTimeEpoch,
                                   page,
                                   pageSize,
                                   sortBy,
                                   sortDirection,
                                   app.getSessionId(), // Session identifier
                                   app.getUILanguage(),
                                   status,
                                   TVServiceChannelId,
                                   applyTimezone,
                                   DateUtils.getTimezoneOffset());
								   
		
		XmlPullParser parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {					
			// pageSize doubles as the expected total for progress reports.
			result = parseResults(EpgScheduleItem.class, parser, "ScheduleItemList", pageSize, programId);
		}
		
		destroy();
		
		return result;
	}	
	
	
	/**
	 * Returns null if no ScheduleItemList element is met and an empty list if it has no NavItems
	 * children; otherwise it returns the items read so far, and a thrown exception is reported
	 * through reportFailure and ends the loop with the list built until then.
	 */
	protected ArrayList<EpgScheduleItem> parseResults(Class<EpgScheduleItem> itemClass, XmlPullParser parser, String parentNode, int total, String programId) {
		// xml parsing loop variables
    	int eventType = -1;
		boolean done = false;
		String xmlTag = null;

		ArrayList<EpgScheduleItem> newsItems = null;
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
							// A non-numeric Length throws and ends the parse through the outer
							// catch, leaving the items after this point unread.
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
						
						// Items are only collected once this list exists, so a NavItems element
						// before ScheduleItemList throws and ends parsing through the outer catch.
						newsItems = new ArrayList<EpgScheduleItem>();
						
					}else if (xmlTag.equalsIgnoreCase("NavItems")) {		
						foundResult = true;
						loadedItems++;
						reportProgress(loadedItems, total); // If we have an estimate of total count

						// parseItem returns with the parser on the NavItems end tag, and the
						// parser.next call at the end of this loop moves past it.
						EpgScheduleItem mediaItem = parseItem(itemClass, parser, programId);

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

		// A missing result leads to the network message only when the connectivity check also
		// fails; with the network up, the null list is returned without that report.
		if (!foundResult 
		&& !NetworkUtil.IsNetworkUp2(mContext,false,null,true)) {
			reportFailure("Network connection is not available.", 0);
		}
		
		return newsItems;
	}
    //////////////////// parseResults /////////////////
	

	
	
	protected EpgScheduleItem parseItem(Class<EpgScheduleItem> itemClass, XmlPullParser parser, String programId) {
		// Starts on a NavItems start tag and fills one item from its child tags until the matching
		// end tag, leaving the parser on it; unknown tags are stepped over and a repeated tag
		// overwrites the earlier value, except for ImageId.
		EpgScheduleItem scheduleItem = null;		
		// idCount is local to this call, so the first Id of every item gives Id '1' and only a
		// second Id tag within the same item gives '2'; the reply's own Id text goes to Guid.
		int idCount = 1;
		// xml parsing loop variables
		int eventType = -1;
		boolean done = false;
		String xmlTag = null;
		try {
			scheduleItem = itemClass.newInstance();

			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						xmlTag = parser.getName();
						if (xmlTag.equalsIgnoreCase("Id")) {
							scheduleItem.Guid = parser.nextText();
							scheduleItem.Id = Integer.toString(idCount);
							idCount++;
						
						}else if (xmlTag.equalsIgnoreCase("Image")) {		
							scheduleItem.Image = parser.nextText();

						}else if (xmlTag.equalsIgnoreCase("ImageId")) {		
							// ImageId only fills an empty slot while ImageId2 always overwrites,
							// so ImageId2 wins in either order: ImageId 'a' then ImageId2 'b'
							// gives 'b', and ImageId2 'b' then ImageId 'a' also gives 'b'. When
							// skipped, the text is not consumed and the loop steps over it.
							if (scheduleItem.ImageId == null) {
								scheduleItem.ImageId = parser.nextText();
							}

						}else if (xmlTag.equalsIgnoreCase("ImageId2")) {		
							scheduleItem.ImageId = parser.nextText();

						}else if (xmlTag.equalsIgnoreCase("Day")) {		
							scheduleItem.Day = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("DayEpoch")) {		
							try	{
								// A non-numeric DayEpoch leaves the field unchanged and parsing
								// carries on with the next tag.
								scheduleItem.DayEpoch = Long.parseLong(parser.nextText());
							} catch (Exception ex) {} // ignore number formatting
							
						}else if (xmlTag.equalsIgnoreCase("Name")) {		
							scheduleItem.Name = parser.nextText();						
							
						}else if (xmlTag.equalsIgnoreCase("Name1")) {		
							scheduleItem.Name1 = parser.nextText();

						}else if (xmlTag.equalsIgnoreCase("NameOriginal")) {		
							scheduleItem.NameOriginal = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("Description")) {		
							scheduleItem.Description = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("DescriptionOriginal")) {		
							scheduleItem.DescriptionOriginal = parser.nextText();

						}else if (xmlTag.equalsIgnoreCase("Description1")) {		
							scheduleItem.Description1 = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("EPGProgramId")) {		
							scheduleItem.EPGProgramId = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("FromTime")) {		
							scheduleItem.FromTime = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("FromTimeEpoch")) {		
							// Unlike DayEpoch, this parse is not guarded, so a non-numeric value
							// jumps to the outer catch and the item is returned with only the
							// fields read so far, the rest of its children being stepped over by
							// parseResults.
							scheduleItem.FromTimeEpoch = Long.parseLong(parser.nextText());
							
						}else if (xmlTag.equalsIgnoreCase("IsNow")) {		
														
							try {
                                 String isNow = parser.nextText();
                                 // Only a case-insensitive 'true' gives true and any other text
                                 // gives false, as for InFuture and NeedsUpdate below; a read
                                 // error leaves the field unchanged.
                                 if (isNow.equalsIgnoreCase("true")) {
                                	 scheduleItem.IsNow = true;
                                 } else {
                                	 scheduleItem.IsNow = false;
                                 }
							} catch (Exception ex) {} // ignore if field is null or not found
							
						}else if (xmlTag.equalsIgnoreCase("InFuture")) {		
							
							try {
                                 String inFuture = parser.nextText();
                                 if (inFuture.equalsIgnoreCase("true")) {
                                	 scheduleItem.InFuture = true;
                                 } else {
                                	 scheduleItem.InFuture = false;
                                 }
							} catch (Exception ex) {} // ignore if field is null or not found
							
							
						}else if (xmlTag.equalsIgnoreCase("NeedsUpdate")) {		
							
							try {
                                 String needsUpdate = parser.nextText();
                                 if (needsUpdate.equalsIgnoreCase("true")) {
                                	 scheduleItem.NeedsUpdate = true;
                                 } else {
                                	 scheduleItem.NeedsUpdate = false;
                                 }
							} catch (Exception ex) {} // ignore if field is null or not found
							
						}else if (xmlTag.equalsIgnoreCase("Lang")) {		
							scheduleItem.Lang = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("ParentId")) {		
							// A passed program id takes precedence over the service value
							if (programId.length() > 0 && !programId.equals("0")) {
								// programId must not be null here; GetScheduleList with programId
								// '42' gives every item ParentIdStr '42', while '' or '0' takes
								// the reply's text. When programId is used, the tag's text is not
								// consumed and the loop steps over it.
								scheduleItem.ParentIdStr = programId;
							} else {
								scheduleItem.ParentIdStr = parser.nextText();
							}
							
						}else if (xmlTag.equalsIgnoreCase("ScheduleProgramId")) {		
							scheduleItem.ScheduleProgramId = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("ScheduleContentId")) {		
							scheduleItem.ScheduleContentId = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("ScheduleStatus")) {		
							// ScheduleStatus is parsed without a guard, like FromTimeEpoch, so bad
							// text ends the item the same way.
							scheduleItem.ScheduleStatus = Integer.parseInt(parser.nextText());
							
						}else if (xmlTag.equalsIgnoreCase("TVServiceChannelId")) {		
							scheduleItem.TVServiceChannelId = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("TVServiceLocale")) {		
							scheduleItem.TVServiceLocale = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("Times")) {		
							scheduleItem.Times = parser.nextText();
							// LastUpdate takes the same Times text, so both hold the same value
							// whenever Times is present.
							scheduleItem.LastUpdate = scheduleItem.Times;
							
						}else if (xmlTag.equalsIgnoreCase("ToTime")) {		
							scheduleItem.ToTime = parser.nextText();
							
						}else if (xmlTag.equalsIgnoreCase("ToTimeEpoch")) {		
							// ToTimeEpoch is also parsed without a guard and fails the same way as
							// FromTimeEpoch.
							scheduleItem.ToTimeEpoch = Long.parseLong(parser.nextText());	
						}	
						break;

					case XmlPullParser.END_TAG:
						xmlTag = parser.getName();

						if (xmlTag.equalsIgnoreCase("NavItems")) {
							done = true;
						}
						break;
				}
				// Stopping without advancing keeps the parser on the NavItems end tag for
				// parseResults to step past; advancing here as well would swallow the following
				// event, possibly the next item's start tag.
				if (!done) {
					eventType = parser.next();
				}
			}		
		} catch (Exception ex) {
			// If the item was already created, it is still returned partly filled and parseResults
			// adds it to the list.
			reportFailure("Parsing error: " + ex.getMessage(), 2);
			Log.d(TAG,"Failed in parseItem" + ex.toString());
		}
		
		return scheduleItem;
	}	
	//////////////////// parseItem /////////////////
	
}
