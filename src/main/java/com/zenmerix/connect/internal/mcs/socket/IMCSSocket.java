/*
 * Abstracts a text socket connection: connect to a host and port, send string data, disconnect,
 * and query state flags.
 */
package com.zenmerix.connect.internal.mcs.socket;

public interface IMCSSocket {

    public boolean connect(String host, int port);
    public boolean disconnect();
    public boolean send(String data);
    public boolean isConnected();
    public boolean isConnecting();
    public boolean isDisconnecting();
    public void setDebug(boolean debug);
    public String getHost();
    public int getPort();

}
