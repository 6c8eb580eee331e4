package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states, those the stand-in session goes through.
 */
public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
