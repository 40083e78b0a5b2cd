/*
 * Callbacks an MCS client owner implements to learn of connection changes, the outcomes of
 * API-version, login, logout, create, join and leave requests, and room events such as user joins
 * and leaves, messages, ejection, host and attribute changes, shutdown, errors, ping timings and
 * system broadcasts. Request outcomes carry an IMCResult, and events carry the users, ids or keys
 * involved.
 */
package com.zenmerix.connect.internal.mcs;

import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

import java.util.List;

public interface IMCSClientDelegate
{
    public void onConnected(IMCResult result);
    public void onDisconnected(IMCResult result);
    public void onConnectionLost(IMCResult result);

    /**
     * Receives the supported API version range as two strings.
     */
    public void onVerifyAPI(IMCResult result, String supportedMin, String supportedMax);

    public void onLoginUser(IMCResult result, IMCUser user);
    public void onLogoutUser(IMCResult result);

    public void onCreateRoom(IMCResult result, String roomId);

    public void onJoinRoom(IMCResult result, IMCRoom room);
    public void onLeaveRoom(IMCResult result);
    public void onUserJoinedRoom(IMCUser user);
    public void onUserLeftRoom(IMCUser user);

    public void onRoomMessage(IMCUser sender, String messageId, MCData messageData, String target);
    public void onEjectedFromRoom(IMCUser sender, String reason);
    public void onActiveHostChanged(IMCUser activeHost);

    /**
     * Only the names of the changed keys arrive, not their values.
     */
    public void onRoomAttributesChanged(List<String> keys);
    public void onUserAttributesChanged(IMCUser user, List<String> keys);

    public void onShutdownRoom();

    public void onError(IMCResult result);

    public void onPing(long start, long end, long length);

    public void onSystemBroadcast(String id, String message);
}
