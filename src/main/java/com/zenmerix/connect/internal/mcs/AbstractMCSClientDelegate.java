/*
 * Gives a default for every MCS client callback that only writes the callback name and its
 * arguments to the class logger at INFO level. A subclass can override just the callbacks it
 * needs, and the rest are logged rather than silently dropped. None of these defaults changes
 * state or calls back into the client.
 */
package com.zenmerix.connect.internal.mcs;

import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

import java.util.List;
import java.util.logging.Logger;

/**
 * Declared abstract so it is only used through a subclass, even though none of its methods is
 * abstract.
 */
public abstract class AbstractMCSClientDelegate implements IMCSClientDelegate
{
    /** The Logger to use for this class */
    private static final Logger LOG = Logger.getLogger(AbstractMCSClientDelegate.class.getName());

    /**
     * Arguments are joined by string concatenation, so a null result is logged as the text null
     * rather than throwing.
     */
    @Override
    public void onConnected(IMCResult result)
    {
        LOG.info("onConnected result:" + result);
    }

    @Override
    public void onDisconnected(IMCResult result)
    {
        LOG.info("onDisconnected result:" + result);
    }

    @Override
    public void onConnectionLost(IMCResult result)
    {
        LOG.info("onConnectionLost result:" + result);
    }

    /**
     * min and max are the supported version bounds, logged exactly as received.
     */
    @Override
    public void onVerifyAPI(IMCResult result, String min, String max)
    {
        LOG.info("onVerifyAPI result:" + result + " min:" + min + " max:" + max);
    }

    @Override
    public void onLoginUser(IMCResult result, IMCUser user)
    {
        LOG.info("onLoginUser result:" + result + " user:" + user);
    }

    @Override
    public void onLogoutUser(IMCResult result)
    {
        LOG.info("onLogoutUser result:" + result);
    }

    @Override
    public void onCreateRoom(IMCResult result, String roomId)
    {
        LOG.info("onCreateRoom result:" + result + " roomId:" + roomId);
    }

    @Override
    public void onJoinRoom(IMCResult result, IMCRoom room)
    {
        LOG.info("onJoinRoom result:" + result + " room:" + room);
    }

    @Override
    public void onLeaveRoom(IMCResult result)
    {
        LOG.info("onLeaveRoom result:" + result);
    }

    @Override
    public void onUserJoinedRoom(IMCUser user)
    {
        LOG.info("onUserJoinedRoom user:" + user);
    }

    @Override
    public void onUserLeftRoom(IMCUser user)
    {
        LOG.info("onUserLeftRoom user:" + user);
    }

    /**
     * All four values go into a single log line; a null target or data prints as null.
     */
    @Override
    public void onRoomMessage(IMCUser sender, String messageId, MCData messageData, String target)
    {
        LOG.info("onRoomMessage sender:" + sender + " messageId:" + messageId + " messageData:" + messageData + " target:" + target);
    }

    @Override
    public void onEjectedFromRoom(IMCUser sender, String reason)
    {
        LOG.info("onEjectedFromRoom sender:" + sender + " reason:" + reason);
    }

    @Override
    public void onActiveHostChanged(IMCUser activeHost)
    {
        LOG.info("onActiveHostChanged activeHost:" + activeHost);
    }

    @Override
    public void onRoomAttributesChanged(List<String> keys)
    {
        LOG.info("onRoomAttributesChanged keys:" + keys);
    }

    @Override
    public void onUserAttributesChanged(IMCUser user, List<String> keys)
    {
        LOG.info("onUserAttributesChanged user:" + user + " keys:" + keys);
    }

    /**
     * Takes no arguments, so only the event name is recorded.
     */
    @Override
    public void onShutdownRoom()
    {
        LOG.info("onShutdownRoom");
    }

    /**
     * Errors are logged at the same INFO level as routine callbacks, so level alone does not
     * separate them in the log.
     */
    @Override
    public void onError(IMCResult result)
    {
        LOG.info("onError result:" + result);
    }

    /**
     * The three timing values are logged raw; no difference between start and end is computed
     * here.
     */
    @Override
    public void onPing(long start, long end, long length)
    {
        LOG.info("onPing start:" + start + " end:" + end + " lenght:" + length);
    }

    @Override
    public void onSystemBroadcast(String id, String message)
    {
        LOG.info("onSystemBroadcast id:" + id + " message:" + message);
    }
}
