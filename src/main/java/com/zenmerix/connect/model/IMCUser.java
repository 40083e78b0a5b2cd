/*
 * Describes a user by id and name, with extra attributes held in an MCData.
 */
package com.zenmerix.connect.model;

public interface IMCUser {
    String getId();
    String getName();

    MCData getAttributes();
}
