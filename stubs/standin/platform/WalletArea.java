/*
 * Stand-in for the payment platform: the routes of issue 7, wallet: balance, settlement cards, branches, withdrawals, day book, trades.
 */
package standin.platform;

final class WalletArea {
    private WalletArea() {
    }

    static void register(PlatformServer server) {
    }
}
