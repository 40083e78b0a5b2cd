// Stand-in for Cast Companion Library TransientNetworkDisconnectionException (not served by any registry).
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
}
