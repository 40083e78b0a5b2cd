/*
 * Callbacks a socket uses to report connect outcomes, requested disconnects, errors, received text
 * messages and unexpected connection loss.
 */
package com.zenmerix.connect.internal.mcs.socket;

import com.zenmerix.connect.model.IMCResult;

public interface IMCSSocketDelegate {
    public void onConnected(IMCResult result);
    public void onDisconnected(IMCResult result);
    public void onError(IMCResult result);
    public void onData(String data);
    public void onConnectionLost(IMCResult result);
}
