/*
 * Holds a user's id, name and attribute bag behind IMCUser. The constructor puts an empty MCData
 * in place of a null one, so getAttributes and applyAttributes never meet null.
 */
package com.zenmerix.connect.internal.model;

import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

public class MCUser implements IMCUser {
    private String id;
    private String name;
    private MCData attributes;
    public MCUser(String id, String name, MCData attributes) {
        this.id = id;
        this.name = name;
        this.attributes = (attributes == null) ? new MCData() : attributes;
    }
    public String toString() {
        return "[MCUser] id: " + this.id + ", name: " + this.name + ", attributes: " + this.attributes;
    }
    public String getId() {
        return this.id;
    }
    public String getName() {
        return this.name;
    }
    public MCData getAttributes() {
        // Returns the held map itself, so a caller's changes to it change this user.
        return this.attributes;
    }
    public void applyAttributes(MCData attributes) {
        // MCData.merge is a shallow putAll: incoming keys replace held ones, and a nested MCData
        // is replaced whole, not merged. A null argument makes HashMap.putAll throw.
        this.attributes.merge(attributes);
    }
}
