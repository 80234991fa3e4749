/*
 * Stand-in for the payment platform: the areas whose routes the server answers. Each area is one
 * class that registers its routes; add yours to the list.
 */
package standin.platform;

final class Areas {
    private Areas() {
    }

    static void registerAll(PlatformServer server) {
        LaunchArea.register(server);
    }
}
