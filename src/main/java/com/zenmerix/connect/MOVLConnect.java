package com.zenmerix.connect;

import com.zenmerix.connect.internal.mcp.IMCPClientDelegate;
import com.zenmerix.connect.internal.mcp.MCPClient;
import com.zenmerix.connect.internal.mcs.AbstractMCSClientDelegate;
import com.zenmerix.connect.internal.mcs.MCSClient;
import com.zenmerix.connect.internal.mcs.MCSConnectTask;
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
 * Provides an API to create and join rooms, and to exchange messages and attributes within a room.
 * 
 * <pre>
 * {@code
 *  
 *  MOVLConnect client = new MOVLConnect(delegate, "APP_KEY");
 *  // create the room
 *  client.createRoomAsHost({USERNAME});
 *  
 *   // join room as host
 *  client.joinRoomAsHost({ROOM_CODE}, {USERNAME});
 *
 *  // join room as controller
 *  client.joinRoomAsController({ROOM_CODE}, {USERNAME});
 * 
 * }
 * </pre>
 * 
 *
 */
public final class MOVLConnect {

	public static final String VERSION = "1.1";
	
	private static final Logger LOG = Logger.getLogger(MOVLConnect.class.getName());
	
	/**
	 * This counter is shared by all instances and never reset. The first client gets id "1", the
	 * second "2", and so on.
	 */
	private static int ID = 0;
	
    public static final String GROUP_HOST = "host";
    public static final String GROUP_CONTROLLER = "controller";

	/**
	 * These defaults are used only by the two-argument constructor.
	 */
	private static final String DEFAULT_MCP_HOST = "mcp.service.example";
	private static final int DEFAULT_MCP_PORT = 80;
	
	private boolean debug;
	private String id;
	private IMOVLConnectDelegate delegate;
	private String appKey;
	private MCSClient mcsClient;
	private MCTask task;
	
	private final String mcpHost;
	private final int mcpPort;

    public MOVLConnect(final IMOVLConnectDelegate delegate, final String appKey) {
        id = Integer.toString(++ID);
        this.delegate = delegate;
        this.appKey = appKey;
        this.mcpHost = DEFAULT_MCP_HOST;
        this.mcpPort = DEFAULT_MCP_PORT;
        // Each instance owns one MCSClient for its whole life. Its callbacks go to the inner
        // MCSClientDelegate bound to this instance.
        this.mcsClient = new MCSClient(new MCSClientDelegate());
    }
    
    public MOVLConnect(final IMOVLConnectDelegate delegate, final String appKey, final String mcpHost, final int mcpPort) {
        id = Integer.toString(++ID);
        this.delegate = delegate;
        this.appKey = appKey;
        this.mcpHost = mcpHost;
        this.mcpPort = mcpPort;
        this.mcsClient = new MCSClient(new MCSClientDelegate());
    }
    
	protected MCSClient getMCSClient() {
		return mcsClient;
	}
	
	public String getMcpHost() {
		return mcpHost;
	}

	public int getMcpPort() {
		return mcpPort;
	}

