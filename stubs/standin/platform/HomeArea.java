/*
 * Stand-in for the payment platform: the routes of issue 4, the main screen: banners, menu, marquee, trade list, shop, messages, push.
 */
package standin.platform;

final class HomeArea {
    private HomeArea() {
    }

    static void register(PlatformServer server) {
    }
}
