package com.zenmerix.connect.internal.mcp;

import com.zenmerix.connect.internal.mcs.MCSProtocol;
import com.zenmerix.connect.internal.model.MCResult;
import com.zenmerix.connect.internal.util.HttpHelper;
import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.MCData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

/**
 * The MCPClient handles the HTTP requests for:
 * - Creating a server room
 * - Joining a server room
 * - Getting a random public room
 */
public class MCPClient
{
    /** The Logger to use for this class */
    private static final Logger LOG = Logger.getLogger(MCPClient.class.getName());

    /** Do we want to print debug messages to the log? */
    private boolean debug                       = false;

    /** The endpoint on the server to hit for requests */
    private String endPoint                     = "/Runtime/room";

    /** IMCPClientDelegate delegate to notify of request results */
    private IMCPClientDelegate delegate;

    /** The host to communicate with */
    private String host;
    /** The port to communicate with */
    private int port;

    /** Http helper used to make HTTP requests */
    private HttpHelper http;

    /** JSON parser and containerFactory */
    private JSONParser jsonParser;
    /**
     * Parser and factory are shared by every request this client makes.
     */
    private ContainerFactory jsonContainerFactory;

    /**
     * Constructor for the MCPClient
     * @param delegate = The delegate object for callbacks
     * @param host = The host to communicate with
     * @param port = The port to communicate with
     */
    public MCPClient(IMCPClientDelegate delegate, String host, int port)
    {
        this.delegate = delegate;
        this.host = host;
        this.port = port;
        http = new HttpHelper();

        initParser();
    }

    /**
     * Initialize the JSON parser
     */
    protected void initParser()
    {
        // Makes every parsed JSON object an MCData, so parse results can be cast to MCData.
        // creatArrayContainer is the spelling json-simple's ContainerFactory declares; renaming it
        // would stop it from overriding.
        jsonContainerFactory = new ContainerFactory()
        {
            public List creatArrayContainer()
            {
                return new ArrayList();
            }
            public Map createObjectContainer()
            {
                return new MCData();
            }
        };

        jsonParser = new JSONParser();
    }

    /**
     * Private method used for logging
     * @param message  the message to log
     */
    private void log( String message )
    {
        LOG.info("MCPClient: " + message);
    }

    /**
     * Set whether to print debug messages to the log
     * @param b  = Do we want to print debug messages to the log?
     */
    public void setDebug( boolean b )
    {
        debug = b;
    }

    /**
     * Gets the delegate object for this class
     */
    public IMCPClientDelegate getDelegate()
    {
        return delegate;
    }

    /**
     * Sets the delegate
     * @param delegate = The delegate object for callbacks
     */
    public void setDelegate( IMCPClientDelegate delegate )
    {
        this.delegate = delegate;
    }

    /**
     * Create a room with default options
     * @param appKey = Your app key. Can not be null.
     */
    public void createRoom(String appKey)
    {
        createRoom(appKey, null);
    }
    
    /**
     * Create a room with the given options
     * @param appKey = Your app key. Can not be null.
     * @param options = Room options. Can be null.
     */
    public void createRoom(String appKey, MCData options)
    {
        // A null options becomes an empty map, so the server receives "{}" rather than "null".
        if (options == null)
            options = new MCData();

        // Plain HTTP built as host, colon, port, then endPoint, so host must not carry a scheme or
        // port of its own.
        String url = "http://" +host+ ":" +port+ endPoint;
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "create");
        params.put("appKey", appKey);  

        String jsonStr;
        try
        {
            // The whole options map travels as one JSON string in the "options" parameter.
            jsonStr = JSONValue.toJSONString(options);
        }
        catch (Exception ex)
        {
            // Serialization failure sends no request and reports code 1 with the exception
            // message.
            log("createRoom() FAILED: " + ex);
            delegate.onCreateMCPRoom(new MCResult(1, ex.getMessage()), null);
            return;
        }
        params.put("options", jsonStr);

