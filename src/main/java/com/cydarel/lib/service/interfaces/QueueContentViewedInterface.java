package com.cydarel.lib.service.interfaces;

import android.content.Context;

import com.cydarel.lib.service.results.QueueContentViewed;

/**
 * This Interface is used to deliver the results of a service call.
 */
public interface QueueContentViewedInterface
{
	/**
	 * This Interface can be present on any components that request notifications of results of a service call.
	 * <p>
	 * @param response QueueContentViewed instance contains communication results
	 * @param context Context of the call.
	 */
	public void onResults(QueueContentViewed response, Context context);
}
