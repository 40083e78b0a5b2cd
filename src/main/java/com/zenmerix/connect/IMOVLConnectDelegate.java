package com.zenmerix.connect;

import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

import java.util.List;

/**
 * The delegate interface for {@link MOVLConnect} instances.
 */
public interface IMOVLConnectDelegate
{

    /**
     * Gets called if an error occurs.
     * @param result The result of the operation, and the error code.
     */
    public void onError(final IMCResult result);
    
    /**
     * Sent when the connection to the MOVL Connect backend is lost.
     * @param result The result of the operation, and the error code.
     */
    public void onConnectionLost(final IMCResult result);
    
    /**
	 * Gets called when a user has attempted to create a room.
	 * @param result The result of the operation, and the error code.
	 * @param room The room that was created, or null.
	 */
    public void onCreateRoom(final IMCResult result, final IMCRoom room);

    /**
	 * Gets called when a user has been attempted to join a room.
	 * @param result The result of the operation, and the error code.
	 * @param room The room that the operation attempted to join.
	 */
    public void onJoinRoom(final IMCResult result, final IMCRoom room);
    
    /**
	 * Gets called when a user has been attempted to leave a room.
	 * @param result The result of the operation, and the error code.
	 */
    public void onLeaveRoom(final IMCResult result);

    /**
	 * Gets called when a new user is added to the room
	 * @param user The user that joined the room.
	 */
    public void onUserJoined(final IMCUser user);

    /**
	 * Gets called when a user has left the room.
	 * @param user The user that left the room.
	 */
    public void onUserLeft(final IMCUser user);

    /**
	 * Gets called when a user sends a message.
	 * 
	 * @see MOVLConnect#GROUP_HOST
	 * @see MOVLConnect#GROUP_CONTROLLER
	 * 
	 * @param sender The user that sent the message.
	 * @param messageId The message's id or action.
	 * @param messageData The message's data.
	 * @param target Can be either a user id, or a group ID
	 */
    public void onMessage(final IMCUser sender, final String messageId, final MCData messageData, final String target);
    
    /**
	 * Gets called when a user has been ejected from the room.
	 * 
	 * @param sender The user sending the ejected broadcast.
	 * @param reason The reason the user was ejected.
	 */
    public void onEjected(final IMCUser sender, final String reason);

    /**
	 * Gets called when the active host has changed on a room.
	 * 
	 * @param activeHost The new active host.
	 */
    public void onActiveHostChanged(IMCUser activeHost);

    /**
	 * Notifies listeners that room attributes have changed.
	 * 
	 * @param keys attribute keys that have changed
	 */
    public void onRoomAttributesChanged(List<String> keys);

    /**
	 * Gets called when a user's attributes has been changed by the server.
	 * 
	 * @param user The user that the attributes were set for.
	 * @param keys The changed attribute keys.
	 */
    public void onUserAttributesChanged(IMCUser user, List<String> keys);
    
    /**
	 * Gets called when the room has been shut down.
	 */
    public void onShutdownRoom();
    
    /**
     * Gets called when a ping has been received from the room.
     */
    public void onPing(long start, long end, long length);
    
    /**
     * Gets called when a system broadcast has been received.
     */
    void onSystemBroadcast(String id, String message);
}
