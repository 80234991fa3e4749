/*
 * Stand-in for the payment platform: the areas whose routes the server answers. Each area is one
 * class that registers its routes (one class a part of the app).
 */
package standin.platform;

final class Areas {
    private Areas() {
    }

    static void registerAll(PlatformServer server) {
        LaunchArea.register(server);
        AccountArea.register(server);
        HomeArea.register(server);
        PosArea.register(server);
        WalletArea.register(server);
        MerchantArea.register(server);
        ServicesArea.register(server);
    }
}
