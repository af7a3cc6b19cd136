/*
 * Makes a new random UUID string for use as a session id.
 */
package com.cm.base.infoc.util;

import java.util.UUID;

public final class SessionUtil {

    public static String newSessionId() {
        return UUID.randomUUID().toString();
    }
}
