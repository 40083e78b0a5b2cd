/*
 * Client for a socket-based room service. It builds protocol messages for API checks, login, room
 * actions and pings, serializes them to JSON and writes them to a raw socket. It is also the
 * socket's delegate: incoming data is parsed into MCData maps and passed to a message handler, and
 * connection events clear session state before being forwarded to the user's delegate. Session
 * state (login flag, app id, user, room) changes only through reset and the protected setters.
 * Room-scoped sends read the current room, so a room must be set first.
 */
package com.zenmerix.connect.internal.mcs;

import com.zenmerix.connect.internal.mcs.socket.IMCSSocket;
import com.zenmerix.connect.internal.mcs.socket.IMCSSocketDelegate;
import com.zenmerix.connect.internal.mcs.socket.MCSRawSocket;
import com.zenmerix.connect.internal.model.MCResult;
import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

public class MCSClient implements IMCSSocketDelegate
{
    private static final Logger LOG = Logger.getLogger(MCSClient.class.getName());

    /**
     * One shared instance is placed into many outgoing messages as the default options, attributes
     * or data, so it must never be written to.
     */
    private static final MCData EMPTY_DATA = new MCData();

    private IMCSClientDelegate delegate;
    /**
     * Interprets parsed incoming messages. It is built last in the constructor and holds a
     * reference back to this client.
     */
    private MCSMessageHandler messagehandler;

    private IMCSSocket socket;
    private JSONParser jsonParser;
    private ContainerFactory jsonContainerFactory;

    private boolean debug;

    /**
     * Session state, cleared by reset on connect, disconnect and lost connection; appId is not
     * part of that reset.
     */
    private boolean loggedIn;
    private String appId;
    private IMCUser user;
    private IMCRoom room;

    public MCSClient(IMCSClientDelegate delegate)
    {
        // Thrown as java.lang.Error, which catch (Exception) blocks do not catch.
        if (delegate == null)
            throw new Error("Delegate can not be null");

        this.delegate = delegate;

        initParser();
        // No socket exists yet, so this only creates a new MCSRawSocket with this client as its
        // delegate.
        initSocket();

        messagehandler = new MCSMessageHandler(this);
    }

    /**
     * Also sets the flag on the socket and the handler, which are both created in the constructor.
     */
    public void setDebug(boolean debug)
    {
        this.debug = debug;
        socket.setDebug(debug);
        messagehandler.setDebug(debug);
    }

    public void setDelegate(IMCSClientDelegate delegate)
    {
        this.delegate = delegate;
    }

    public boolean connect(String host, int port)
    {
        // The delegate later hears of the connection through onConnected, which first clears
        // session state.
        return socket.connect(host, port);
    }

    public boolean disconnect()
    {
        // Session state is cleared here only when the socket reports success; onDisconnected
        // clears it as well.
        if (socket.disconnect())
        {
           reset();
           return true;
        }

        return false;
    }

    public void verifyAPI(String version)
    {
        if (debug)
            LOG.info("verifyAPI() version: " + version);

        MCData msg = new MCData();
        msg.put("version", version);
        
        sendMessage(MCSProtocol.createSystemMessage("vapi", msg));
    }

    public void loginUser(String appId)
    {
        if (debug)
            LOG.info("loginUser() appId");

        // Both shorter overloads end in the three-argument form, which replaces null options or
        // attributes with EMPTY_DATA.
        loginUser(appId, null, null);
    }

    public void loginUser(String appId, MCData options)
    {
        if (debug)
            LOG.info("loginUser() appId: " + appId + ", options: " + options);

        loginUser(appId, options, null);
    }

    public void loginUser(String appId, MCData options, MCData attributes)
    {
        if (debug)
            LOG.info("loginUser() appId: " + appId + ", options: " + options + ", attributes: " + attributes);

        if (options == null)
            options = EMPTY_DATA;

        if (attributes == null)
            attributes = EMPTY_DATA;

        MCData msg = new MCData();
        // appId is sent as aid but is not stored; the appId field changes only through
        // setLoggedIn.
        msg.put("aid", appId);
        msg.put("options", options);
        msg.put("attributes", attributes);

        sendMessage(MCSProtocol.createSystemMessage("lnu", msg));
    }

    public void logoutUser()
    {
        if (debug)
            LOG.info("logoutUser()");

        // Sends lou with null data and leaves session state unchanged; only reset or setLoggedIn
        // clear it.
        sendMessage(MCSProtocol.createSystemMessage("lou", null));
    }

    public void createRoom()
    {
        createRoom(null, null);
    }

    public void createRoom(MCData options)
    {
        createRoom(options, null);
    }

