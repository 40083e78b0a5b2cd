package com.cydarel.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cydarel.lib.R;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    private static Boolean isUp = false;
    private static Boolean networkCheckDone = false;

    public static int SLOW_SPEED = 360;

    /**
     * network check for the app
     *
     * @param _context current context
     * @return returns true if there is an internet connection
     */
    public static Boolean networkCheck(Context _context)
    {
        LibApplication context = LibApplication.getInstance();
        if (!context.getNetworkCheck())
        {
            return true;
        }

        Boolean returnValue = false;
        if (!networkCheckDone)
        {
            Boolean _networkcheck = true;
            networkCheckDone = true;
            returnValue = IsNetworkUp2(_context, _networkcheck, _context.getString(R.string.picture_network_setting), _networkcheck);
        }
        else
        {
            returnValue = IsNetworkUp2(_context, false, null, false);
        }
        return returnValue;
    }


    /**
     * Check if the network is up using the active network info.
     *
     * @param _context  Current context
     * @param _DISPLAY_RESULT Display message to user, true or false
     * @param reason Reason why it cannot be completed
     * @param force  False = the method only tests the internet connection if never done before or was down
     *                  True = Is going to test the internet connection anyway
     *
     * @return returns true if network is up otherwise false
     */
    public static Boolean IsNetworkUp2(Context _context, Boolean _DISPLAY_RESULT, String reason,
                                       Boolean force) {

        if (!force) {
            LibApplication context = LibApplication.getInstance();
            if (!context.getNetworkCheck()) {
                return true;
            }
        }

        Boolean netupBefore = isUp;
        if (!netupBefore || force)
        {
            isUp = isIternetConnection(_context);

            if (!isUp)
            {
                displayErrorMessage(_context, _DISPLAY_RESULT, reason);
            }
        }
        return isUp;
    }

    public static boolean isIternetConnection(Context ctx)
    {
        boolean retv = true;

        LibApplication context = LibApplication.getInstance();
        if (context.getNetworkCheck()) {

            ConnectivityManager tp = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo network = tp.getActiveNetworkInfo();

            retv = (network != null && network.isAvailable() && network.isConnected());

        }

        return retv;
    }

    /**
     * Check if it is possible to connect to a URL
     *
     * @param _context			application context
     * @param theURL hostname
     * @return if is possible or not to connect to the URL
     */
    public static Boolean canOpenUrl(Context _context, String theURL, Boolean DISPLAY_RESULT, String reason) {

        Socket s = null;
        try {
            if (theURL == null || theURL.length() == 0) {
                theURL = "www.google.com";
            }

            int PORT = 80;
            InetAddress theIP = InetAddress.getByName(theURL);
            s = new Socket(theIP, PORT);

            s.setSoTimeout(10000);
            String uri = "";
            BufferedWriter n = new BufferedWriter(
                    new OutputStreamWriter(s.getOutputStream(), "UTF8"));
            n.write("POST " + uri + " HTTP/1.0\r\n");
            n.write("Content-Type: application/x-www-form-urlencoded\r\n");
            n.write("\r\n");
            n.flush();

            BufferedReader b = new BufferedReader(new InputStreamReader(s.getInputStream()));

            for (String k = b.readLine(); k != null && !isUp; k = b.readLine()) {
                if(isUp) continue;
                isUp = true;
            }

            n.close();
            b.close();
        } catch (UnknownHostException e) {
            isUp = false;
        } catch (IOException e) {
            isUp = false;
        } catch (Exception e) {
            isUp = false;
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {}
            }
        }

        if (!isUp) {
            displayErrorMessage(_context, DISPLAY_RESULT, reason);
        }

        return isUp;
    }

    private static void displayErrorMessage(final Context _context, Boolean DISPLAY_RESULT, final String reason) {
        LibApplication context = LibApplication.getInstance();
        if (!context.getNetworkCheck())
        {
            return;
        }

        if (_context != null && DISPLAY_RESULT)
        {
            Activity activity = null;
            try
            {
                activity = (Activity) _context;
            }
            catch(Exception e){
                activity = null;
            }
            if (activity != null)
            {
                ((Activity) _context).runOnUiThread(new Runnable() {
                    public void run() {
                        final String str = (reason == null) ? _context.getString(R.string.ui_status_network) : reason;
                        try{
                            new AlertDialog.Builder(_context)
                                    .setTitle(_context.getString(R.string.ui_status_network_error))
                                    .setMessage(str)
                                    .setNeutralButton(_context.getString(R.string.ui_ok), new DialogInterface.OnClickListener() {
                                        public
                                        void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        } catch (Exception e1){}
                    }
                });

            }
        }
    }

    /**
     * Retrieves the current bandwidth from the network.
     *
     * @param context
     *            the current activity's context
     * @return the link's speed in Mbps
     */
    public static int getNetworkSpeed(Context context)
    {
        int mbps = SLOW_SPEED;
        LibApplication std = LibApplication.getInstance();
        if (std.getNetworkCheck())
        {

            if (IsWifiNetworkUp(context))
            {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null)
                {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null)
                    {
                        mbps = wifiInfo.getLinkSpeed(); // link speed in Mbps
                    }
                }
            }
        }

        return mbps;

    }

    /**
     * Check if it is possible to connect to the network using a wifi connection or some other
     *
     * @param context current context
     * @return if it is connected or not using a wi-fi or some other fast connection
     */
    public static Boolean IsWifiNetworkUp(Context context)
    {
        LibApplication std = LibApplication.getInstance();
        if (!std.getNetworkCheck())
        {
            return true;
        }

        boolean connected = false;
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected())
        {
            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                connected = true;
            }
            else if (activeInfo.getType() == ConnectivityManager.TYPE_WIMAX)
            {
                connected = true;
            }
            else if (activeInfo.getType() == 9)
            {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * Opens the wireless settings screen
     *
     * @param ctx  Current context
     */
    public static void launchNetworkManager(Context ctx)
    {
        try
        {
            ctx.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e){}
    }

    public static Boolean ListenToNetworkConnection()
    {
        if (DeviceUtil.isHisense())
        {
            // Hisense devices never listen to network connection changes
            return false;
        }
        return Constants.ListenToNetworkConnection;
    }
}
