/*
 * Wraps the program-related navigation, queue and cloud endpoints. Each public method fills one
 * URL template with its arguments and the current session id from the application singleton, calls
 * the service and hands any reply to the inherited parseResults, which reads ProgramItem entries
 * under a ProgramItemList element. destroy is called at the end of each method whatever the
 * outcome. Several methods then stamp a fixed Status or AllStatus value on every returned item, so
 * items are marked according to the call that fetched them rather than by the reply alone.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.ProgramItem;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.util.HTMLUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ProgramService extends NavigationService<ProgramItem> {

	/**
	 * Templates are relative paths that resolveServiceUrl resolves. String.format fills each %s in
	 * order, so the argument order in each call must match the placeholder order here.
	 */
	private static String programUrl = "WebService/Navigation.asmx/GetProgram?programId=%s&sessionId=%s";
	/**
	 * Has seven placeholders, and getCategoryPrograms supplies them in this same order, ending
	 * with the session id.
	 */
	private static String categoryProgramsUrl = "WebService/Navigation.asmx/GetCategoryPrograms?categoryId=%s&contentType=%s&browseSelection=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s"; 
	private static String channelProgramsUrl = "WebService/Navigation.asmx/GetChannelPrograms?channelId=%s&contentType=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
	/**
	 * Same as the channel template plus a trailing user parameter, which comes after the session
	 * id.
	 */
	private static String channelProgramsWithUserUrl = "WebService/Navigation.asmx/GetChannelProgramsWithUser?channelId=%s&contentType=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s&user=%s";
	/**
	 * searchTerm is the only free-text value and is encoded before formatting. includeDescription
	 * is formatted from a Boolean, giving "true" or "false", or "null" for a null Boolean.
	 */
	private static String searchProgramsUrl = "WebService/Navigation.asmx/SearchPrograms?user=%s&contentType=%s&lang=%s&searchTerm=%s&includeDescription=%s&page=%s&pageSize=%s&sessionId=%s";	
	private static String programsQueueUrl = "WebService/Queue.asmx/GetQueueProgramsByType?user=%s&contentType=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
	private static String programsQueueSelectionUrl = "WebService/Queue.asmx/GetQueueProgramsBySelection?user=%s&selectionId=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
	private static String programsCloudUrl = "WebService/Cloud.asmx/GetCloudPrograms?user=%s&page=%s&pageSize=%s&sessionId=%s";
	private static String programsAlacarteUrl = "WebService/Queue.asmx/GetAlacartePrograms?user=%s&page=%s&pageSize=%s&sessionId=%s";
	
	public ProgramService(Handler handler, Context context) {
		super(handler, context);
	}
	
	/**
	 * Returns a single program, or null when there is no reply or the reply holds zero or several
	 * items. Example: programId 42 formats to GetProgram?programId=42&sessionId= followed by the
	 * session id.
	 */
	public ProgramItem getProgram(int programId) {
		XmlPullParser parser;
		ArrayList<ProgramItem> results = null;
		String url = String.format(programUrl, programId, CydarelApplication.getInstance().getSessionId());

		parser = callService(resolveServiceUrl(url));		
		
		if (parser != null) {
			results = parseResults(ProgramItem.class, parser, "ProgramItemList", -1);
		}

		ProgramItem programItem = null;
		// Exactly one match is required, so a reply with two items is treated the same as no
		// reply.
		if (results != null && results.size() == 1)
			programItem = results.get(0);
				
		destroy();
		
		return programItem;
	}
	
	public ArrayList<ProgramItem> getCategoryPrograms(int categoryId, int contentType, int browseSelectionId, String language, int page, int pageSize) {
		XmlPullParser parser;
		ArrayList<ProgramItem> results = null;
		String url = String.format(categoryProgramsUrl, categoryId, contentType, browseSelectionId,
												language,page,pageSize,CydarelApplication.getInstance().getSessionId());

		parser = callService(resolveServiceUrl(url));		

		if (parser != null) {
			results = parseResults(ProgramItem.class, parser, "ProgramItemList", -1);			
		}
		
		destroy();
		
		return results;
	}
	
	public ArrayList<ProgramItem> getChannelPrograms(int channelId, int browseSelectionId, String language, int page, int pageSize) {	
		XmlPullParser parser;
		ArrayList<ProgramItem> results = null;
		String url = String.format(channelProgramsUrl, channelId, browseSelectionId, language,
										page, pageSize, CydarelApplication.getInstance().getSessionId());

		parser = callService(resolveServiceUrl(url));		
		
		if (parser != null) {
			results = parseResults(ProgramItem.class, parser, "ProgramItemList", -1);			
		}
		
		destroy();
		
		return results;
	}
	
	public ArrayList<ProgramItem> getChannelProgramsWithUser(int channelId, int browseSelectionId, String language, int page, int pageSize, String username) {
		XmlPullParser parser;
		ArrayList<ProgramItem> results = null;
		String url = String.format(channelProgramsWithUserUrl, channelId, browseSelectionId, language,
												page, pageSize, CydarelApplication.getInstance().getSessionId(), username);	
		
		parser = callService(resolveServiceUrl(url));		
		
		if (parser != null) {
			results = parseResults(ProgramItem.class, parser, "ProgramItemList", -1);					
		}
				
		destroy();
		
		return results;
	}
	
	/**
	 * After parsing, every returned item gets Status 12, overwriting whatever value the reply set.
	 */
	public ArrayList<ProgramItem> getAlacartePrograms(String username, int page, int pageSize)	{
		XmlPullParser parser;
		ArrayList<ProgramItem> results = null;
		String url = String.format(programsAlacarteUrl, username, page, pageSize, CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));		
		
		if (parser != null) {
			results = parseResults(ProgramItem.class, parser, "ProgramItemList", -1);					
		}

		// When there is no reply, results stays null, the loop is skipped and null is returned.
		if (results != null)	{
			for (ProgramItem programItem : results)	{
				programItem.Status = 12;
			}
		}
		
		destroy();
		
		return results;
	}
	
	/**
	 * Same pattern as getAlacartePrograms, but items are stamped with Status 8.
	 */
	public ArrayList<ProgramItem> getCloudPrograms(String username, int page, int pageSize)	{
		XmlPullParser parser;
		ArrayList<ProgramItem> results = null;
		String url = String.format(programsCloudUrl, username, page, pageSize, CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));		
		
		if (parser != null) {
			results = parseResults(ProgramItem.class, parser, "ProgramItemList", -1);					
		}

		if (results != null)	{
			for (ProgramItem programItem : results)	{
				programItem.Status = 8;
			}
		}
		
		destroy();
		
		return results;
	}
	
	/**
	 * programTypeId fills the contentType parameter, and returned items are stamped with Status 3.
	 */
	public ArrayList<ProgramItem> getQueuePrograms(String username, int programTypeId, String language, int page, int pageSize) {
		XmlPullParser parser;
		ArrayList<ProgramItem> results = null;
		String url = String.format(programsQueueUrl, username, programTypeId, language, page, pageSize, 
																	CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));		
		
		if (parser != null) {
			results = parseResults(ProgramItem.class, parser, "ProgramItemList", -1);					
		}

		if (results != null) {
			for (ProgramItem item : results) {
				item.Status = 3;
			}
		}
		
		destroy();
				
		return results;
	}
	
	/**
	 * Unlike getQueuePrograms, this method stamps one of two fields, chosen by selectionId.
	 */
	public ArrayList<ProgramItem> getQueueProgramsBySelection(String user, int selectionId, String language, int page, int pageSize)	{
		XmlPullParser parser;
		ArrayList<ProgramItem> results = null;
		String url = String.format(programsQueueSelectionUrl, user, selectionId, language, page, pageSize, 
																	CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));

		if (parser != null)	{
			results = parseResults(ProgramItem.class, parser, "ProgramItemList", -1);						
		}
		
		if (results != null)	{
			for (ProgramItem item : results)	{
				// Selections 304 and 303 set the item status, all others the overall status
				if (selectionId == 304 || selectionId == 303)	{						
					item.Status = 3;	
				}
				else	{
					item.AllStatus = 3;
				}
			}
		}
		
		destroy();
		
		return results;	
	}
	
	/**
	 * Returns null if no reply arrives. Otherwise the list is returned as parsed, with no status
	 * stamping.
	 */
	public ArrayList<ProgramItem> searchPrograms(String username, int programType, String language, String searchTerm, Boolean includeDescription, int page, int pageSize) {
		XmlPullParser parser;
		ArrayList<ProgramItem> results = null;
		String url = String.format(searchProgramsUrl, username, programType, language, 
												HTMLUtils.encode(searchTerm),includeDescription,
												page, pageSize, CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));		
		
		if (parser != null) {
			results = parseResults(ProgramItem.class, parser, "ProgramItemList", -1);					
		}		
				
		destroy();
		
		return results;
	}
}
