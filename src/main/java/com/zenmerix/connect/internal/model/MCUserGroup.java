/*
 * Keeps a group's users in a map keyed by user id, supporting lookup, membership checks, insertion
 * and removal by id.
 */
package com.zenmerix.connect.internal.model;

import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.IMCUserGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MCUserGroup implements IMCUserGroup {
    private String id;
    private Map<String, IMCUser> users;
    public MCUserGroup(String id) {
        this.users = new HashMap<String, IMCUser>();
        this.id = id;
    }
    public String getId() {
        return this.id;
    }
    public int size() {
        return this.users.size();
    }
    public IMCUser getUser(String userId) {
        return this.users.get(userId);
    }
    public boolean hasUser(IMCUser user) {
        return this.users.containsKey(user.getId());
    }
    /**
     * Returns the live map, so changes through it alter the group; getUserList returns a separate
     * copy.
     */
    public Map<String, IMCUser> getUsers() {
        return this.users;
    }
    public List<IMCUser> getUserList() {
        return new ArrayList<IMCUser>(this.users.values());
    }
    /**
     * The first user stored under an id is kept; a later user with the same id is ignored rather
     * than replacing it.
     */
    public void addUser(IMCUser user) {
        IMCUser existingUser = this.getUser(user.getId());
        if (existingUser == null) {
            this.users.put(user.getId(), user);
        }
    }
    /**
     * Returns the removed user, or null when the id is absent.
     */
    public IMCUser removeUser(String userId) {
        IMCUser user = this.getUser(userId);
        if (user != null) {
            this.users.remove(user.getId());
        } else {
            user = null;
        }
        return user;
    }
}
