/*
 * Holds a login outcome: a validity flag plus user and session identifiers.
 */
package com.cydarel.app.data;

public class LoginResult {
	public Boolean IsValid;
	public String UserId;
	public String SessionId;
}
