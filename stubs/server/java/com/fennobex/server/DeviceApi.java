/* Stand-in backend (see HealthServer): the calls of one area of the app. */
package com.fennobex.server;

final class DeviceApi {

    private DeviceApi() {
    }

    static void install(HealthServer s) {
    }
}
