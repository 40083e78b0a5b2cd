/*
 * Callbacks for the HTTP room requests, each given a result and reply data, which is null when the
 * request or its parsing failed.
 */
package com.zenmerix.connect.internal.mcp;

import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.MCData;

public interface IMCPClientDelegate
{
    public void onCreateMCPRoom(IMCResult err, MCData reply);
    public void onJoinMCPRoom(IMCResult err, MCData reply);
    public void onGetMCPRandomPublicRoom(IMCResult err, MCData reply);
}
