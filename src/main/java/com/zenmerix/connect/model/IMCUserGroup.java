/*
 * A group of users with an id, readable as a list or a map, searchable by user id, and sized.
 */
package com.zenmerix.connect.model;

import java.util.List;
import java.util.Map;

public interface IMCUserGroup {
    String getId();

    List<IMCUser> getUserList();

    Map<String, IMCUser> getUsers();

    IMCUser getUser(String userId);

    boolean hasUser(IMCUser user);

    int size();
}
