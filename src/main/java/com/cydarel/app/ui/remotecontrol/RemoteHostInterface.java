/*
 * Callbacks an activity supplies when it starts a remote host; onCreateRoom receives the
 * room-creation result and the saved room.
 */
package com.cydarel.app.ui.remotecontrol;

import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

public interface RemoteHostInterface{
	public void onMessage(IMCUser sender, String messageId, MCData messageData,
			String target);

	public void onCreateRoom(IMCResult result, final IMCRoom room);

}
