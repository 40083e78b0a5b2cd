/*
 * Carries an operation's outcome as an integer code plus an optional message, exposed through
 * IMCResult. isOk looks only at the code, so a message can accompany a success.
 */
package com.zenmerix.connect.internal.model;

import com.zenmerix.connect.model.IMCResult;

/**
 * Code 0 means success; the no-argument constructor makes a success.
 */
public class MCResult implements IMCResult {
    private int code;
    private String message;
    public MCResult() {
        this(0, null);
    }
    public MCResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
    public String toString() {
        // A null message prints as "null".
        return "[MCResult] code: " + this.code + ", message: " + this.message;
    }
    public boolean isOk() {
        return this.code == 0;
    }
    public int getCode() {
        return this.code;
    }
    public String getMessage() {
        return this.message;
    }
}
