/*
 * Models a language entry read from XML and, in its shared instance, the list of languages fetched
 * from LanguagesService. The XML constructor consumes parser events up to the closing NavItems
 * tag, copying Id, Name and five program counts; getChildren loads the language list once and
 * keeps it in Children.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.service.LanguagesService;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class LanguageItem extends CatalogItem {

	private static LanguageItem singleton = null;

	public static final String tag = "NavItems";
	public int ProgramVideoCount = 0;  
	public int ProgramAudioCount = 0;   
	public int ProgramRadioCount = 0;      
	public int ProgramWebTVCount = 0;   
	public int ProgramLiveTVCount = 0; 	

	public LanguageItem()
	{
		super();

		// Only this constructor registers the shared instance; the XML constructor does not.
		singleton = this;
	}	
	
	public LanguageItem(XmlPullParser parser)
	{
		super();

		try
		{
			// A null parser skips reading entirely, leaving every count at 0.
			if (parser != null)
			{
				int eventType = parser.getEventType();
				
				Boolean finished_processing_this_object = false;
				
				while (eventType != XmlPullParser.END_DOCUMENT && !finished_processing_this_object) {
					
					switch (eventType)
					{
						case XmlPullParser.START_TAG:

							String tagName = parser.getName();

							// Tag names match case-insensitively, and nextText leaves the parser
							// on the element's end tag; unknown tags are skipped.
							if (tagName.equalsIgnoreCase("Id")) {                		
								Id = parser.nextText();
							
							} else if (tagName.equalsIgnoreCase("Name")) {
								Name = parser.nextText();
							
							} else if (tagName.equalsIgnoreCase("ProgramVideoCount")) {
								// A non-numeric count leaves the field at 0 because the parse
								// error is caught here.
								try { ProgramVideoCount = Integer.parseInt(parser.nextText()); } catch(Exception er) {}
							
							} else if (tagName.equalsIgnoreCase("ProgramAudioCount")) {
								try { ProgramAudioCount = Integer.parseInt(parser.nextText()); } catch(Exception er) {}
							
							} else if (tagName.equalsIgnoreCase("ProgramRadioCount")) {
								try { ProgramRadioCount = Integer.parseInt(parser.nextText()); } catch(Exception er) {}
							
							} else if (tagName.equalsIgnoreCase("ProgramWebTVCount")) {
								try { ProgramWebTVCount = Integer.parseInt(parser.nextText()); } catch(Exception er) {}
							 
							} else if (tagName.equalsIgnoreCase("ProgramLiveTVCount")) {
								try { ProgramLiveTVCount = Integer.parseInt(parser.nextText()); } catch(Exception er) {}
							
							} 
							break;
							
						case XmlPullParser.END_TAG:
								
							String endTagName = parser.getName();
							
							// Only the NavItems end tag stops the loop; end tags of child elements
							// fall through.
							if (endTagName.equalsIgnoreCase(tag))
							{
								finished_processing_this_object = true;
							}
							
							break;

					}
					
					// next() is skipped after the closing tag, so the parser stays on NavItems'
					// END_TAG for the caller.
					if (!finished_processing_this_object)
						eventType = parser.next();
				}
			}

		}
		catch (Exception e)
		{
		}
	}

	static public LanguageItem getInstance()
	{
		if (singleton == null)
		{
			singleton = new LanguageItem();
		}
		return singleton;
	}	

	@Override
	public ArrayList getChildren(Context context, Handler handler, int currentPage, int pageSize) {
		// Once set, Children is returned without refetching; a null from getLanguages means the
		// next call tries again.
		if (Children != null) {
			return Children;
		} else {
			LanguagesService service = new LanguagesService(handler, context);
			Children = service.getLanguages();			
			return Children;
		}
	}
}
