/*
 * Runs one connect sequence on an MCSClient as a chain of callbacks. start() installs this task as
 * the client's delegate and asks the client to connect. Each successful reply then triggers the
 * next request, in the order connect, verifyAPI("1.1"), loginUser, joinRoom, and the join reply
 * completes the task. A failed reply, a disconnect or a lost connection ends the task early. The
 * delegate that was on the client before start() is kept and put back on completion or cancel.
 */
package com.zenmerix.connect.internal.mcs;

import com.zenmerix.connect.internal.model.MCResult;
import com.zenmerix.connect.internal.util.IMCTaskDelegate;
import com.zenmerix.connect.internal.util.MCTask;
import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

import java.util.List;
import java.util.logging.Logger;

/**
 * Only the connect-chain callbacks act; every other delegate method is a no-op, so room or system
 * events that arrive while this task is the delegate go nowhere.
 */
public class MCSConnectTask extends MCTask implements IMCSClientDelegate {

	private static final Logger LOG = Logger.getLogger(MCSConnectTask.class.getName());

	private boolean debug = false;
	private MCSClient mcsClient;
	/**
	 * Delegate found on the client when start() ran; taskComplete() and cancel() both put it back.
	 * It stays null until start().
	 */
	private IMCSClientDelegate existingMCSDelegate;

	/**
	 * host and port are read in start(); appId and the user options and attributes once the API
	 * check passes; roomId and groupId after login. Each must be set before the step that reads
	 * it.
	 */
	private String host;
	private int port;
	private String appId;
	private MCData userOptions;
	private MCData userAttributes;
	private String roomId;
	private String groupId;

	public MCSConnectTask(IMCTaskDelegate taskDelegate, MCSClient mcsClient) {
		super(taskDelegate);
		this.mcsClient = mcsClient;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserOptions(MCData options) {
		this.userOptions = options;
	}

	public void setUserAttributes(MCData attributes) {
		this.userAttributes = attributes;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public boolean cancel() {
		// If the base class refuses the cancel, nothing is undone; otherwise an open or opening
		// connection is dropped and the earlier delegate is restored, so later client callbacks
		// stop reaching this task.
		if (!super.cancel()) {
			return false;
		}
		// disconnect
		if (mcsClient.isConnected() || mcsClient.isConnecting()) {
			mcsClient.disconnect();
		}
		// reset the delegate
		mcsClient.setDelegate(existingMCSDelegate);
		return true;
	}

	@Override
	protected void taskComplete(IMCResult result) {
		if (debug) {
			LOG.info("taskComplete()");
		}
		// reset delegate
		mcsClient.setDelegate(existingMCSDelegate);
		// This runs after the delegate has been restored, so the client's original delegate is
		// back in place by the time the base class handles the result.
		super.taskComplete(result);
	}

	@Override
	public boolean start() {
		if (!super.start()) {
			return false;
		}
		if (debug) {
			LOG.info("start()");
		}
		// add to delegate
		existingMCSDelegate = mcsClient.getDelegate();
		mcsClient.setDelegate(this);
		// connect
		mcsClient.connect(host, port);
		return true;
	}

	@Override
	public void onConnected(IMCResult result) {
		if (debug) {
			LOG.info("onConnected() result: " + result);
		}
		if (result.isOk()) {
			// The requested API version is fixed here, and onVerifyAPI continues the chain.
			mcsClient.verifyAPI("1.1");
		} else {
			taskComplete(result);
		}
	}

	@Override
	public void onLoginUser(IMCResult result, IMCUser user) {
		if (debug) {
			LOG.info("onLoginUser() result: " + result);
		}
		if (result.isOk()) {
			mcsClient.joinRoom(roomId, groupId);
		} else {
			taskComplete(result);
		}

	}

	@Override
	public void onJoinRoom(IMCResult result, IMCRoom room) {
		if (debug) {
			LOG.info("onJoinRoom() result: " + result);
		}
		// Final link: the join result, success or failure, becomes the task's result unchanged.
		taskComplete(result);
	}

	/**
	 * The incoming result is ignored and replaced by an MCResult with code 1 and a fixed message,
	 * whatever the reason for the disconnect.
	 */
	@Override
	public void onDisconnected(IMCResult result) {
		// disconnect while joining room
		taskComplete(new MCResult(1, "Disconnecting during join process"));
	}

	@Override
	public void onConnectionLost(IMCResult result) {
		// connection lost while joining a room
		taskComplete(result);
	}

	@Override
	public void onVerifyAPI(IMCResult result, String api_min, String api_max) {
		if (debug) {
			LOG.info("onVerifyAPI() result: " + result);
		}
		// The min and max versions reported by the server are not compared here; only
		// result.isOk() decides whether to log in.
		if (result.isOk()) {
			mcsClient.loginUser(appId, this.userOptions, this.userAttributes);
		} else {
			taskComplete(result);
		}
	}

	// STUBS
	@Override
	public void onLogoutUser(IMCResult result) {
	}

	@Override
	public void onCreateRoom(IMCResult result, String roomId) {
	}

	@Override
	public void onLeaveRoom(IMCResult result) {
	}

	@Override
	public void onUserJoinedRoom(IMCUser user) {
	}

	@Override
	public void onRoomMessage(IMCUser sender, String messageId, MCData message, String target) {
	}

	@Override
	public void onShutdownRoom() {
	}

	@Override
	public void onEjectedFromRoom(IMCUser sender, String reason) {
	}

	@Override
	public void onUserLeftRoom(IMCUser user) {
	}

	@Override
	public void onActiveHostChanged(IMCUser activeHost) {
	}

	@Override
	public void onRoomAttributesChanged(List<String> keys) {
	}

	@Override
	public void onUserAttributesChanged(IMCUser user, List<String> keys) {
	}

	@Override
	public void onSystemBroadcast(String messageId, String message) {
	}

	@Override
	public void onPing(long start, long end, long timeDiff) {
	}

	@Override
	public void onError(IMCResult error) {
	}

}
