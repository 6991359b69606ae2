/*
 * Stand-in for the Facebook SDK's GraphRequest (see README): only the log tag that the library uses.
 */
package com.facebook;

public class GraphRequest {
    public static final String TAG = GraphRequest.class.getSimpleName();
}
