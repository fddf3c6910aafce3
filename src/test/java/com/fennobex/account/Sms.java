/*
 * Collects SMS codes from the log records of the health-server logger. listen attaches one
 * handler, which copies the mobile and the first run of digits after the colon from each matching
 * message into a map. codeFor then reads the latest code per mobile.
 */
package com.fennobex.account;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the text messages the server replacement writes to its log instead of sending them. */
final class Sms {

    /**
     * For "SMS to 13900000001: code 654321" the groups are 13900000001 and 654321; a later code
     * for the same mobile replaces it.
     */
    private static final Pattern LINE = Pattern.compile("SMS to (\\d+): \\D*(\\d+)");
    private static final Map<String, String> LAST = new ConcurrentHashMap<>();
    private static boolean listening;

    private Sms() {
    }

    static synchronized void listen() {
        if (listening) {
            return;
        }
        listening = true;
        Logger.getLogger("health-server").addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                Matcher m = LINE.matcher(String.valueOf(r.getMessage()));
                if (m.find()) {
                    LAST.put(m.group(1), m.group(2));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** the last code sent to a mobile, or null */
    static String codeFor(String mobile) {
        return LAST.get(mobile);
    }
}
