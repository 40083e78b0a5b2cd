package com.cydarel.app.appservice;

/** PlayerService reports the end or failure of the content it plays. */
oneway interface PlayerInterfaceCallback {
	void completion(String contentId);
	void error(String contentId, int what, int extra);
}
