// Stand-in for Cast Companion Library NoConnectionException (not served by any registry).
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
}
