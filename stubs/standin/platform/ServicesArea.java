/*
 * Stand-in for the payment platform: the routes of issue 9, receipt code and bills, red packets, value-added services, sharing, settings.
 */
package standin.platform;

final class ServicesArea {
    private ServicesArea() {
    }

    static void register(PlatformServer server) {
    }
}
