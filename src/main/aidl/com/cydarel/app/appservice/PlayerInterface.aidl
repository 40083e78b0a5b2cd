package com.cydarel.app.appservice;

import com.cydarel.app.appservice.PlayerInterfaceCallback;

/** Background playback in PlayerService, driven by BackgroundPlayController. */
interface PlayerInterface {
	void playFile(String contentId, String title, String location, int position, int length);
	int forward(int step);
	int rewind(int step);
	int pause(int itemId);
	void resume(int position);
	int stop();
	void registerCallback(PlayerInterfaceCallback cb);
	void unregisterCallback(PlayerInterfaceCallback cb);
	int getPid();
	int position();
}
