/*
 * Describes a room by id, code, name and attributes. It gives access to its users and groups,
 * including the host and controller groups, and one active host, and it answers membership tests
 * for a user.
 */
package com.zenmerix.connect.model;

public interface IMCRoom {
    public String getId();
    public String getCode();
    public String getName();

    public MCData getAttributes();

    public IMCUser getUser(String userId);

    public IMCUserGroup getHosts();
    public IMCUser getActiveHost();
    public IMCUserGroup getControllers();

    public IMCUserGroup getGroup(String groupId);
    public IMCUserGroup getGroupForUser(IMCUser user);

    boolean isHost(IMCUser user);
    boolean isController(IMCUser user);
    boolean isActiveHost(IMCUser user);
}