        if (debug) log("createRoom() url: " + url + ", params: " + params);
        
        String response = http.performPost(url, params);
        if (debug) log("createRoom() response: " + response);

        // A request failure is recognised only by this prefix in the returned string. The full
        // string becomes the error message.
        if (response.startsWith("HTTP_RESPONSE_ERROR"))
        {
            log("createRoom() FAILED: " + response);
            delegate.onCreateMCPRoom(new MCResult(1, response), null);
        }
        else
        {
            MCData message;
            try
            {
                // The cast holds only for a top-level JSON object. An array yields an ArrayList,
                // and the ClassCastException lands in the catch below.
                message = (MCData)jsonParser.parse(response, jsonContainerFactory);
            }
            catch (Exception ex)
            {
                log("createRoom() FAILED TO PARSE MESSAGE: " + ex);
                delegate.onCreateMCPRoom(new MCResult(1, ex.getMessage()), null);
                return;
            }

            // The server status travels under "result". It is removed so the reply passed on holds
            // only payload fields.
            IMCResult result = MCSProtocol.resultFromMessage(message);
            message.remove("result");
            delegate.onCreateMCPRoom(result, message);
        }
    }

    /**
     * Join a room with the given room code
     * @param appKey = Your app key. Can not be null.
     * @param roomCode = The room code for the room to join
     */
    public void joinRoom(String appKey, String roomCode)
    {
        String url = "http://" +host+ ":" +port+ endPoint;
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "join");
        params.put("appKey", appKey);
        params.put("code", roomCode);

        if (debug) log("joinRoom() url: " + url + ", params: " + params);

        String response = http.performPost(url, params);
        if (debug) log("joinRoom() response: " + response);

        if (response.startsWith("HTTP_RESPONSE_ERROR"))
        {
            log("joinRoom() FAILED: " + response);
            delegate.onJoinMCPRoom(new MCResult(1, response), null);
        }
        else
        {
            MCData message;
            try
            {
                message = (MCData)jsonParser.parse(response, jsonContainerFactory);
            }
            catch (Exception ex)
            {
                log("joinRoom() FAILED TO PARSE MESSAGE: " + ex);
                delegate.onJoinMCPRoom(new MCResult(1, ex.getMessage()), null);
                return;
            }

            IMCResult result = MCSProtocol.resultFromMessage(message);
            message.remove("result");
            delegate.onJoinMCPRoom(result, message);
        }
    }

    /**
     * Get a random public room
     * @param appKey = Your app key. Can not be null.
     */
    public void getRandomPublicRoom(String appKey)
    {
        String url = "http://" +host+ ":" +port+ endPoint;
        // Parameters go in the query string here, unlike the POST requests above.
        url += "?method=getRandomPublicRoom";
        url += "&appKey=" +appKey;

        if (debug) log("getRandomPublicRoom() url: " + url);

        String response = http.performGet(url);
        if (debug) log("getRandomPublicRoom() response: " + response);
        
        if (response.startsWith("HTTP_RESPONSE_ERROR"))
        {
            log("getRandomPublicRoom() FAILED: " + response);
            delegate.onGetMCPRandomPublicRoom(new MCResult(1, response), null);
        }
        else
        {
            MCData message;
            try
            {
                message = (MCData)jsonParser.parse(response, jsonContainerFactory);
            }
            catch (Exception ex)
            {
                log("getRandomPublicRoomCode() FAILED TO PARSE MESSAGE: " + ex);
                // A parse failure is reported as code 1 with the parser's message and a null
                // reply.
                delegate.onGetMCPRandomPublicRoom(new MCResult(1, ex.getMessage()), null);
                return;
            }

            IMCResult result = MCSProtocol.resultFromMessage(message);
            message.remove("result");
            delegate.onGetMCPRandomPublicRoom(result, message);
        }
    }
}