    public void createRoom(MCData options, MCData attributes)
    {
        if (debug)
            LOG.info("createRoom() options: " + options + ", attributes: " + attributes);

        if (options == null)
            options = EMPTY_DATA;

        if (attributes == null)
            attributes = EMPTY_DATA;

        MCData msg = new MCData();
        msg.put("options", options);
        msg.put("attributes", attributes);

        // Addressed to the stored appId, so it relies on setLoggedIn having recorded it; before
        // that, the app id sent is null.
        sendMessage(MCSProtocol.createAppMessage(appId, "cr", msg));
    }

    public void joinRoom(String roomId)
    {
        // The default group id is controller.
        joinRoom(roomId, "controller");
    }

    public void joinRoom(String roomId, String groupId)
    {
        if (debug)
            LOG.info("joinRoom() roomId: " + roomId + ", groupId: " + groupId);

        MCData msg = new MCData();
        msg.put("rid", roomId);
        msg.put("gid", groupId);

        // Addressed by the requested roomId, not the current room, so it works while room is still
        // null.
        sendMessage(MCSProtocol.createRoomMessage(roomId, "jr", msg));
    }

    public void leaveRoom()
    {
        if (debug)
            LOG.info("leaveRoom()");

        // Needs a current room: with room null, room.getId() throws NullPointerException.
        sendMessage(MCSProtocol.createRoomMessage(room.getId(), "lr", EMPTY_DATA));
    }

    public void sendRoomMessage(String messageId)
    {
        sendRoomMessage(messageId, null, null);
    }

    public void sendRoomMessage(String messageId, MCData messageData)
    {
        sendRoomMessage(messageId, messageData, null);
    }

    /**
     * A null data map becomes EMPTY_DATA and a null target becomes all; for example,
     * sendRoomMessage("move") sends an srm message with id move, data {} and target all.
     */
    public void sendRoomMessage(String messageId, MCData messageData, String target)
    {
        if (messageData == null)
            messageData = EMPTY_DATA;

        if (target == null)
            target = "all";

        if (debug)
            LOG.info("sendRoomMessage() messageId: " + messageId + ", messageData: " + messageData + ", target: " + target);

        MCData msg = new MCData();
        msg.put("id", messageId);
        msg.put("data", messageData);
        msg.put("target", target);

        sendMessage(MCSProtocol.createRoomMessage(room.getId(), "srm", msg));
    }

    public void ejectUser(IMCUser user, String reason)
    {
        if (debug)
            LOG.info("ejectUser() user: " + user + ", reason: " + reason);
        
        MCData msg = new MCData();
        // Only the user's id is sent, so user must not be null.
        msg.put("uid", user.getId());
        msg.put("reason", reason);

        sendMessage(MCSProtocol.createRoomMessage(room.getId(), "eju", msg));
    }

    public void setUserAttributes(String userId, MCData attributes)
    {
        if (debug)
            LOG.info("setUserAttributes() userId: " + userId + ", attributes: " + attributes);

        // This local user is the target looked up in the room and hides the field; the host check
        // on the next line deliberately uses this.user, the logged-in user.
        IMCUser user = room.getUser(userId);
        // Only the active host may change attributes; otherwise onError reports code 1 and nothing
        // is sent.
        if (!room.isActiveHost(this.user))
        {
            delegate.onError(new MCResult(1, "Must be active host to set user attributes"));
            return;
        }

        MCData msg = new MCData();
        msg.put("uid", user.getId());
        msg.put("attributes", attributes);

        sendMessage(MCSProtocol.createRoomMessage(room.getId(), "sua", msg));
    }

    public void setRoomAttributes(MCData attributes)
    {
        if (debug)
            LOG.info("setRoomAtributes() attributes: " + attributes);

        // Here user is the field, the logged-in user.
        if (!room.isActiveHost(user))
        {
            delegate.onError(new MCResult(1, "Must be active host to set room attributes"));
            return;
        }

        MCData msg = new MCData();
        msg.put("attributes", attributes);

        sendMessage(MCSProtocol.createRoomMessage(room.getId(), "sra", msg));
    }

    public void ping()
    {
        if (debug)
            LOG.info("ping()");

        MCData msg = new MCData();
        // Carries the send time as epoch milliseconds.
        msg.put("start", new Date().getTime());

        sendMessage(MCSProtocol.createSystemMessage("png", msg));
    }

    public IMCSClientDelegate getDelegate()
    {
        return delegate;
    }

    public String getHost()
    {
        return socket.getHost();
    }

    public int getPort()
    {
        return socket.getPort();
    }

    public boolean isConnected()
    {
        return socket.isConnected();
    }

    public boolean isConnecting()
    {
        return socket.isConnecting();
    }

    public boolean isDisconnecting()
    {
        return socket.isDisconnecting();
    }

