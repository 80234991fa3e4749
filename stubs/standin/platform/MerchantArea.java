/*
 * Stand-in for the payment platform: the routes of issue 8, merchant details, real name and face, scan-code payment.
 */
package standin.platform;

final class MerchantArea {
    private MerchantArea() {
    }

    static void register(PlatformServer server) {
    }
}
