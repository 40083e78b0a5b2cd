/*
 * Callbacks an activity supplies to the delegate when it joins a remote as a controller;
 * onJoinRoom receives the join result.
 */
package com.cydarel.app.ui.remotecontrol;

import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

public interface RemoteControlInterface{
	public void onMessage(IMCUser sender, String messageId, MCData messageData,
			String target);
	
	public void onJoinRoom(IMCResult res, IMCRoom room);
}
