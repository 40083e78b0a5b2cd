/*
 * The outcome of an operation: a success flag, a numeric code and a message text.
 */
package com.zenmerix.connect.model;

public interface IMCResult {
    boolean isOk();

    int getCode();

    String getMessage();
}
