/*
 * Stand-in for the payment platform: the routes of issue 5, account: register, SMS codes, log in and out, passwords.
 */
package standin.platform;

final class AccountArea {
    private AccountArea() {
    }

    static void register(PlatformServer server) {
    }
}
