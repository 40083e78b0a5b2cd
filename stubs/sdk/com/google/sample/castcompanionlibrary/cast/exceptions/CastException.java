// Stand-in for Cast Companion Library CastException (not served by any registry).
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class CastException extends Exception {
}
