package com.cydarel.lib.util;

import android.util.Log;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/** 
 * The XMLHelper Class have a getTextValue method to find or retrieve a value from an xml
 *
 */
public class XMLHelper
{
	
	private static final String LOG_TAG = "XMLHelper";
	
	/**
	 * Get the text value from a tag contained in an element
	 * 
	 * @param ele the element to query
	 * @param tagName the tag to get the text value from
	 * @return the text value or null
	 */
	public static String getTextValue(Element ele, String tagName)
	{

		String textVal = null;
		try
		{
			NodeList nl = ele.getElementsByTagName(tagName);
			if (nl != null && nl.getLength() > 0)
			{
				Element el = (Element) nl.item(0);

				if (el.getFirstChild() != null)
				{
					textVal = el.getFirstChild().getNodeValue();
				}
			}
		} catch(Exception e){
			Log.i(LOG_TAG, "XMLHelper.getTextValue: failed to get value for " + tagName 
				+ ". Error: " + e.toString());
		}
		return textVal;
	}

	/**
	 * Get an int value from the text value of a tag contained in an element
	 * 
	 * @param ele the element to query for text value
	 * @param tagName the tagName to get the text value from
	 * @return the int value from the tag inside the element has text value and can be converted to an int
	 */
	public static int getIntValue(Element ele, String tagName)
	{

		return Integer.parseInt(getTextValue(ele, tagName));
	}

	/**
	 * Get a date value from the text value of a tag contained in an element
	 * 
	 * @param ele the element to query
	 * @param tagName the tag to get the text value from
	 * @return a Date value from the text value of a tag is parsed into a date
	 */
	public static Date getDateValue(Element ele, String tagName)
	{
		Date date = null;
		try
		{
			String value = getTextValue(ele, tagName).replace("-", "/");
			date = new Date(Date.parse(value));
		} catch(Exception e){}
		return date;
	}
	
	/**
	 * Get the date value from the string parameter
	 * 
	 * @param value the date text
	 * @return Date value parsed from the string parameter
	 */
	public static Date getDateValue(String value)
	{
		Date date = null;
		try
		{
			String dateString = value.replace("-", "/");
			date = new Date(Date.parse(dateString));
		} catch(Exception e){}
		return date;
	}
	
	/**
	 * Parse an attribute value of a tag
	 * 
	 * @param xpp the parser
	 * @param word the tag name
	 * @param key the attribute name
	 * @return the attribute value or null
	 * @throws Exception
	 */
	public static Object parseValue(XmlPullParser xpp, String word, String key) throws Exception
	{
		try
		{
			Object o = null;
			String name = null;
			
			int eventType = xpp.getEventType();
			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) 
			{
				name = null;
				//handle the event type
				switch (eventType) 
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG: 
						name = xpp.getName();
						
						if(name.equalsIgnoreCase(word))
						{
							o = xpp.getAttributeValue(null, key);
						}
						break;
					case XmlPullParser.END_TAG: 
						name = xpp.getName();
						if(name.equalsIgnoreCase(word))
						{
							done = true;
						}
						break;
				}
				eventType = xpp.next();
			}
			return o;
		} catch(Exception e)
		{
			throw e;
		}
	}
	
}
