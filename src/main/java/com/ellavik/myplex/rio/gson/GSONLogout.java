/*
 * Holds a numeric status and a message string for a logout result.
 */
package com.ellavik.myplex.rio.gson;

public class GSONLogout {
    public int status;
    public String message;
}
