/*
 * Holds one room's identity, merged attributes and users, who live in named groups kept in a map
 * by group id. Users are added to a group created on first use, and each lookup by user scans the
 * groups in map order and stops at the first match. Role checks compare the id of the user's group
 * with controller or host, and the active host is stored only as a user id resolved against the
 * groups when read.
 */
package com.zenmerix.connect.internal.model;

import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.IMCUserGroup;
import com.zenmerix.connect.model.MCData;

import java.util.HashMap;
import java.util.Map;

public class MCRoom implements IMCRoom {
    /**
     * Values are expected to be MCUserGroup instances, since addUser, removeUser and
     * getGroupForUser cast to that class.
     */
    private Map<String, IMCUserGroup> groups;
    private String id;
    private String code;
    private String name;
    private MCData attributes;
    private String activeHostId;
    public MCRoom(String id, String code, String name, MCData attributes) {
        this.groups = new HashMap<String, IMCUserGroup>();
        this.id = id;
        this.code = code;
        this.name = name;
        // A null attributes argument becomes an empty MCData so applyAttributes always has an
        // object to merge into.
        this.attributes = (attributes == null) ? new MCData() : attributes;
    }
    public String toString() {
        String str = "[MCRoom]";
        str += " id: " + this.id;
        str += ", code: " + this.code;
        str += ", name: " + this.name;
        str += ", attributes: " + this.attributes;
        return str;
    }
    public String getId() {
        return this.id;
    }
    public String getCode() {
        return this.code;
    }
    public String getName() {
        return this.name;
    }
    public MCData getAttributes() {
        return this.attributes;
    }
    /**
     * Sums the group sizes, so a user placed in two groups is counted twice.
     */
    public int size() {
        int numUsers = 0;
        for (String groupId : this.groups.keySet()) {
            IMCUserGroup group = this.groups.get(groupId);
            numUsers += group.size();
        }
        return numUsers;
    }
    public void applyAttributes(MCData attributes) {
        this.attributes.merge(attributes);
    }
    /**
     * Returns null when no group holds the id; because HashMap order is unspecified, a user in
     * several groups may come from any of them.
     */
    public IMCUser getUser(String userId) {
        IMCUser user = null;
        for (String groupId : this.groups.keySet()) {
            IMCUserGroup group = this.groups.get(groupId);
            user = group.getUser(userId);
            if (null != user) {
                break;
            }
        }
        return user;
    }
    /**
     * An unknown groupId first creates and registers an empty group; a user already in that group
     * is left unchanged.
     */
    public void addUser(String groupId, IMCUser user) {
        MCUserGroup group = (MCUserGroup)this.groups.get(groupId);
        if (null == group) {
            group = new MCUserGroup(groupId);
            this.addGroup(group);
        }
        group.addUser(user);
    }
    public IMCUser removeUser(String userId) {
        IMCUser user = null;
        for (String groupId : this.groups.keySet()) {
            MCUserGroup group = (MCUserGroup)this.groups.get(groupId);
            user = group.removeUser(userId);
            if (null != user) {
                break;
            }
        }
        return user;
    }
    /**
     * True only when the first group found holding the user has id controller; a user in no group
     * is not a controller.
     */
    public boolean isController(IMCUser user) {
        IMCUserGroup group = this.getGroupForUser(user);
        return (null == group || !"controller".equals(group.getId())) ? false : true;
    }
    public IMCUserGroup getControllers() {
        return this.getGroup("controller");
    }
    public IMCUserGroup getHosts() {
        return this.getGroup("host");
    }
    public boolean isHost(IMCUser user) {
        IMCUserGroup group = this.getGroupForUser(user);
        return (null == group) ? false : (group.getId().equals("host") ? true : false);
    }
    public IMCUserGroup getGroup(String groupId) {
        return this.groups.get(groupId);
    }
    public IMCUserGroup getGroupForUser(IMCUser user) {
        IMCUserGroup outgroup = null;
        for (String groupId : this.groups.keySet()) {
            MCUserGroup group = (MCUserGroup)this.groups.get(groupId);
            if (group.hasUser(user)) {
                outgroup = (IMCUserGroup)group;
                break;
            }
        }
        return outgroup;
    }
    public void addGroup(IMCUserGroup group) {
        this.groups.put(group.getId(), group);
    }
    public void removeGroup(String groupId) {
        IMCUserGroup group = this.getGroup(groupId);
        if (null != group) {
            this.groups.remove(group.getId());
        }
    }
    public void setActiveHostId(String activeHostId) {
        this.activeHostId = activeHostId;
    }
    /**
     * Null when no active host id is set or when that id is no longer in any group, for example
     * after removeUser.
     */
    public IMCUser getActiveHost() {
        return (null == this.activeHostId) ? null : this.getUser(this.activeHostId);
    }
    /**
     * Compares ids only, so the user need not belong to the room, but it must not be null.
     */
    public boolean isActiveHost(IMCUser user) {
        return user.getId().equals(this.activeHostId);
    }
}
