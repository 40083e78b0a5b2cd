/*
 * Provides a default for every callback of IMOVLConnectDelegate that only logs its arguments at
 * INFO level through one shared static logger. A subclass therefore overrides just the events it
 * needs to act on. The class keeps no state, so the defaults do nothing else.
 */
package com.zenmerix.connect;

import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

import java.util.List;
import java.util.logging.Logger;

/**
 * An abstract implementation of the {@link IMOVLConnectDelegate} interface.
 * Subclasses do not have to implement all of the methods in
 * {@link IMOVLConnectDelegate}.
 */
public abstract class AbstractMOVLConnectDelegate implements IMOVLConnectDelegate
{
	/**
	 * Logger
	 */
	private static final Logger LOG = Logger.getLogger(AbstractMOVLConnectDelegate.class.getName());
	
    /**
     * MOVLConnect reports its own "Not in a room" checks here from sendMessage, ejectUser,
     * setUserAttributes, setRoomAttributes and ping, so a subclass must override this to react to
     * them.
     */
    public void onError(IMCResult result)
    {
    	LOG.info("onError result:" + result);
    }

    public void onConnectionLost(IMCResult result)
    {
    	LOG.info("onConnectionLost result:" + result);
    }

    /**
     * room is null when MOVLConnect refuses the create because it is already in a room or still
     * connecting; string concatenation prints a null as "null", so the log line still works.
     */
    public void onCreateRoom(IMCResult result, IMCRoom room)
    {
    	LOG.info("onCreateRoom result:" + result + "room:" + room);

    }

    /**
     * Also called with a null room when a random public room lookup fails, not just on a refused
     * or failed join.
     */
    public void onJoinRoom(IMCResult result, IMCRoom room)
    {
    	LOG.info("onJoinRoom result:" + result + " room:" + room);
    }

    public void onLeaveRoom(IMCResult result)
    {
    	LOG.info("onLeaveRoom result:" + result);
    }

    public void onUserJoined(IMCUser user)
    {
    	LOG.info("onUserJoined user:" + user);
    }

    public void onUserLeft(IMCUser user)
    {
    	LOG.info("onUserLeft user:" + user);
    }

    public void onMessage(IMCUser sender, String messageId, MCData messageData, String target)
    {
    	LOG.info("onMessage sender:" + sender + " messageId:" + messageId + " messageData:" + messageData + " target:" + target);
    }

    /**
     * MOVLConnect's MCS delegate has already disconnected the MCS client before this default runs.
     */
    public void onEjected(IMCUser sender, String reason)
    {
    	LOG.info("onEjected sender:" + sender + " reason:" + reason);
    }
    
    public void onActiveHostChanged(IMCUser activeHost)
    {
    	LOG.info("onActiveHostChanged activeHost:" + activeHost);
    }

    public void onRoomAttributesChanged(List<String> keys)
    {
    	LOG.info("onRoomAttributesChange keys:" + keys);
    }

    public void onUserAttributesChanged(IMCUser user, List<String> keys)
    {
    	LOG.info("onUserAttributesChange user:" + user + "keys:" + keys);
    }
    
    /**
     * As with onEjected, the MCS client is disconnected before this notification.
     */
    public void onShutdownRoom()
    {
    	LOG.info("onShutdownRoom");
    }
    
    public void onPing(long start, long end, long length) {
    	LOG.info("onPing start:" + start + " end:" + end + " length:" + length);
    }
    
    public void onSystemBroadcast(String id, String message){
    	LOG.info("onSystemBroadcast id:" + id + " message:" + message);
    }
}
