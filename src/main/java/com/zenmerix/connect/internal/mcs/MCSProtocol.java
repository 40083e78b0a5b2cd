/*
 * Defines the short key and command strings of the wire protocol, plus static helpers that build
 * outgoing messages and turn incoming payloads into model objects. Every message is an MCData map
 * with the service under "s", the command under "cmd" and a payload under "data". App and room
 * messages also carry "aid" or "rid" at top level, which is where MCSMessageHandler reads them for
 * filtering. Outgoing command names sit beside "on"-prefixed names for the incoming commands that
 * MCSMessageHandler dispatches on.
 */
package com.zenmerix.connect.internal.mcs;

import com.zenmerix.connect.internal.model.MCResult;
import com.zenmerix.connect.internal.model.MCRoom;
import com.zenmerix.connect.internal.model.MCUser;
import com.zenmerix.connect.internal.model.MCUserGroup;
import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.IMCUserGroup;
import com.zenmerix.connect.model.MCData;

public class MCSProtocol {

    // RESERVED WORDS //

    public static final String service = "s";
    /**
     * service and command are the two routing keys; a payload sits under data and reply status
     * under result.
     */
    public static final String command = "cmd";
    public static final String message = "msg";
    public static final String data = "data";
    public static final String result = "result";
    public static final String code = "code";

    /**
     * Values of the service key; each selects one block of MCSMessageHandler.handleMessage.
     */
    public static final String system = "sys";
    public static final String app = "app";
    public static final String room = "rm";

    // SYSTEM //

    public static final String verifyAPI = "vapi";
    public static final String loginUser = "lnu";
    public static final String logoutUser = "lou";
    public static final String ping = "png";

    /**
     * Incoming system commands, matched only within the system service.
     */
    public static final String onVerifyAPI = "ovapi";
    public static final String onLoginUser = "olnu";
    public static final String onLogoutUser = "olou";
    public static final String onPing = "opng";
    public static final String onSystemBroadcast = "osb";

    // APP //

    public static final String createRoom = "cr";

    public static final String onCreateRoom = "ocr";

    // ROOM //

    public static final String joinRoom = "jr";
    public static final String leaveRoom = "lr";
    public static final String setUserAttributes = "sua";
    public static final String setRoomAttributes = "sra";
    public static final String sendRoomMessage = "srm";
    public static final String destroyRoom = "dr";
    public static final String ejectUser = "eju";

    /**
     * Incoming room commands; onJoinRoom is the only one handled without a room-id match.
     */
    public static final String onJoinRoom = "ojr";
    public static final String onLeaveRoom = "olr";
    public static final String onUserJoined = "ouj";
    public static final String onUserLeft = "oul";
    public static final String onHostChanged = "ohc";
    public static final String onReceiveRoomMessage = "orrm";
    public static final String onEjected = "oej";
    public static final String onUserAttributesChanged = "ouac";
    public static final String onRoomAttributesChanged = "orac";
    public static final String onDestroyRoom = "odr";
    public static final String onShutdownRoom = "osu";

    // convenience

    public static final String id = "id";
    public static final String size = "size";
    public static final String name = "name";
    public static final String controller = "controller";
    public static final String options = "options";
    public static final String appId = "aid";
    public static final String attributes = "attributes";

    /**
     * These keys appear at top level (aid, rid) for routing and inside payloads for ids such as
     * the host, the sender or a group.
     */
    public static final String roomId = "rid";
    public static final String groupId = "gid";
    public static final String userId = "uid";
    public static final String hostId = "hid";
    public static final String fromUserId = "fuid";
    public static final String toUserId = "tuid";
    public static final String users = "users";
    public static final String groups = "groups";
    public static final String map = "map";
    public static final String user = "user";
    public static final String host = "host";
    public static final String all = "all";
    public static final String target = "target";
    public static final String admin = "admin";
    public static final String reason = "reason";
    public static final String start = "start";
    public static final String version = "version";
    public static final String min = "min";
    public static final String max = "max";
    public static final String api = "api";