	public void setDebug(final boolean debug) {
		this.debug = debug;
		// Tasks copy the flag when they are created, so changing it later does not affect a task
		// already running.
		mcsClient.setDebug(debug);
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Set the delegate for this client.
	 * 
	 * @param delegate
	 */
	public void setDelegate(final IMOVLConnectDelegate delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * @return The {@link IMOVLConnectDelegate} instance.
	 */
	public IMOVLConnectDelegate getDelegate() {
		return delegate;
	}
	
	/**
	 * @return If this client is currently connected to a room.
	 */
	public boolean isConnected() {
		// This is true only once the MCS client holds a room. A join in progress counts as
		// connecting, not connected.
		return getRoom() != null;
	}
	
	/**
	 * @return If this client is currently in the connecting state
	 */
	public boolean isConnecting() {
		// The last task stays referenced after it finishes, so isRunning() decides the result, not
		// whether task is null.
		return task != null && task.isRunning();
	}
	
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(final String appKey) {
		this.appKey = appKey;
	}
	
	/**
	 * @return The {@link IMCRoom} instance.
	 */
	public IMCRoom getRoom() {
		return mcsClient.getRoom();
	}

	/**
	 * @return The {@link IMCUser} instance.
	 */
	public IMCUser getMyUser() {
		return mcsClient.getUser();
	}

    /**
     * Constructs a room on the server, then connects (joins it) as a user in the 'host' group.
     * @param userName The name of the client that the new room will display as.
     */
    public void createRoomAsHost(final String userName) {
    	createRoomAsHost(userName, null);
    }

    /**
     * Constructs a room on the server, then connects (joins it) as a user in the 'host' group.
     * @param userName The name of the client that the new room will display as.
     * @param roomOptions The options for the new room, may be null.
     */
    public void createRoomAsHost(final String userName, final MCData roomOptions) {
    	if (debug) {
    		LOG.info("createRoomAsHost() userName: " + userName + ", roomOptions: " + roomOptions);
    	}
    	createRoom(userName, GROUP_HOST, roomOptions);
    }
    
    /**
     * Connects to the room as a 'host' group client.
     * @param roomCode The room code.
     * @param userName The name of the client that the new room will display as.
     */
    public void joinRoomAsHost(final String roomCode, final String userName) {
    	joinRoomAsHost(roomCode, userName, null);
    }
    
    /**
     * Connects to the room as a 'host' group client.
     * @param roomCode The room code.
     * @param userName The name of the client that the new room will display as.
     * @param userAttributes The attributes of the user, may be null.
     */
    public void joinRoomAsHost(final String roomCode, final String userName, final MCData userAttributes) {
        // A null attribute set is replaced with an empty MCData, so the join task never receives
        // null.
        joinRoom(roomCode, GROUP_HOST, userName, userAttributes == null ? new MCData() : userAttributes);
    }

    public void joinRoomAsController(final String roomCode, final String userName) {
        joinRoomAsController(roomCode, userName, null);
    }
    
    public void joinRoomAsController(final String roomCode, final String userName, final MCData userAttributes) {
        joinRoom(roomCode, GROUP_CONTROLLER, userName, userAttributes == null ? new MCData() : userAttributes);
    }

    /**
     * Finds a random public room
     * Connects to the room as a 'host' group client.
     * @param userName The name of the client that the new room will display as.
     */
    public void joinRandomPublicRoomAsHost(final String userName) {
        joinRandomPublicRoomAsHost(userName, null);
    }
    
    public void joinRandomPublicRoomAsHost(final String userName, final MCData userAttributes) {
        if (debug) {
    		LOG.info("joinRandomPublicRoomAsHost() userName: " + userName + ", userAttributes: " + userAttributes);
    	}
    	
        // This task's own delegate does nothing, because the task itself chains into
        // joinRoomAsHost() on success. Unlike createRoom() and joinRoom(), no in-room or
        // connecting check is made first.
        MCGetRandomPublicRoomTask t = new MCGetRandomPublicRoomTask(new IMCTaskDelegate() {

			@Override
			public void onTaskComplete(IMCResult result) {
			}
        	
        }, this, appKey, userName, userAttributes);
        task = t;
        t.setDebug(debug);
        t.start();
    }

    /**
     * Disconnects from the room.
     */
    public void leaveRoom() {
    	// Refusals go to onLeaveRoom with code 1 rather than onError. The not-in-room check wins
    	// when both conditions hold.
    	if (!mcsClient.isInRoom()) {
            getDelegate().onLeaveRoom(new MCResult(1, "Not in a room"));
        }
        else if (isConnecting()) {
            getDelegate().onLeaveRoom(new MCResult(1, "Connecting"));
        }
        else {
        	// The outcome arrives later through MCSClientDelegate.onLeaveRoom.
        	mcsClient.leaveRoom();
        }
    }
    
	/**
     * Sends a message to a group or a user.
	 * @param messageId The id or type of the message.
	 * @param messageData The data for the message body.
	 * @param target A group id or a user id, used to identify the target of the message.
	 */
	public void sendMessage(final String messageId, final MCData messageData, final String target) {
		if (debug) {
    		LOG.info("sendMessage() messageId: " + messageId + ", messageData: " + messageData + ", target: " + target);
    	}
    	 
        // Not being in a room is reported through onError with code 1, and nothing is sent.
        if (!mcsClient.isInRoom()) {
            getDelegate().onError(new MCResult(1, "Not in a room"));
        }
        else {
        	mcsClient.sendRoomMessage(messageId, messageData, target);
        }
	}

    /**
     * Sends a message to any clients in the 'controller' group.
     * @param messageId The id or type of the message.
     * @param data The data for the message body.
     */
    public void sendToControllers(final String messageId, final MCData data) {
        sendMessage(messageId, data, GROUP_CONTROLLER);
    }
    
    /**
     * Sends a message to any clients in the 'host' group.
     * @param messageId The id or type of the message.
     * @param data The data for the message body.
     */
    public void sendToHosts(final String messageId, final MCData data) {
    	sendMessage(messageId, data, GROUP_HOST);
    }
    
    /**
     * Sends a message to all clients.
     * @param messageId The id or type of the message.
     * @param data The data for the message body.
     */
    public void sendToAll(final String messageId, final MCData data) {
    	// The literal "all" has no constant next to GROUP_HOST and GROUP_CONTROLLER.
    	sendMessage(messageId, data, "all");
    }
    
    /**
     * Sends a message to a user.
     * @param user The user to target.
     * @param messageId The id or type of the message.
     * @param data The data for the message body.
     */
    public void sendToUser(final IMCUser user, final String messageId, final MCData data) {
    	// A null user throws NullPointerException here, before the in-room check.
    	sendMessage(messageId, data, user.getId());
    }
    
	/**
	 * Ejects a user from the room.
	 * @param user The user to eject.
	 * @param reason The reason the ejection is happening.
	 */
	public void ejectUser(final IMCUser user, final String reason) {
		if (debug) {
    		LOG.info("ejectUser() user: " + user + ", reason: " + reason);
    	}
    	 
		if (!mcsClient.isInRoom()) {
        	delegate.onError(new MCResult(1, "Not in a room"));
        }		
		else {
			getMCSClient().ejectUser(user, reason);
		}
	}
	
	/**
	 * Sets or updates the attributes of this user.
	 * @param user The user to set the attributes for.
	 * @param attributes The attributes for the user.
	 */
	public void setUserAttributes(final IMCUser user, final MCData attributes) {
		if (debug) {
    		LOG.info("setUserAttributes() user: " + user + ", attributes: " + attributes);
    	}
    	
		if (!mcsClient.isInRoom()) {
            delegate.onError(new MCResult(1, "Not in a room"));
        }
		else {
			// The user is addressed by id only. A null user throws NullPointerException only when
			// in a room.
			mcsClient.setUserAttributes(user.getId(), attributes);
		}
	}

	/**
	 * Sets or updates the attributes of this room.
	 * @param attributes The attributes for the room.
	 */
	public void setRoomAttributes(final MCData attributes) {
		if (debug) {
    		LOG.info("setRoomAttributes() attributes: " + attributes);
    	}
    	
		if (!mcsClient.isInRoom()) {
            delegate.onError(new MCResult(1, "Not in a room"));
        }
		else {
			mcsClient.setRoomAttributes(attributes);
		}
	}

	/**
	 * Sends a ping to the server.
	 */
	public void ping() {
		if (debug) {
    		LOG.info("ping()");
    	}
    	
		if (!mcsClient.isInRoom()) {
            delegate.onError(new MCResult(1, "Not in a room"));
        } else {
        	mcsClient.ping();
        }
	}
	
    /**
     * Constructs a room on the server, then connects (joins it) as a user in the given group.
     * @param userName The name of the client that the new room will display as.
     * @param groupId The group to join the room as.
     * @param roomOptions_ The options for the new room, may be null.
     */
    private void createRoom(final String userName, final String groupId, final MCData roomOptions_) {
    	
    	// The parameter is copied so a null can be replaced with an empty MCData without
    	// reassigning a final parameter.
    	MCData roomOptions = roomOptions_;
    	
    	if (roomOptions == null) {
    		roomOptions = new MCData();
    	}
    	
    	// A rejected request never starts a task. The delegate receives code 1 and a null room.
    	if (mcsClient.isInRoom()) {
            delegate.onCreateRoom(new MCResult(1, "Already in a room"), null);
        }
        else if (isConnecting()) {
            delegate.onCreateRoom(new MCResult(1, "Connecting"), null);
        }
        else {
            // connect to MCP, createRoom, then join room as host
        	MCCreateRoomTask task = new MCCreateRoomTask(new IMCTaskDelegate() {
				
				@Override
				public void onTaskComplete(IMCResult result) {
					// The room is read from the MCS client at completion time and is not carried
					// in result.
					delegate.onCreateRoom(result, mcsClient.getRoom());
				}
			    
			}, this);
            // The "this." is required because the local variable is also named task. It is stored
            // before start(), so isConnecting() is true from the moment the MCP request goes out.
            this.task = task;
            task.setDebug(debug);
            task.setAppKey(this.appKey);
            task.setUserName(userName);
            task.setGroupId(groupId);
            task.setRoomOptions(roomOptions);
            task.start();
        }
    }

    /**
     * Connects to the room as a client.
     */
    private void joinRoom(final String roomCode, final String groupId, final String userName, final MCData userAttributes) {
    	if (debug) {
    		LOG.info("joinRoom() roomCode: " + roomCode + ", groupId: " + groupId + ", userName: " + userName + ", userAttributes: " + userAttributes);
    	}
    	 
    	// A rejected request reports through onJoinRoom with a null room and leaves the current
    	// task untouched.
    	if (mcsClient.isInRoom()) {
    		// already in a room
            delegate.onJoinRoom(new MCResult(1, "Already in a room"), null);
        }
    	else if (isConnecting()) {
    		// currently connecting
            delegate.onJoinRoom(new MCResult(1, "Connecting"), null);
        }
    	else {
        	if (debug) {
        		LOG.info("joinRoom() creating new MCJoinRoomTask");
        	}
        	
            // connect to the MCP, joinRoom, then join MCS
        	MCJoinRoomTask t = new MCJoinRoomTask(new IMCTaskDelegate() {

				@Override
				public void onTaskComplete(IMCResult result) {
					delegate.onJoinRoom(result, mcsClient.getRoom());
				}
			    
			}, this);
        	t.setDebug(debug);
            t.setAppKey(this.appKey);
        	t.setUserName(userName);
        	t.setUserAttributes(userAttributes);
        	t.setRoomCode(roomCode);
        	t.setGroupId(groupId);
            t.start();
        	// It is assigned only after start() returns, so anything start() triggers
        	// synchronously still sees the previous task.
        	task = t;
        }
    }
    
    /**
     * Create an MCP connection, get a random public room, and then join.
     */
    class MCGetRandomPublicRoomTask extends MCTask {
    	
    	private boolean debug;
    	private final MOVLConnect client;
    	private final String appKey;
    	private final String userName;
    	private final MCData userAttributes;
    	
    	protected MCGetRandomPublicRoomTask(IMCTaskDelegate delegate, final MOVLConnect client, final String appKey, final String userName, final MCData userAttributes) {
    		super(delegate);
    		this.appKey = appKey;
    		this.userName = userName;
    		this.client = client;
    		this.userAttributes = userAttributes;
    	}
    	
    	public void setDebug(final boolean debug) {
            this.debug = debug;
        }
    	
    	@Override
		public boolean start() {
        	// A false result from super.start() means no MCP request is sent. The caller gets
        	// false and no callback from this start.
        	if (!super.start()) {
        		return false;
        	}
        	
        	if (debug) {
        		LOG.info("MCGetRandomPublicRoomTask start()");
        	}
        	
        	// connect to the MCP
            MCPClient mcpClient = new MCPClient(new IMCPClientDelegate() {
            	
        		@Override
        		public void onCreateMCPRoom(IMCResult result, MCData data) {
        			// no op here
				}
        		
        		@Override
        		public void onJoinMCPRoom(IMCResult result, MCData data) {
        			// no op here
				}
        		
				@Override
				public void onGetMCPRandomPublicRoom(IMCResult result, MCData data) {
					// need to call taskComplete() for this task
					taskComplete(result);
					
					// The join below runs while this task is still held in task, so it goes ahead
					// only if taskComplete() above has ended isRunning(); otherwise joinRoom()
					// answers "Connecting".
					if (result.isOk()) {
						// the name of our room
						String roomCode = data.getData("room").getString("code");
						 
						if (debug) {
			        		LOG.info("MCGetRandomPublicRoomTask finished, now calling joinRoomAsHost with roomCode:" + roomCode);
			        	}
						
						// now join the public room as a host 
						client.joinRoomAsHost(roomCode, userName, userAttributes);
					}
					else {
						// A failed lookup is reported as onJoinRoom with a null room, because the
						// caller asked to join, not to create.
						MOVLConnect.this.delegate.onJoinRoom(result, null);
					}
				}
			}, client.getMcpHost(), client.getMcpPort());
            mcpClient.setDebug(debug);
            mcpClient.getRandomPublicRoom(this.appKey);
        	return true;
        }
    }
    
    /**
     * Create an MCP connection, join the room, then join MCS.
     */
    class MCJoinRoomTask extends MCTask {

    	private boolean debug;
    	private MOVLConnect client;
    	private MCPClient mcpClient;
    	private MCSConnectTask connectTask;
    	private String appKey;
    	private String userName;
    	private MCData userAttributes;
    	private String roomCode;
    	private String groupId;

    	protected MCJoinRoomTask(IMCTaskDelegate delegate, final MOVLConnect client) {
    		super(delegate);
    		this.client = client;
    	}

    	public void setDebug(final boolean debug) {
            this.debug = debug;
        }
    	
    	public void setAppKey(final String appKey) 
		{
			this.appKey = appKey;
		}
    	
    	public void setUserName(final String userName) {
    		this.userName = userName;
    	}
    	
    	public void setUserAttributes(final MCData userAttributes) {
    		this.userAttributes =userAttributes;
    	}

    	public void setRoomCode(final String roomCode) {
    		this.roomCode = roomCode;
    	}
    	
    	public void setGroupId(final String groupId) {
    		this.groupId = groupId;
    	}
    	
    	@Override
		public boolean start() {
        	if (!super.start()) {
        		return false;
        	}
        	
        	if (debug) {
        		LOG.info("start()");
        	}

        	// connect to the MCP
            mcpClient = new MCPClient(new IMCPClientDelegate() {
            	
            	@Override
				public void onJoinMCPRoom(IMCResult result, MCData data) {
            		handleJoinMCPRoom(result, data);
				}
            	
            	@Override
        		public void onCreateMCPRoom(IMCResult result, MCData data) {
        			// no op here
				}
            	
            	@Override
    			public void onGetMCPRandomPublicRoom(IMCResult result, MCData data) {
            		// no op here	
    			}
			}, client.getMcpHost(), client.getMcpPort());
            
            mcpClient.setDebug(debug);
            mcpClient.joinRoom(this.appKey, this.roomCode);
        	return true;
        }
    	
        public void handleJoinMCPRoom(IMCResult result, MCData data) {
        	if (debug) {
        		LOG.info("handleJoinMCPRoom() result: " + result + ", data: " + data);
        	}

			// On MCP success, completion waits for the MCS connect task. On failure, the task
			// completes right away with the MCP result.
			if (result.isOk()) {
                // connect to the MCS
                connectTask = new MCSConnectTask(new IMCTaskDelegate() {
    				
    				@Override
    				public void onTaskComplete(IMCResult result) {
    					onConnectTaskComplete(result);
    				}
    			}, client.getMCSClient());
            	// The app key is read from the client at this point, not taken from this task's
            	// field, so a setAppKey() call made after start() applies to the MCS connect but
            	// not to the MCP request.
            	connectTask.setAppId(client.getAppKey());
        		
        		// extract the server
        		MCData serverData = data.getData("server");
        		String host = serverData.getString("host");
        		int port = serverData.getInt("rport");
                connectTask.setHost(host);
                connectTask.setPort(port);
                
                // extract user id
                String userId = data.getData("client").getString("id");
                
        		// set user options
        		MCData userOptions = new MCData();
        		userOptions.put("id", userId);
        		userOptions.put("name", userName);
        		connectTask.setUserOptions(userOptions);

                // set user attributes
                connectTask.setUserAttributes(userAttributes);
                
                // extract room id
                String roomId = data.getData("room").getString("id");
            	connectTask.setRoomId(roomId);
            	
                // set group id
            	// can be either host or controller
            	connectTask.setGroupId(groupId);
            	
            	// start MCS connect
                connectTask.start();
			}
			else {
				// error occurred, stop task immediately
				super.taskComplete(result);
			}
        }
        
        private void onConnectTaskComplete(IMCResult result) {
        	if (debug) {
        		LOG.info("onConnectTaskComplete() result: " + result);
        	}
        	
        	// On the success path this is the only place the task completes, so the caller hears
        	// onJoinRoom once, after the MCS connect has finished.
        	super.taskComplete(result);
        }
    }
    
    /**
     * Create an MCP connection, create the room, then join MCS.
     */
    class MCCreateRoomTask extends MCTask {

    	private boolean debug;
    	private MOVLConnect client;
    	private MCPClient mcpClient;
    	private MCSConnectTask connectTask;
    	private String appKey;
    	private String userName;
    	private String groupId;
    	private MCData roomOptions;

    	public MCCreateRoomTask(IMCTaskDelegate delegate, final MOVLConnect client) {
    		super(delegate);
    		this.client = client;
    	}

    	public void setDebug(final boolean debug) {
            this.debug = debug;
        }
    	
    	public void setAppKey(final String appKey) 
		{
			this.appKey = appKey;
		}
    	
    	public void setUserName(final String userName) {
    		this.userName = userName;
    	}
    	
    	public void setRoomOptions(final MCData roomOptions) {
    		this.roomOptions = roomOptions;
    	}
    	
    	public void setGroupId(final String groupId) {
    		this.groupId = groupId;
    	}
    	
    	@Override
		public boolean start() {
        	if (!super.start()) {
        		return false;
        	}
        	
        	if (debug) {
        		LOG.info("start()");
        	}
        	
        	// connect to the MCP
            mcpClient = new MCPClient(new IMCPClientDelegate() {
            	
				@Override
				public void onCreateMCPRoom(IMCResult result, MCData data) {
            		handleCreateMCPRoom(result, data);
				}
				
				@Override
				public void onJoinMCPRoom(IMCResult result, MCData data) {
					// no op here
				}
				
				@Override
				public void onGetMCPRandomPublicRoom(IMCResult result, MCData data) {
					// no op here
				}
			}, client.getMcpHost(), client.getMcpPort());
            mcpClient.setDebug(debug);
            // A null roomOptions never reaches this call, because createRoom() substitutes an
            // empty MCData.
            mcpClient.createRoom(this.appKey, this.roomOptions);
        	return true;
        }
    	
        public void handleCreateMCPRoom(IMCResult result, MCData data) {
        	if (debug) {
        		LOG.info("onCreateMCPRoom() result: " + result + ", data: " + data);
        	}

			// This follows the same flow as MCJoinRoomTask.handleJoinMCPRoom, using the reply to
			// the MCP create request.
			if (result.isOk()) {
                // connect to the MCS
                connectTask = new MCSConnectTask(new IMCTaskDelegate() {
    				
    				@Override
    				public void onTaskComplete(IMCResult result) {
    					onConnectTaskComplete(result);
    				}
    			}, client.getMCSClient());
            	connectTask.setAppId(client.getAppKey());
        		
        		// extract the server
        		MCData serverData = data.getData("server");
        		final String host = serverData.getString("host");
        		final int port = serverData.getInt("rport");
                connectTask.setHost(host);
                connectTask.setPort(port);
                
                // extract user id
                final String userId = data.getData("client").getString("id");
                
        		// set user options
        		final MCData userOptions = new MCData();
        		userOptions.put("id", userId);
        		userOptions.put("name", userName);
        		connectTask.setUserOptions(userOptions);

                // extract room id
                final String roomId = data.getData("room").getString("id");
            	// Unlike MCJoinRoomTask, no user attributes are passed to the MCS connect when a
            	// room is created.
            	connectTask.setRoomId(roomId);
            	
                // set group id
            	// can be either host or controller
            	connectTask.setGroupId(groupId);
            	
            	// start MCS connect
                connectTask.start();
			}
			else {
				// error occurred, stop task immediately
				super.taskComplete(result);
			}
        }
        
        private void onConnectTaskComplete(IMCResult result) {
        	if (debug) {
        		LOG.info("onConnectTaskComplete() result: " + result);
        	}
        	
        	super.taskComplete(result);
        }
    }
    
    
    /**
     * Handles the MCS client callback delegate.
     * 
     */
    class MCSClientDelegate extends AbstractMCSClientDelegate {

    	@Override
		public void onConnectionLost(final IMCResult result) {
    		getDelegate().onConnectionLost(result);
		}
    	
    	/**
    	 * Disconnect runs before the callback, so a delegate that reacts by creating or joining
    	 * again finds the MCS client already disconnected.
    	 */
    	@Override
    	public void onLeaveRoom(final IMCResult result) {
    		// clean up
        	getMCSClient().disconnect();
        	// notify
    		getDelegate().onLeaveRoom(result);
    	}
    	
    	@Override
    	public void onUserJoinedRoom(final IMCUser user) {
    		getDelegate().onUserJoined(user);
    	}
    	
    	@Override
    	public void onUserLeftRoom(final IMCUser user) {
    		getDelegate().onUserLeft(user);
    	}
    	
		@Override
		public void onRoomMessage(final IMCUser sender, final String messageId, final MCData messageData, final String target) {
			 getDelegate().onMessage(sender, messageId, messageData, target);
		}
		
		@Override
		public void onEjectedFromRoom(final IMCUser sender, final String reason) {
			// shutdown
			getMCSClient().disconnect();
			// notify
			getDelegate().onEjected(sender, reason);
		}
		
		@Override
		public void onActiveHostChanged(final IMCUser activeHost) {
			getDelegate().onActiveHostChanged(activeHost);
		}
		
		@Override
		public void onRoomAttributesChanged(final List<String> keys) {
			getDelegate().onRoomAttributesChanged(keys);
		}
		
		@Override
		public void onUserAttributesChanged(final IMCUser user, final List<String> keys) {
			getDelegate().onUserAttributesChanged(user, keys);
		}
		
		@Override
		public void onShutdownRoom() {
			// clean up
			getMCSClient().disconnect();
			
			// notify
			getDelegate().onShutdownRoom();
		}
		
		@Override
		public void onError(final IMCResult result) {
			getDelegate().onError(result);
		}
		
		@Override
		public void onPing(final long start, final long end, final long length) {
			getDelegate().onPing(start, end, length);
		}
		
	    @Override
	    public void onSystemBroadcast(final String id, final String message) {
	    	getDelegate().onSystemBroadcast(id, message);
	    }
    }
}
