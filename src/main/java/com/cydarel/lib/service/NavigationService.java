/*
 * Turns XML replies from the navigation web services into lists of BaseItem objects. parseResults
 * walks the stream until the element named by parentNode closes. On that element's opening tag it
 * copies list-level attributes into the public Length and Play* fields and into the inherited
 * ServiceIsValid, ServiceMessage and ServiceErrorCode. It then hands each NavItems element to
 * parseItem. parseItem fills one new instance of the given class from the element's children and
 * returns with the parser left on the closing NavItems tag. Progress, success and failure go out
 * through the inherited report methods, and the public fields keep earlier values until a later
 * reply sets them again.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.util.NetworkUtil;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class NavigationService<T> extends BaseService {
	private final static String TAG = "NavigationService";

	/**
	 * Item count taken from the parent element's Length attribute; it is -1 until some reply
	 * supplies that attribute.
	 */
	public int Length = -1;
	/**
	 * Play* values come from optional attributes of the parent element and start at 0. A malformed
	 * one stops that attribute block at that point, so the attributes read before it are set and
	 * the later ones, including the service status fields, stay unchanged.
	 */
	public int PlayContentPosition = 0;
	public int PlayContentId = 0;
	public int PlayOrder = 0;
	public int PlayPage = 0;
	
	public NavigationService() {
		super();
	}
	
	public NavigationService(Handler handler, Context context) {
		super(handler, context);
	}
	
	public NavigationService(Handler handler, Context context, Boolean usePost) {		
		super(handler, context, usePost);
	}
	
	/**
	 * Reads the list whose root element is parentNode and returns its items in document order. cls
	 * must extend BaseItem, because every item is cast to it. totalStaff is the expected total
	 * handed to reportProgress together with a running 1-based index, so three expected items
	 * report 1/3, 2/3 and 3/3. Returns null when parentNode never opens, and the items collected
	 * so far when an exception ends the loop.
	 */
	protected ArrayList<T> parseResults(Class<T> cls, XmlPullParser parser, String parentNode, int totalStaff) {
		ArrayList<T> retVal = null;
		Object obj = null;

		// Set when either the parent element or any NavItems is seen. If neither appears, the
		// empty reply is checked against the network state after the loop.
		Boolean isInData = false;
		Boolean stopReading = false;
		
		// Counts NavItems elements as they start, for progress reporting only.
		Integer nIterator = 0;

		try {
			// Parsing starts from whatever event the parser currently sits on, normally the
			// document start handed back by callService.
			int eventType = parser.getEventType();

			// The loop ends at document end or as soon as the parent element's closing tag is
			// seen, so anything after that tag is left unread.
			while (eventType != XmlPullParser.END_DOCUMENT && !stopReading)
			{
				String name = null;
				switch (eventType)
				{				
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					// Element names are compared ignoring case, so "navitems" matches as well as
					// "NavItems".
					if (name.equalsIgnoreCase(parentNode))
					{
						isInData = true;
						
						// Length is parsed outside the inner try, so a non-numeric Length escapes
						// to the outer catch: the failure is reported as a parsing error and null
						// is returned, because the list has not been created yet.
						if(parser.getAttributeValue (null, "Length") != null)
							Length = Integer.parseInt(parser.getAttributeValue (null, "Length").toString());
						
						// optional attributes; a malformed one must not abort parsing
						try {
							if(parser.getAttributeValue (null, "PlayContentPosition") != null)
								PlayContentPosition = Integer.parseInt(parser.getAttributeValue (null, "PlayContentPosition").toString());
							if(parser.getAttributeValue (null, "PlayContentId") != null)
								PlayContentId = Integer.parseInt(parser.getAttributeValue (null, "PlayContentId").toString());
							if(parser.getAttributeValue (null, "PlayOrder") != null)
								PlayOrder = Integer.parseInt(parser.getAttributeValue (null, "PlayOrder").toString());
							if(parser.getAttributeValue (null, "PlayPage") != null)
								PlayPage = Integer.parseInt(parser.getAttributeValue (null, "PlayPage").toString());							
							
							// ServiceIsValid becomes true only for the text "true" in any letter
							// case; any other present value sets it to false.
							obj = parser.getAttributeValue (null, "IsValid");
							if(obj != null)
								ServiceIsValid = obj.toString().equalsIgnoreCase("true");
							
							obj = parser.getAttributeValue (null, "Message");
							if(obj != null)
								ServiceMessage = obj.toString();
							
							obj = parser.getAttributeValue (null, "ErrorCode");
							if(obj != null)
								ServiceErrorCode = obj.toString();
							
							} catch (Exception e) {}
						
						// The list exists only after the parent element has opened, so items are
						// collected only inside it.
						retVal = new ArrayList<T>(); 											
					}
					else if (name.equalsIgnoreCase("NavItems"))
					{
						isInData = true;
						
						// Incremented before the item is parsed, so progress counts items started
						// rather than items completed.
						++nIterator;
						reportProgress(nIterator, totalStaff);
						
						// Empty-string defaults mean that items in a ContentItemList without these
						// attributes get "" rather than null.
						String ArchiveSourceFile = "";
						String SecondsArchived = "";
						String PointOfTime = "";
						String TimeToPlay = "";
						
						//check for ArchiveSourceFile attr, it's for static videoitems
						if(parentNode.equalsIgnoreCase("ContentItemList")) {
							try {
								if(parser.getAttributeValue (null, "ArchiveSourceFile") != null)
									ArchiveSourceFile = parser.getAttributeValue (null, "ArchiveSourceFile").toString();
								if(parser.getAttributeValue (null, "SecondsArchived") != null)
									SecondsArchived = parser.getAttributeValue (null, "SecondsArchived").toString();
								if(parser.getAttributeValue (null, "PointOfTime") != null)
									PointOfTime = parser.getAttributeValue (null, "PointOfTime").toString();
								if(parser.getAttributeValue (null, "TimeToPlay") != null)
									TimeToPlay = parser.getAttributeValue (null, "TimeToPlay").toString();

							} catch (Exception e) {}
						}
													
						// parseItem consumes events up to the matching NavItems end tag, and the
						// next() at the bottom of this loop then steps past that tag. A null
						// result means the instance could not be created. A partly filled item
						// from a failed parse is still returned and added.
						obj = parseItem(cls, parser);
						if (obj != null) {
							//setting ArchiveSourceFile info for static videoitems
							if(parentNode.equalsIgnoreCase("ContentItemList")) {							
								((BaseItem) obj).ArchiveSourceFile = ArchiveSourceFile;
								((BaseItem) obj).SecondsArchived = SecondsArchived;
								((BaseItem) obj).PointOfTime = PointOfTime;
								((BaseItem) obj).TimeToPlay = TimeToPlay;
							}
							retVal.add((T) obj);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// Reaching the parent's closing tag is reported as success, even if parseItem
					// reported failures for single items earlier.
					if (name.equalsIgnoreCase(parentNode))
					{
						stopReading = true;
						reportSuccess();
					}
					break;
				}
				// Advancing only at the bottom means each event, including the parent's start tag,
				// goes through the switch exactly once.
				eventType = parser.next();
			}
		}
		catch (Exception ex) {
			// Parse errors are reported with code 2 and the network case below with code 0, so the
			// handler can tell them apart.
			reportFailure("Parsing error: " + ex.getMessage(), 2);
		}
		if ( ! isInData)
		{
			// Only a reply in which nothing was recognised reaches here. A second failure is
			// reported only if the network check fails; otherwise the caller just receives null.
			if( ! NetworkUtil.IsNetworkUp2(mContext, false, null, true))
				reportFailure("Network connection is not available.", 0);
		}
		return retVal;
	}
	
	/**
	 * Builds one item of type cls from the children of the current NavItems element; cls needs a
	 * no-argument constructor and must extend BaseItem. Known tags are matched ignoring case and
	 * read with nextText; unknown tags are stepped over. Numeric fields that fail to parse keep
	 * their current value, except Type, SubType, SubTypeType, Status and Children, which fall back
	 * to -1. loaded is called only after a full parse. On any other exception the failure is
	 * reported and the partly filled object is returned, or null if it could not be constructed.
	 */
	public T parseItem(Class<T> cls, XmlPullParser parser) {
		Object obj = null;
		try {
			obj = cls.newInstance();

			Boolean stopReading = false;
			// The current event is the NavItems start tag, which passes through the switch without
			// matching any field.
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT && !stopReading) {
				switch (eventType)
				{				
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();

					// nextText returns the element's text and leaves the parser on its end tag, so
					// the following next() moves on to the next sibling.
					if (name.equalsIgnoreCase("Id")) {
						((BaseItem) obj).Id = parser.nextText();
					}
					else if (name.equalsIgnoreCase("Guid")) {
						((BaseItem) obj).Guid = parser.nextText();
					}
					else if (name.equalsIgnoreCase("ContentSourceId")) {
						((BaseItem) obj).ContentSourceId = parser.nextText();
					}
					else if (name.equalsIgnoreCase("Cost")) {
						// A non-numeric or empty Cost is ignored and the field keeps its current
						// value.
						try {
							((BaseItem) obj).Cost = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("Name")) {
						((BaseItem) obj).Name = parser.nextText();
					}
					else if (name.equalsIgnoreCase("SubName")) {
						((BaseItem) obj).SubName = parser.nextText();
					}
					else if (name.equalsIgnoreCase("SubName1")) {
						((BaseItem) obj).SubName1 = parser.nextText();
					}
					else if (name.equalsIgnoreCase("IsSelected")) {
						((BaseItem) obj).IsSelected = parser.nextText();
					}
					else if (name.equalsIgnoreCase("Reference")) {
						((BaseItem) obj).Reference = parser.nextText();
					}
					else if (name.equalsIgnoreCase("NameOriginal")) {
						((BaseItem) obj).NameOriginal = parser.nextText();
					}
					else if (name.equalsIgnoreCase("Name1")) {
						try {
							((BaseItem) obj).Name1 = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("Description")) {
						((BaseItem) obj).Description = parser.nextText();
					}
					else if (name.equalsIgnoreCase("DescriptionOriginal")) {
						((BaseItem) obj).DescriptionOriginal = parser.nextText();
					}
					else if (name.equalsIgnoreCase("Description1")) {
						try {
							((BaseItem) obj).Description1 = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("LastUpdate")) {
						try {
							((BaseItem) obj).LastUpdate = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("NavItemType")) {
						try {
							((BaseItem) obj).NavItemType = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("IsBlocked")) {
						try {
							((BaseItem) obj).IsBlocked = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("DoNotCache")) {
						try {
							// Flag fields become true only for the text "true" in any letter case.
							// Texts such as "1" or "yes" set false, and an exception from nextText
							// leaves the field unchanged.
							if(parser.nextText().equalsIgnoreCase("true"))
								((BaseItem) obj).DoNotCache = true;
							else
								((BaseItem) obj).DoNotCache = false;
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("IsLocked")) {
						try {
							((BaseItem) obj).IsLocked = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("Duration")) {
						try {
							((BaseItem) obj).Duration = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("AlwaysTrackPlayback")) {
						try {
							if(parser.nextText().equalsIgnoreCase("true"))
								((BaseItem) obj).AlwaysTrackPlayback = true;
							else
								((BaseItem) obj).AlwaysTrackPlayback = false;
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("ProgramAlwaysTrackPlayback")) {
						try {
							if(parser.nextText().equalsIgnoreCase("true"))
								((BaseItem) obj).ProgramAlwaysTrackPlayback = true;
							else
								((BaseItem) obj).ProgramAlwaysTrackPlayback = false;
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PackageRequired")) {
						try {
							if(parser.nextText().equalsIgnoreCase("true"))
								((BaseItem) obj).PackageRequired = true;
							else
								((BaseItem) obj).PackageRequired = false;
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("ProgramPackageRequired")) {
						try {
							if(parser.nextText().equalsIgnoreCase("true"))
								((BaseItem) obj).PackageRequired = true;
							else
								((BaseItem) obj).PackageRequired = false;
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PaySubscribed")) {
						try {
							if(parser.nextText().equalsIgnoreCase("true"))
								((BaseItem) obj).PaySubscribed = true;
							else
								((BaseItem) obj).PaySubscribed = false;
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PaySubscribedDate")) {
						try {
							((BaseItem) obj).PaySubscribedDate = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PaySubscribedId")) {
						try {
							((BaseItem) obj).PaySubscribedId = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PaySubscribedStatus")) {
						try {
							((BaseItem) obj).PaySubscribedStatus = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PaySubscribedWatched")) {
						try {
							((BaseItem) obj).PaySubscribedWatched = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PaySubscribedRenewal")) {
						try {
							((BaseItem) obj).PaySubscribedRenewal = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PaySubscribedExpired")) {
						try {
							((BaseItem) obj).PaySubscribedExpired = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPerView")) {
						try {
							if(parser.nextText().equalsIgnoreCase("true"))
								((BaseItem) obj).PayPerView = true;
							else
								((BaseItem) obj).PayPerView = false;
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPerViewExpired")) {
						try {
							((BaseItem) obj).PayPerViewExpired = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPerViewLength")) {
						try {
							((BaseItem) obj).PayPerViewLength = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPerViewDate")) {
						try {
							((BaseItem) obj).PayPerViewDate = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPerViewDateStart")) {
						try {
							((BaseItem) obj).PayPerViewDateStart = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPerViewDateEnd")) {
						try {
							((BaseItem) obj).PayPerViewDateEnd = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPerViewServiceId")) {
						try {
							((BaseItem) obj).PayPerViewServiceId = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPerViewServiceFeeId")) {
						try {
							((BaseItem) obj).PayPerViewServiceFeeId = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPurchased")) {
						try {
							if(parser.nextText().equalsIgnoreCase("true"))
								((BaseItem) obj).PayPurchased = true;
							else
								((BaseItem) obj).PayPurchased = false;
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPurchasedDate")) {
						try {
							((BaseItem) obj).PayPurchasedDate = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("PayPurchasedWatched")) {
						try {
							((BaseItem) obj).PayPurchasedWatched = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("Image")) {
						((BaseItem) obj).Image = parser.nextText();
					}
					else if (name.equalsIgnoreCase("ImageId")) {
						// Once ImageId holds a value this tag is skipped, while ImageId2 always
						// overwrites. With ImageId=a and ImageId2=b in either order, an item that
						// started with ImageId null ends with b. When the tag is skipped, nextText
						// is not called, and the loop steps through the element's text and end tag
						// instead.
						if (((BaseItem) obj).ImageId == null)
							((BaseItem) obj).ImageId = parser.nextText();
					}
					else if (name.equalsIgnoreCase("ImageId2")) {
						((BaseItem) obj).ImageId = parser.nextText();
					}
					else if (name.equalsIgnoreCase("Media")) {
						((BaseItem) obj).Media = parser.nextText();
					}
					else if (name.equalsIgnoreCase("MediaId")) {
						((BaseItem) obj).MediaId = parser.nextText();
					}
					else if (name.equalsIgnoreCase("Params")) {
						((BaseItem) obj).MediaParams = parser.nextText();
					}
					else if (name.equalsIgnoreCase("TranscodeStatus")) {
						try {
							((BaseItem) obj).TranscodeStatus = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("CanShare")) {
						// CanShare is read as a number: any non-zero integer gives true, 0 gives
						// false, and non-numeric text leaves the field unchanged.
						try {
							((BaseItem) obj).CanShare = Integer.parseInt(parser.nextText()) != 0;
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("Lang")) {
						((BaseItem) obj).Lang = parser.nextText();
					}
					else if (name.equalsIgnoreCase("Resolution")) {
						try {
							((BaseItem) obj).Resolution = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("Datarate")) {
						try {
							((BaseItem) obj).Datarate = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("Type")) {
						// Type, SubType and SubTypeType fill the Content* fields. Empty or
						// non-numeric text throws in parseInt and so yields -1.
						try {
							((BaseItem) obj).ContentType = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) {
							((BaseItem) obj).ContentType = -1; // no info
						}
					}
					else if (name.equalsIgnoreCase("SubType")) {
						try {
							((BaseItem) obj).ContentSubType = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) {
							((BaseItem) obj).ContentSubType = -1; // no info
						}
					}
					else if (name.equalsIgnoreCase("SubTypeType")) {
						try {
							((BaseItem) obj).ContentSubTypeType = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) {
							((BaseItem) obj).ContentSubTypeType = -1; // no info
						}
					}
					else if (name.equalsIgnoreCase("Position")) {
						try {
							((BaseItem) obj).CurrentPosition = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("Status")) {
						try {
							((BaseItem) obj).ContentStatus = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) {
							((BaseItem) obj).ContentStatus = -1;
						}
					}
					else if (name.equalsIgnoreCase("Children")) {
						// The Children element holds a count in its text, not nested items; that
						// count becomes ChildrenCountProvided.
						try {
							((BaseItem) obj).ChildrenCountProvided = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) {
							((BaseItem) obj).ChildrenCountProvided = -1; // no info
						}
					}
					else if (name.equalsIgnoreCase("Explicit")) {
						try {
							((BaseItem) obj).Explicit = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("RatingSymbol")) {
						try {
							((BaseItem) obj).RatingSymbol = Integer.parseInt(parser.nextText());
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("UserRating")) {
						try {
							((BaseItem) obj).UserRating = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("ServerId")) {
						try {
							((BaseItem) obj).ServerId = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("TVServiceChannelId")) {
						try {
							((BaseItem) obj).TVServiceChannelId = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("TVDevice")) {
						try {
							((BaseItem) obj).TVDevice = parser.nextText();
						}
						catch (Exception ex) { }
					}
					else if (name.equalsIgnoreCase("TVServiceLocale")) {
						try {
							((BaseItem) obj).TVServiceLocale = parser.nextText();
						}
						catch (Exception ex) { }
					}
					break;
				case XmlPullParser.END_TAG:
					// Only the NavItems closing tag ends the item; the end tags of field elements
					// are passed over.
					name = parser.getName();
					if (name.equalsIgnoreCase("NavItems"))
						stopReading = true;
					break;
				}				
				// The parser is not advanced after the closing NavItems tag, so it stays there for
				// parseResults, whose own next() moves on. Advancing here as well could skip the
				// following sibling's start tag.
				if (!stopReading)
					eventType = parser.next();
			}
			((BaseItem) obj).loaded(mContext);
		}
		catch (Exception ex) {
			// The code is the same 2 used for list-level parse errors, and the caller still
			// receives the object.
			reportFailure("Parsing error: " + ex.getMessage(), 2);
			Log.d(TAG, "Failed in parseItem" + ex.toString());
		}
		return (T) obj;
	}
}
