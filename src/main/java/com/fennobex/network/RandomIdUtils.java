/*
 * Returns a random UUID's text with its four hyphens removed, leaving 32 hex characters.
 */
package com.fennobex.network;

import java.util.UUID;

public class RandomIdUtils {

    public static String getUUID(){
        return UUID.randomUUID().toString().replace("-","");
    }
}