    public String getAppId()
    {
        return appId;
    }

    public IMCUser getUser()
    {
        return user;
    }

    public IMCRoom getRoom()
    {
        return room;
    }

    public boolean isLoggedIn()
    {
       return loggedIn;
    }

    public boolean isInRoom()
    {
        // True whenever a room object is set, whatever the connection or login state.
        if (room == null)
            return false;

        return true;
    }

    /**
     * Keeps appId, so isCurrentAppId still matches the last app after a disconnect.
     */
    protected void reset()
    {
       user = null;
       room = null;
       loggedIn = false;
    }

     protected void setRoom(IMCRoom room)
     {
         this.room = room;
     }

     protected void setUser(IMCUser user)
     {
         this.user = user;
     }

      /**
       * Replaces the flag, app id and user together.
       */
      protected void setLoggedIn(boolean loggedIn, String appId, IMCUser user)
      {
          this.loggedIn = loggedIn;
          this.appId = appId;
          this.user = user;
      }

    protected void initParser()
    {
        // Every JSON object is parsed as MCData, which lets onData and its callers cast the
        // top-level result. A top-level JSON array comes back as an ArrayList and fails that cast.
        jsonContainerFactory = new ContainerFactory()
        {
            public List creatArrayContainer()
            {
                return new ArrayList();
            }
            public Map createObjectContainer()
            {
                return new MCData();
            }
        };

        jsonParser = new JSONParser();
    }

    protected void initSocket()
    {
        // Disconnects any existing socket before creating a new one.
        destroySocket();
        socket = new MCSRawSocket(this);
    }

    protected void destroySocket()
    {
        // Disconnects only a socket that reports being connected, then drops the reference either
        // way.
        if (socket != null)
        {
            if (socket.isConnected())
               socket.disconnect();
        }

        socket = null;
    }

    protected boolean isCurrentAppId(String appId)
    {
        // Objects.equals treats two nulls as equal, so with no stored appId a null argument
        // matches.
        return Objects.equals(appId, this.appId);
    }

    protected boolean isCurrentRoomId(String roomId)
    {
        // False when not in a room; otherwise the room's id is compared and must not be null.
        if (room == null)
           return false;

        return room.getId().equals(roomId);
    }

    /**
     * Serialization and socket failures are logged and reported to the delegate through onError
     * as code 1.
     */
    private void sendMessage(MCData message)
    {
       if (debug)
          LOG.info("sendMessage() message: " + message);

       try
       {
            String jsonStr = JSONValue.toJSONString(message);
            // A false return from send reports the same code 1 error as an exception.
            if (!socket.send(jsonStr))
                delegate.onError(new MCResult(1, "Failed to send message"));
        }
        catch (Exception ex)
        {
            LOG.info("sendMessage() FAILED: " + ex);
            delegate.onError(new MCResult(1, "Failed to send message"));
        }
    }

    public void onConnected(IMCResult result)
    {
       if (debug)
           LOG.info("onConnected() result: " + result);

       // State is cleared before the delegate is told, so it sees a logged-out client that is not
       // in a room.
       reset();
       delegate.onConnected(result);
    }

    public void onDisconnected(IMCResult result)
    {
        if (debug)
            LOG.info("onDisconnected() result: " + result);

        reset();
        delegate.onDisconnected(result);
    }

    public void onConnectionLost(IMCResult result)
    {
        if (debug)
            LOG.info("onConnectionLost() result: " + result);

        reset();
        delegate.onConnectionLost(result);
    }

    /**
     * Socket errors are passed on unchanged and leave session state as it is.
     */
    public void onError(IMCResult result)
    {
        if (debug)
            LOG.info("onError() result: " + result);

        delegate.onError(result);
    }

    /**
     * Works in two stages with separate errors. A parse failure, including a top-level array that
     * fails the MCData cast, reports Failed to parse message and stops. Any exception from the
     * handler is logged with a stack trace and reported as Failed to handle message, so no
     * exception escapes onData.
     */
    public void onData(String data)
    {
        if (debug)
            LOG.info("onData() data: " + data);

        MCData message;
        try
        {
            message = (MCData)jsonParser.parse(data, jsonContainerFactory);
        }
        catch (Exception ex)
        {
            LOG.info("onData() FAILED TO PARSE MESSAGE: " + ex);
            delegate.onError(new MCResult(1, "Failed to parse message"));
            return;
        }

        try
        {
            messagehandler.handleMessage(message);
        }
        catch (Exception ex)
        {
            LOG.info("onData() FAILED TO HANDLE MESSAGE: " + ex);
            ex.printStackTrace();
            delegate.onError(new MCResult(1, "Failed to handle message"));
        }
    }
}
