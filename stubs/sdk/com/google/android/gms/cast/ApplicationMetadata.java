// Stand-in for Cast SDK ApplicationMetadata (not served by any registry): the receiver application that was joined.
package com.google.android.gms.cast;

public class ApplicationMetadata {
}
