/*
 * Stand-in for the payment platform: the routes of issue 6, terminals and card payments: types, bind, unbind, list, rate, order, pay, status.
 */
package standin.platform;

final class PosArea {
    private PosArea() {
    }

    static void register(PlatformServer server) {
    }
}
