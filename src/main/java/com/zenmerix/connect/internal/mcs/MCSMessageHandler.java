/*
 * Routes each incoming protocol message, an MCData map keyed by MCSProtocol constants, to a
 * handler chosen by its service and command fields. Handlers decode the payload through
 * MCSProtocol and update the shared MCSClient's login, user and room state. They then call the
 * matching method on whatever delegate the client holds at that moment, so the delegate sees state
 * that is already updated. App messages, and room messages other than the join reply, are first
 * checked against the client's current app and room ids. Anything unmatched, including an unknown
 * command under a known service, is reported through the delegate's onError.
 */
package com.zenmerix.connect.internal.mcs;

import com.zenmerix.connect.internal.model.MCResult;
import com.zenmerix.connect.internal.model.MCRoom;
import com.zenmerix.connect.internal.model.MCUser;
import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class MCSMessageHandler {

	private static final Logger LOG = Logger.getLogger(MCSMessageHandler.class
			.getName());

	private boolean debug = false;

	private MCSClient client;

	public MCSMessageHandler(MCSClient mcsClient) {
		this.client = mcsClient;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Services are tested in the order system, app, room, and each matched command returns at
	 * once. Reaching the end therefore means the pair was not recognised. For example, a system
	 * message with an unlisted command falls through the app and room blocks into
	 * handleUnknownMessage.
	 */
	public void handleMessage(MCData message) {
		if (debug) {
			LOG.info("handleMessage() message: " + message);
		}
		String s = message.getString(MCSProtocol.service);
		String cmd = message.getString(MCSProtocol.command);
		// SYSTEM //
		if (s.equals(MCSProtocol.system)) {
			if (cmd.equals(MCSProtocol.onVerifyAPI)) {
				handleVerifyAPI(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onLoginUser)) {
				handleLoginUser(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onLogoutUser)) {
				handleLogoutUser(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onPing)) {
				handlePing(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onSystemBroadcast)) {
				handleSystemBroadcast(message);
				return;
			}
		}
		// APP //
		if (s.equals(MCSProtocol.app)) {
			String aid = message.getString(MCSProtocol.appId);
			// A message for another app id is logged and dropped; it is not reported through
			// onError.
			if (!client.isCurrentAppId(aid)) {
				LOG.info("handleMessage() handleMessage() RECEIVED MESSSAGE FOR ANOTHER APP: "
						+ message);
				return;
			}
			if (cmd.equals(MCSProtocol.onCreateRoom)) {
				handleCreateRoom(message);
				return;
			}
		}

		// ROOM //
		if (s.equals(MCSProtocol.room)) {
			// The join reply is dispatched before the room-id filter because the client's current
			// room is set by handleJoinRoom itself, so filtering first would discard the reply.
			if (cmd.equals(MCSProtocol.onJoinRoom)) {
				handleJoinRoom(message);
				return;
			}
			// Every other room command must carry the current room id; any other id is logged and
			// dropped.
			String rid = message.getString(MCSProtocol.roomId);
			if (!client.isCurrentRoomId(rid)) {
				LOG.info("handleMessage() RECEIVED MESSSAGE FOR ANOTHER ROOM: "
						+ message);
				return;
			}
			if (cmd.equals(MCSProtocol.onLeaveRoom)) {
				handleLeaveRoom(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onUserJoined)) {
				handleUserJoinedRoom(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onUserLeft)) {
				handleUserLeftRoom(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onHostChanged)) {
				handleHostChanged(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onReceiveRoomMessage)) {
				handleReceiveRoomMessage(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onEjected)) {
				handleEjected(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onUserAttributesChanged)) {
				handleUserAttributesChanged(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onRoomAttributesChanged)) {
				handleRoomAttributesChanged(message);
				return;
			}
			if (cmd.equals(MCSProtocol.onShutdownRoom)) {
				handleShutdownRoom(message);
				return;
			}
		}
		handleUnknownMessage(message);
	}

	private void handleUnknownMessage(MCData message) {
		if (debug) {
			LOG.info("handleUnknownMessage() message: " + message);
		}
		// Reported as an MCResult with code 1 whose text includes the whole message.
		client.getDelegate().onError(
				new MCResult(1, "Unknown message received: " + message));
	}

	private void handleVerifyAPI(MCData message) {
		IMCResult result = MCSProtocol.resultFromMessage(message);
		if (debug) {
			LOG.info("handleVerifyAPI() result: " + result);
		}
		// min and max stay null on failure; they are read from data.api only when the result is
		// ok.
		String min = null;
		String max = null;
		if (result.isOk()) {
			MCData data = message.getData(MCSProtocol.data);
			MCData api = data.getData(MCSProtocol.api);
			min = api.getString(MCSProtocol.min);
			max = api.getString(MCSProtocol.max);
		}
		client.getDelegate().onVerifyAPI(result, min, max);
	}

	private void handleLoginUser(MCData message) {
		IMCResult result = MCSProtocol.resultFromMessage(message);
		if (debug) {
			LOG.info("handleLoginUser() result: " + result);
		}
		IMCUser user = null;
		// On success the app id and user from the reply are recorded on the client; on failure the
		// client is reset. Either way the delegate is told afterwards, with a null user on
		// failure.
		if (result.isOk()) {
			MCData data = message.getData(MCSProtocol.data);
			String appId = data.getString(MCSProtocol.appId);
			MCData userData = data.getData(MCSProtocol.user);
			user = MCSProtocol.userFromData(userData);
			client.setLoggedIn(true, appId, user);
		} else {
			client.reset();
		}
		client.getDelegate().onLoginUser(result, user);
	}

	private void handleLogoutUser(MCData message) {
		IMCResult result = MCSProtocol.resultFromMessage(message);
		if (debug) {
			LOG.info("handleLogoutUser() result: " + result);
		}
		// Client state is reset only when logout succeeded; a failed logout leaves the session as
		// it was.
		if (result.isOk()) {
			client.reset();
		}
		client.getDelegate().onLogoutUser(result);
	}

	private void handlePing(MCData message) {
		MCData data = message.getData(MCSProtocol.data);
		long start = data.getLong(MCSProtocol.start);
		// end is this machine's clock in milliseconds and start comes from the message, so diff is
		// elapsed milliseconds; for example, start 1000 and end 1250 give 250.
		long end = new Date().getTime();
		long diff = end - start;
		if (debug) {
			LOG.info("handlePing9) start: " + start + ", end: " + end
					+ ", length: " + diff);
		}
		client.getDelegate().onPing(start, end, diff);
	}

	private void handleSystemBroadcast(MCData message) {
		MCData data = message.getData(MCSProtocol.data);
		String messageId = data.getString(MCSProtocol.id);
		String messageText = data.getString(MCSProtocol.message);
		if (debug) {
			LOG.info("handleSystemBroadcast() messageId: " + messageId
					+ ", messageText: " + messageText);
		}
		client.getDelegate().onSystemBroadcast(messageId, messageText);
	}

	private void handleCreateRoom(MCData message) {
		IMCResult result = MCSProtocol.resultFromMessage(message);
		if (debug) {
			LOG.info("handleCreateRoom() result: " + result);
		}
		// Only the new room's id is extracted; unlike a join, this does not change the client's
		// room.
		String roomId = null;
		if (result.isOk()) {
			MCData data = message.getData(MCSProtocol.data);
			roomId = data.getString(MCSProtocol.roomId);
		}
		client.getDelegate().onCreateRoom(result, roomId);
	}

	private void handleJoinRoom(MCData message) {
		IMCResult result = MCSProtocol.resultFromMessage(message);
		if (debug) {
			LOG.info("handleJoinRoom() result: " + result);
		}
		IMCRoom room = null;
		if (result.isOk()) {
			MCData data = message.getData(MCSProtocol.data);
			MCData roomData = data.getData(MCSProtocol.room);
			// The room is stored on the client first. The client's user is then replaced by the
			// entry the room payload holds for the current user's id.
			room = MCSProtocol.roomFromData(roomData);
			// add the room to the MCSClient
			client.setRoom(room);
			// add the user
			IMCUser user = room.getUser(client.getUser().getId());
			client.setUser(user);
		}
		client.getDelegate().onJoinRoom(result, room);
	}

	private void handleLeaveRoom(MCData message) {
		IMCResult result = MCSProtocol.resultFromMessage(message);
		if (debug) {
			LOG.info("handleLeaveRoom() result: " + result);
		}
		if (result.isOk()) {
			// remove the room from the MCSClient
			client.setRoom(null);
		}
		client.getDelegate().onLeaveRoom(result);
	}

	private void handleUserJoinedRoom(MCData message) {
		MCData data = message.getData(MCSProtocol.data);
		String groupId = data.getString(MCSProtocol.groupId);
		MCData userData = data.getData(MCSProtocol.user);
		IMCUser user = MCSProtocol.userFromData(userData);
		// This relies on the client having a current room; handleMessage only gets here for
		// messages whose room id matches it.
		MCRoom room = (MCRoom) client.getRoom();
		if (debug) {
			LOG.info("handleUserJoinedRoom() user: " + user);
		}
		// The user is placed in the group named by the message's gid before the delegate is told.
		room.addUser(groupId, user);
		client.getDelegate().onUserJoinedRoom(user);
	}

	private void handleUserLeftRoom(MCData message) {
		MCData data = message.getData(MCSProtocol.data);
		String userId = data.getString(MCSProtocol.userId);
		MCRoom room = (MCRoom) client.getRoom();
		// The delegate receives whatever removeUser returns for the id in the message.
		IMCUser user = room.removeUser(userId);
		if (debug) {
			LOG.info("handleUserLeftRoom() user: " + user);
		}
		client.getDelegate().onUserLeftRoom(user);
	}

	private void handleReceiveRoomMessage(MCData message) {
		MCData data = message.getData(MCSProtocol.data);
		String fuid = data.getString(MCSProtocol.fromUserId);
		// The sender is looked up among the current room's users and may be null. The debug line
		// covers that case by printing the raw id, and the delegate gets the null sender as is.
		IMCUser sender = client.getRoom().getUser(fuid);
		String target = data.getString(MCSProtocol.target);
		String messageId = data.getString(MCSProtocol.id);
		MCData messageData = data.getData(MCSProtocol.data);
		if (debug) {
			LOG.info("handleReceiveRoomMessage() sender: "
					+ (sender == null ? fuid : sender.getName())
					+ ", messageId: " + messageId);
		}
		client.getDelegate().onRoomMessage(sender, messageId, messageData,
				target);
	}

	private void handleHostChanged(MCData message) {
		MCData data = message.getData(MCSProtocol.data);
		String hostId = data.getString(MCSProtocol.hostId);
		MCRoom room = (MCRoom) client.getRoom();
		// The room stores only the new host id, and the host user object is then resolved from the
		// room's own users.
		room.setActiveHostId(hostId);
		IMCUser activeHost = room.getActiveHost();
		if (debug) {
			LOG.info("handleHostChanged() activeHost: " + activeHost);
		}
		client.getDelegate().onActiveHostChanged(activeHost);
	}

	private void handleEjected(MCData message) {
		MCData data = message.getData(MCSProtocol.data);
		String fuid = data.getString(MCSProtocol.fromUserId);
		// The sender is resolved before setRoom(null) below, while the room and its users are
		// still reachable.
		IMCUser sender = client.getRoom().getUser(fuid);
		String reason = data.getString(MCSProtocol.reason);
		if (debug) {
			LOG.info("handleEjected() sender: " + sender + ", reason: "
					+ reason);
		}
		// remove the room
		client.setRoom(null);
		client.getDelegate().onEjectedFromRoom(sender, reason);
	}

	private void handleUserAttributesChanged(MCData message) {
		MCData data = message.getData(MCSProtocol.data);
		String userId = data.getString(MCSProtocol.userId);
		MCData attributes = data.getData(MCSProtocol.attributes);
		MCUser user = (MCUser) client.getRoom().getUser(userId);
		// An update for a user not found in the current room is skipped, with no delegate call.
		if (user != null) {
			user.applyAttributes(attributes);
			// The keys are exactly those present in this update, not all of the user's attributes.
			List<String> keys = new ArrayList<String>(attributes.keySet());
			if (debug) {
				LOG.info("handleRoomAttributesChanged() user: " + user
						+ ", keys: " + keys);
			}
			client.getDelegate().onUserAttributesChanged(user, keys);
		}
	}

	private void handleRoomAttributesChanged(MCData message) {
		MCData data = message.getData(MCSProtocol.data);
		MCData attributes = data.getData(MCSProtocol.attributes);
		MCRoom room = (MCRoom) client.getRoom();
		room.applyAttributes(attributes);
		// As with user updates, the delegate gets only the keys carried by this message.
		List<String> keys = new ArrayList<String>(attributes.keySet());
		if (debug) {
			LOG.info("handleRoomAttributesChanged() keys: " + keys);
		}
		client.getDelegate().onRoomAttributesChanged(keys);
	}

	private void handleShutdownRoom(MCData message) {
		if (debug) {
			LOG.info("handleShutdownRoom()");
		}
		// The room is cleared before the delegate is notified, so onShutdownRoom sees the client
		// without a room.
		client.setRoom(null);
		client.getDelegate().onShutdownRoom();
	}

}
