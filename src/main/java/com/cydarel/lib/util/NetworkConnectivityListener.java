/*
 * Tracks whether the device has a connected active network and notifies registered handlers when
 * that changes. startListening records the current state and registers a connectivity receiver on
 * the given context. stopListening unregisters it on that same context and resets the state to
 * unknown, so calls must come in start/stop pairs. Handlers stay registered across stop and start.
 */
package com.cydarel.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches connectivity changes. Each change is sent to every registered handler as a message
 * with the registered "what", arg1 = the state (1 connected, 2 not connected) and obj = the
 * context given to startListening.
 */
public class NetworkConnectivityListener
{
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_CONNECTED = 1;
	private static final int STATE_NOT_CONNECTED = 2;

	/**
	 * Because this is keyed by handler, registering the same handler again replaces its what
	 * value.
	 */
	private final Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
	private Context mContext = null;
	private boolean mListening = false;
	/**
	 * getState returns 0 before the first startListening and after stopListening.
	 */
	private int mState = STATE_UNKNOWN;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mListening)
				return;
			// The state is refreshed even for the sticky broadcast; only the handler messages are
			// skipped.
			mState = currentState(context);
			// the sticky broadcast delivered on registration is no change
			if (isInitialStickyBroadcast())
				return;
			for (Map.Entry<Handler, Integer> e : mHandlers.entrySet())
				Message.obtain(e.getKey(), e.getValue(), mState, 0, mContext).sendToTarget();
		}
	};

	private static int currentState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No ConnectivityManager, or no active network, counts as not connected.
		return info != null && info.isConnected() ? STATE_CONNECTED : STATE_NOT_CONNECTED;
	}

	public synchronized void startListening(Context context) {
		if (mListening)
			return;
		mContext = context;
		mState = currentState(context);
		context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		mListening = true;
	}

	public synchronized void stopListening() {
		if (!mListening)
			return;
		mContext.unregisterReceiver(mReceiver);
		mContext = null;
		mState = STATE_UNKNOWN;
		mListening = false;
	}

	public void registerHandler(Handler target, int what) {
		mHandlers.put(target, what);
	}

	public int getState() {
		return mState;
	}
}
