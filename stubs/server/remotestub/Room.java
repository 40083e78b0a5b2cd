/*
 * Stand-in for the remote-control servers: one MCS room (written from the client's callers),
 * its users by group and its active host.
 */
package remotestub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Room {
	final String id;
	final String code;
	final String appKey;
	final String name;
	/** The active host's user id, null while the room has no host. */
	String hid;
	/** Group id -> user id -> connection. */
	final Map<String, Map<String, McsSession>> groups = new LinkedHashMap<String, Map<String, McsSession>>();

	Room(String id, String code, String appKey, String name) {
		this.id = id;
		this.code = code;
		this.appKey = appKey;
		this.name = name;
	}

	void add(String gid, McsSession session) {
		Map<String, McsSession> group = groups.get(gid);
		if (group == null)
			groups.put(gid, group = new LinkedHashMap<String, McsSession>());
		group.put(session.userId(), session);
	}

	void remove(String uid) {
		for (Map<String, McsSession> group : groups.values())
			group.remove(uid);
	}

	List<McsSession> members() {
		List<McsSession> members = new ArrayList<McsSession>();
		for (Map<String, McsSession> group : groups.values())
			members.addAll(group.values());
		return members;
	}

	/** The user id of any host still in the room, or null. */
	String anyHost() {
		Map<String, McsSession> hosts = groups.get("host");
		return (hosts == null || hosts.isEmpty()) ? null : hosts.keySet().iterator().next();
	}

	/** The room as the client's ojr reads it: users.groups.map.<gid>.map.<uid> = user. */
	Map<String, Object> snapshot() {
		Map<String, Object> groupMap = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Map<String, McsSession>> group : groups.entrySet()) {
			Map<String, Object> users = new LinkedHashMap<String, Object>();
			for (McsSession member : group.getValue().values())
				users.put(member.userId(), member.user);
			groupMap.put(group.getKey(), RemoteStubServer.map("map", users));
		}
		return RemoteStubServer.map("id", id, "code", code, "name", name, "attributes", RemoteStubServer.map(),
				"users", RemoteStubServer.map("hid", hid, "groups", RemoteStubServer.map("map", groupMap)));
	}
}