    // ************************************************************************
    // HELPER METHODS
    // ************************************************************************

    private static final MCData EMPTY_MAP = new MCData();


    /**
     * MESSAGE CONSTRUCTION *
     */

    public static MCData createCoreMessage(String s, String cmd, MCData data) {
        // The data key is always present. When no data is given, the shared EMPTY_MAP instance is
        // used, so every such message refers to the same object and its payload must not be
        // modified.
        MCData message = new MCData();
        message.put(service, s);
        message.put(command, cmd);
        if (data == null) {
            message.put(MCSProtocol.data, EMPTY_MAP);
        } else {
            message.put(MCSProtocol.data, data);
        }
        return message;
    }

    public static MCData createSystemMessage(String cmd, MCData data) {
        return createCoreMessage(MCSProtocol.system, cmd, data);
    }

    public static MCData createAppMessage(String aid, String cmd, MCData data) {
        MCData map = createCoreMessage(MCSProtocol.app, cmd, data);
        // The app id goes at top level, next to service and command, not inside data.
        map.put(appId, aid);
        return map;
    }

    public static MCData createRoomMessage(String rid, String cmd, MCData data) {
        MCData map = createCoreMessage(MCSProtocol.room, cmd, data);
        map.put(roomId, rid);
        return map;
    }

    public static IMCResult resultFromMessage(MCData message) {
        // A missing result entry yields the no-argument MCResult. The cast requires the entry,
        // when present, to be an MCData.
        MCData resultData = (MCData) message.get(result);
        IMCResult results = resultFromData(resultData);
        return results;
    }

    public static IMCResult resultFromData(MCData resultData) {
        MCResult result;
        if (resultData == null) {
            result = new MCResult();
        } else {
            // The code and text are read from the result map under the code and msg keys.
            int code = resultData.getInt(MCSProtocol.code);
            String message = resultData.getString(MCSProtocol.message);
            result = new MCResult(code, message);
        }
        return result;
    }

    /**
     * USER *
     */

    public static IMCUser userFromData(MCData data) {
        // The user map must provide id, name and attributes.
        String id = data.getString(MCSProtocol.id);
        String name = data.getString(MCSProtocol.name);
        MCData attributes = data.getData(MCSProtocol.attributes);
        MCUser user = new MCUser(id, name, attributes);
        return user;
    }

    /**
     * ROOM *
     */

    public static IMCRoom roomFromData(MCData data) {
        // Expected layout: data holds id, code, name, attributes and users; users holds hid and
        // groups; groups.map maps each group id to an object whose own map holds users by id. For
        // example, groups.map {g1: {map: {u1: {...}, u2: {...}}}} builds one group g1 with two
        // users.
        String id = data.getString(MCSProtocol.id);
        String code = data.getString(MCSProtocol.code);
        String name = data.getString(MCSProtocol.name);
        MCData attributes = data.getData(MCSProtocol.attributes);
        MCData users = data.getData(MCSProtocol.users);
        String hid = users.getString(MCSProtocol.hostId);
        MCData groups = users.getData(MCSProtocol.groups);
        MCData groupsMap = groups.getData(MCSProtocol.map);
        MCRoom room = new MCRoom(id, code, name, attributes);
        // The active host id is set from users.hid before any group is added.
        room.setActiveHostId(hid);
        for (String gid : groupsMap.keySet()) {
            MCData usersMap = groupsMap.getData(gid);
            MCData usersMap2 = usersMap.getData(MCSProtocol.map);
            IMCUserGroup group = roomUserGroupFromData(gid, usersMap2);
            room.addGroup(group);
        }
        return room;
    }

    public static IMCUserGroup roomUserGroupFromData(String id, MCData usersMap) {
        MCUserGroup group = new MCUserGroup(id);
        // The map key is not used as the user id; each user's id comes from its own id field via
        // userFromData.
        for (String uid : usersMap.keySet()) {
            MCData userMap = usersMap.getData(uid);
            IMCUser user = userFromData(userMap);
            group.addUser(user);
        }
        return group;
    }

}
