/*
 * Parses a content-play reply into many public fields and builds a user message from it. The
 * constructor walks pull-parser events until the closing PlayContentSelector element. Child
 * elements named ContentTracking, Cost and ContentViewed go to new helper objects that read from
 * the same parser, and text elements such as MessageToUser, Note and StartPoistion are read with
 * nextText. The PlayContentSelector start tag is first passed to the inherited BaseResponse parse
 * and then read for thirty-eight attributes. Afterwards getUserMessage joins the inherited Message
 * field with Note.
 */
package com.cydarel.lib.service.results;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GetContentUrlForUserByContentIdResult extends BaseResponse
{
	/**
	 * Static, so it is shared by all instances; it is matched ignoring case, both to start the
	 * attribute reads and to end the loop.
	 */
	private static String tag = "PlayContentSelector";
	public int cTypeId = 0;
	public int ContentTypeId = 0;
	/**
	 * Title and SourceLink start as null rather than empty, unlike the other strings; every field
	 * keeps its initial value when its attribute or element is absent.
	 */
	public String Title;
	public String SourceLink;
	public int ThisSubTypeId = 0;
	public boolean PlayPreviewVisible = false;
	public boolean TunersVisible = false;
	public boolean MessageVisible = false;
	public boolean AboutPackagesVisible = false;
	public boolean RentNowVisible = false;
	public boolean BuyNowVisible = false;
	public boolean SubscribeNowVisible = false;
	public boolean NeedServiceVisible = false;
	public boolean AddSubscribtionPackageVisible = false;
	public boolean AddSubscribtionCloudVisible = false;
	public String AddSubscribtionPackagePackages = "";
	public String PackageServiceName = "";
	public String EnjoyPackageTitle = "";
	public String AddSubscribtionLiveTitle = "";
	public int PictureId = 0;
	public String ImageUrl = "";
	public String ImageUrl2 = "";
	public int RecordingContentId = 0;
	public String RecordingMessage = "";
	public int HowLongToSecure = 0;
	public boolean OwnerGreenLight = false;
	public boolean IsGeoBlocked = false;
	public boolean UseTicket = false;
	public int PayPerViewServiceId = 0;
	public boolean AlreadyRentedAndViewing = false;
	public boolean AlreadySubscribed = false;
	public boolean AlreadyRented = false;
	public boolean AlreadyPurchased = false;
	public boolean AlreadyPurchasedAndViewing = false;
	public boolean PreviewModeIsOn = false;
	public boolean ShowAds = false; 
	public boolean DoNotAdvertise = false; 
	public String SelectedSource = "";
	/**
	 * These stay null unless the matching child element appears before the closing
	 * PlayContentSelector tag.
	 */
	public ContentTrackingInfo ContentTracking = null;
	public ContentCost Cost = null;
	public QueueContentViewed ContentViewed = null;

	/**
	 * These fields come from child element text, not from attributes of the main tag.
	 */
	public String MessageToUser = "";
	public String MessageLink = "";
	public String Note = "";
	public String NoteLink = "";
	public int StartPoistion = 0;
	public boolean RecordViewing = false;
	public String Tracking = "";
	
	/**
	 * No super constructor is named, so BaseResponse's no-argument constructor runs first; the
	 * inherited parse is called later, and only when the PlayContentSelector start tag is reached.
	 */
	public GetContentUrlForUserByContentIdResult(XmlPullParser parser)
	{
		// A null parser skips all parsing, leaving every field at its initial value.
		if (parser!=null)
		{
			try
			{
				int eventType = parser.getEventType();

			    boolean done = false;
			    // Child elements are recognised at any depth before the closing
			    // PlayContentSelector tag, since every START_TAG event passes through the switch.
			    while (eventType != XmlPullParser.END_DOCUMENT && !done)
				{
			        String name = null;
			        switch (eventType)
					{
                        case XmlPullParser.START_DOCUMENT:                    	
			        		break;                        
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
            				// Each helper reads from the shared parser, so the loop's next call to
            				// parser.next() continues from wherever the helper stopped; a repeated
            				// ContentTracking element replaces the earlier object.
            				if(name.equalsIgnoreCase("ContentTracking"))
            				{
            					ContentTracking = new ContentTrackingInfo();
            					ContentTracking.parseInfo(parser);
            				}
            				else if(name.equalsIgnoreCase("Cost"))
                        	{
                        		Cost = new ContentCost();
                        		Cost.loadFromParser(parser);
                        	}
            				else if(name.equalsIgnoreCase("ContentViewed"))
                        	{
            					ContentViewed = new QueueContentViewed();
            					ContentViewed.parse(parser);
                        	}

            				else if(name.equalsIgnoreCase("MessageToUser"))
                        	{
                        		// nextText returns the element's text and leaves the parser on its
                        		// end tag, so the following parser.next() moves past this element.
                        		MessageToUser = parser.nextText();
                        	}
                        	else if(name.equalsIgnoreCase("MessageLink"))
                        	{
                        		MessageLink = parser.nextText();
                        	}
                        	else if(name.equalsIgnoreCase("Note"))
                        	{
                        		Note = parser.nextText();
                        	}
                        	else if(name.equalsIgnoreCase("NoteLink"))
                        	{
                        		NoteLink = parser.nextText();
                        	}
                        	else if(name.equalsIgnoreCase("StartPoistion"))
                        	{
                        		// Text that is not an integer, such as "12.5" or an empty element,
                        		// throws an exception that is caught here, so StartPoistion stays
                        		// 0 and parsing goes on.
                        		String result = parser.nextText();
                        		try
                        		{
                        			StartPoistion = Integer.parseInt(result);
                        		}
                        		catch(Exception ex)
                        		{
                        		}
                        	}
                        	else if(name.equalsIgnoreCase("RecordViewing"))
                        	{
                        		// Only "true" in any letter case sets the flag; any other text
                        		// gives false.
                        		RecordViewing = parser.nextText().equalsIgnoreCase("true");
                        	}
                        	else if(name.equalsIgnoreCase("Tracking"))
                        	{
                        		Tracking = parser.nextText();
                        	}
                        	else if(name.equalsIgnoreCase(tag))
                        	{
    							// The inherited parse receives the parser while it sits on the
    							// PlayContentSelector start tag, before any of the attributes
    							// below are read.
    							super.parse(parser);
    							
                        		String tempValue = parser.getAttributeValue(null, "cTypeId");
    							if(tempValue!=null)
    							{
    								// Unlike StartPoistion, a non-numeric value here is not caught
    								// locally: the exception reaches the outer catch, which ends
    								// parsing, so this attribute and every later one keep their
    								// initial values.
    								cTypeId = Integer.parseInt((String)tempValue);
    							}
    							
    							tempValue = parser.getAttributeValue(null, "ContentTypeId");
    							if(tempValue!=null)
    							{
    								ContentTypeId = Integer.parseInt((String)tempValue);
    							}
    							
    							tempValue = parser.getAttributeValue(null, "Title");
    							if(tempValue!=null)
    							{
    								Title = (String)tempValue;
    							}
    							
    							tempValue = parser.getAttributeValue(null, "SourceLink");
    							if(tempValue!=null)
    							{
    								SourceLink = (String)tempValue;
    							}
    							
    							tempValue = parser.getAttributeValue(null, "ThisSubTypeId");
    							if(tempValue!=null)
    							{
    								ThisSubTypeId = Integer.parseInt((String)tempValue);
    							}

    							tempValue = parser.getAttributeValue(null, "PlayPreviewVisible");
    							if(tempValue!=null)
    							{
    								// Each boolean attribute becomes true only for "true" in any
    								// letter case; an absent attribute keeps false.
    								PlayPreviewVisible = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "TunersVisible");
    							if(tempValue!=null)
    							{
    								TunersVisible = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "MessageVisible");
    							if(tempValue!=null)
    							{
    								MessageVisible = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "AboutPackagesVisible");
    							if(tempValue!=null)
    							{
    								AboutPackagesVisible = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "RentNowVisible");
    							if(tempValue!=null)
    							{
    								RentNowVisible = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "BuyNowVisible");
    							if(tempValue!=null)
    							{
    								BuyNowVisible = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "SubscribeNowVisible");
    							if(tempValue!=null)
    							{
    								SubscribeNowVisible = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "NeedServiceVisible");
    							if(tempValue!=null)
    							{
    								NeedServiceVisible = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "AddSubscribtionPackageVisible");
    							if(tempValue!=null)
    							{
    								AddSubscribtionPackageVisible = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "AddSubscribtionCloudVisible");
    							if(tempValue!=null)
    							{
    								AddSubscribtionCloudVisible = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "AddSubscribtionPackagePackages");
    							if(tempValue!=null)
    							{
    								AddSubscribtionPackagePackages = (String)tempValue;
    							}
    							
    							tempValue = parser.getAttributeValue(null, "PackageServiceName");
    							if(tempValue!=null)
    							{
    								PackageServiceName = (String)tempValue;
    							}
    							
    							tempValue = parser.getAttributeValue(null, "EnjoyPackageTitle");
    							if(tempValue!=null)
    							{
    								EnjoyPackageTitle = (String)tempValue;
    							}
    							
    							tempValue = parser.getAttributeValue(null, "AddSubscribtionLiveTitle");
    							if(tempValue!=null)
    							{
    								AddSubscribtionLiveTitle = (String)tempValue;
    							}
    							
    							tempValue = parser.getAttributeValue(null, "PictureId");
    							if(tempValue!=null)
    							{
    								// PictureId, RecordingContentId, HowLongToSecure and
    								// PayPerViewServiceId are parsed the same way as cTypeId and
    								// fail the same way on non-numeric text.
    								PictureId = Integer.parseInt((String)tempValue);
    							}
    							
    							tempValue = parser.getAttributeValue(null, "ImageUrl");
    							if(tempValue!=null)
    							{
    								ImageUrl = (String)tempValue;
    							}
    							
    							tempValue = parser.getAttributeValue(null, "ImageUrl2");
    							if(tempValue!=null)
    							{
    								ImageUrl2 = (String)tempValue;
    							}
    							
    							tempValue = parser.getAttributeValue(null, "RecordingContentId");
    							if(tempValue!=null)
    							{
    								RecordingContentId = Integer.parseInt((String)tempValue);
    							}
    							
    							tempValue = parser.getAttributeValue(null, "RecordingMessage");
    							if(tempValue!=null)
    							{
    								RecordingMessage = (String)tempValue;
    							}
    							
    							tempValue = parser.getAttributeValue(null, "HowLongToSecure");
    							if(tempValue!=null)
    							{
    								HowLongToSecure = Integer.parseInt((String)tempValue);
    							}
    							
    							tempValue = parser.getAttributeValue(null, "OwnerGreenLight");
    							if(tempValue!=null)
    							{
    								OwnerGreenLight = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "IsGeoBlocked");
    							if(tempValue!=null)
    							{
    								IsGeoBlocked = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "UseTicket");
    							if(tempValue!=null)
    							{
    								UseTicket = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "PayPerViewServiceId");
    							if(tempValue!=null)
    							{
    								PayPerViewServiceId = Integer.parseInt((String)tempValue);
    							}
    							
    							tempValue = parser.getAttributeValue(null, "AlreadyRentedAndViewing");
    							if(tempValue!=null)
    							{
    								AlreadyRentedAndViewing = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "AlreadySubscribed");
    							if(tempValue!=null)
    							{
    								AlreadySubscribed = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "AlreadyRented");
    							if(tempValue!=null)
    							{
    								AlreadyRented = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "AlreadyPurchased");
    							if(tempValue!=null)
    							{
    								AlreadyPurchased = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "AlreadyPurchasedAndViewing");
    							if(tempValue!=null)
    							{
    								AlreadyPurchasedAndViewing = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "PreviewModeIsOn");
    							if(tempValue!=null)
    							{
    								PreviewModeIsOn = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "ShowAds");
    							if(tempValue!=null)
    							{
    								ShowAds = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "DoNotAdvertise");
    							if(tempValue!=null)
    							{
    								DoNotAdvertise = tempValue.toString().equalsIgnoreCase("true");
    							}
    							
    							tempValue = parser.getAttributeValue(null, "SelectedSource");
    							if(tempValue!=null)
    							{
    								SelectedSource = (String)tempValue;
    							}
    							
                        	}
	                    	break;
				        case XmlPullParser.END_TAG:				        
				        	name = parser.getName();
				        	// Only the closing PlayContentSelector tag ends the loop; closing tags
				        	// of children fall through, and tags already consumed by nextText
				        	// never reach this branch.
				        	if (name.equalsIgnoreCase(tag))
							{
								done = true;
				        	}
				        	break;
			        }
			        eventType = parser.next();
                }
			}
			catch (Exception ex)
			{
				// Any exception not caught around StartPoistion lands here: it is logged at debug
				// level and parsing stops, leaving the fields set so far and the initial values
				// for the rest.
				Log.d("ActivateAccountResult", "ActivateAccountResult error: " + ex.toString());
			}
		}
	}
	
	/**
	 * Returns the inherited Message followed by Note, separated by two newlines when both are
	 * non-empty. For example, Message "Expired" and Note "Renew online" give "Expired", a blank
	 * line, then "Renew online". If only one of them is non-empty, just that one is returned; if
	 * neither is, the result is an empty string.
	 */
	public String getUserMessage()
	{
		String result = "";
		
		if (Message != null && Message.length() > 0)
			result = Message;
		if (Note != null && Note.length() > 0)
		{
			// The separator is added only when Message already supplied text, so a Note on its own
			// gets no leading newlines.
			if (result.length() > 0)
				result += "\n\n";
			result += Note;
		}
			
		return result;
	}
}
