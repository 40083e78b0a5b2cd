/*
 * Connects over TCP with Apache MINA and exchanges UTF-8 text messages ended by a NUL character,
 * reporting every event to a required delegate. connect blocks until the attempt finishes, builds
 * a fresh connector each time and reports the outcome through onConnected, while incoming messages
 * reach onData through messageReceived. The connected, connecting and disconnecting flags gate the
 * calls, and disconnect marks an intentional close so sessionClosed can tell it apart from a
 * dropped link before it tears the connector down.
 */
package com.zenmerix.connect.internal.mcs.socket;

import com.zenmerix.connect.internal.model.MCResult;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MCSRawSocket extends IoHandlerAdapter implements IMCSSocket {

    private static final Logger LOG = Logger.getLogger(MCSRawSocket.class.getName());
    private static final int CONNECT_TIMEOUT = 15 * 1000; // in milliseconds
    private NioSocketConnector connector;
    private IoSession session;
    private IMCSSocketDelegate delegate;
    private String host;
    private int port;
    private boolean connected;
    private boolean connecting;
    private boolean disconnecting;
    private boolean debug;

    /**
     * A null delegate is rejected with an Error because connect results, closes and received
     * messages are all reported through it.
     */
    public MCSRawSocket(IMCSSocketDelegate delegate) {
        if (delegate == null) {
            throw new Error("Delegate cannot be null");
        }
        this.delegate = delegate;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public boolean isConnecting() {
        return this.connecting;
    }

    public boolean isDisconnecting() {
        return this.disconnecting;
    }

    /**
     * A new connector is built for each connect attempt; messages are decoded and encoded as UTF-8
     * lines ended by NUL instead of a newline, capped at 2048 in both directions, and this object
     * is set as the handler so MINA calls the session methods below.
     */
    protected void initSocket() {
        this.connector = new NioSocketConnector();
        this.connector.setConnectTimeoutMillis(CONNECT_TIMEOUT);
        this.connector.getSessionConfig().setReadBufferSize(2048);

        TextLineCodecFactory codecFactory = new TextLineCodecFactory(Charset.forName("UTF-8"), LineDelimiter.NUL, LineDelimiter.NUL);
        codecFactory.setDecoderMaxLineLength(2048);
        codecFactory.setEncoderMaxLineLength(2048);
        this.connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactory));

        this.connector.setHandler(this);
    }

    /**
     * Disposes the connector and, when a session exists, waits for its close before clearing it,
     * leaving both fields null so a later connect can call initSocket again.
     */
    protected void destroySocket() {
        if (this.connector != null) {
            this.connector.getFilterChain().remove("codec");
            this.connector.dispose();
            this.connector = null;
        }
        if (this.session != null) {
            this.session.getCloseFuture().awaitUninterruptibly();
            this.session = null;
        }
    }

    public boolean connect(String host, int port) {
        if (this.debug) { LOG.info("connect() host: " + host + ", port: " + port); }
        // Refuses while a connection is open or a connect or disconnect is under way, so only one
        // connector exists at a time.
        if (this.connected || this.connecting || this.disconnecting) {
            return false;
        }

        this.host = host;
        this.port = port;

        this.initSocket();

        this.disconnecting = false;
        this.connecting = true;

        try {
            if (this.debug) { LOG.info("ATTEMPTING TO ESTABLISH CONNECTION TO HOST:" + this.host + " port:" + this.port); }

            ConnectFuture future = this.connector.connect(new InetSocketAddress(this.host, this.port));

            // Wait until the connection attempt is finished.
            future.awaitUninterruptibly();

            // MINA's ConnectFuture.getSession throws RuntimeIoException when the attempt failed,
            // which leaves session null and lands in the catch.
            this.session = future.getSession();
        } catch (RuntimeIoException ex) {
            LOG.info("ERROR socket connection problem:" + ex.getMessage());
            ex.printStackTrace();
        }

        this.connecting = false;
        // True only when a session was obtained and is still open; a refused connection, for
        // example, leaves session null and this false.
        this.connected = this.session != null && this.session.isConnected();

        if (this.debug) { LOG.info("connected:" + this.connected); }

        if (this.connected) {
            this.delegate.onConnected(new MCResult());
        } else {
            // Failure is still reported through onConnected, carrying code 1 and a message, and
            // the connector is disposed before returning false.
            this.delegate.onConnected(new MCResult(1, "Connection Failed"));
            this.destroySocket();
            return false;
        }

        return true;
    }

    public boolean disconnect() {
        if (this.debug) { LOG.info("disconnect()"); }
        if (!this.connected || this.connecting || this.disconnecting) {
            return false;
        }
        // Must be set before closing so sessionClosed reports onDisconnected rather than
        // onConnectionLost.
        this.disconnecting = true;
        this.session.close(true);

        return true;
    }

    public boolean send(String data) {
        if (this.debug) { LOG.info("send() " + data); }
        // The field is read once so a session cleared by destroySocket between the check and the
        // write is never dereferenced as null.
        IoSession current = this.session;
        if (!connected || current == null) {
            if (this.debug) { LOG.info("send() not connected, returning false and not sending data"); }
            return false;
        }
        // The write is queued asynchronously; true means the message was handed to the session,
        // not that the peer received it.
        current.write(data);
        if (this.debug) { LOG.info("send() readBytes: " + current.getReadBytes()); }
        return true;
    }

    @Override
    public void exceptionCaught( IoSession session, Throwable cause ) throws Exception {
        LOG.info("exceptionCaught: exception: " + cause);
        cause.printStackTrace();
    }

    @Override
    public void messageReceived( IoSession session, Object message ) throws Exception {
        LOG.info("messageReceived() message: " + message);

        // The cast holds because the text-line codec turns each incoming frame into a String
        // without its NUL terminator.
        this.delegate.onData((String)message);
    }

    @Override
    public void messageSent( IoSession session, Object message ) throws Exception {
        if (this.debug) { LOG.info("messageSent() message: " + message); }
    }

    @Override
    public void sessionClosed( IoSession session ) throws Exception {
        if (this.debug) { LOG.info("sessionClosed()"); }
        // Runs for requested and unexpected closes alike, so state is reset first and the
        // disconnecting flag picks which delegate callback fires.
        this.connected = false;
        this.connecting = false;
        if (this.disconnecting) {
            this.delegate.onDisconnected(new MCResult());
            this.disconnecting = false;
        } else {
            this.delegate.onConnectionLost(new MCResult(1, "Connection Lost"));
        }
        this.destroySocket();
    }

    @Override
    public void sessionCreated( IoSession session ) throws Exception {
        if (this.debug) { LOG.info("sessionCreated()"); }
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        if (this.debug) { LOG.info("sessionIdle()"); }
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        if (this.debug) { LOG.info("sessionOpened()"); }
    }
}
