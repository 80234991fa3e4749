/*
 * Stand-in for the payment platform: the routes of the app's launch (the version check and the
 * launch ad).
 *
 * Settings (Store.set): "version.latest" / "version.detail" / "version.url" describe the newest
 * version; "version.forced" = "true" makes updating to it compulsory; "version.refused" lists
 * versions (comma separated) the platform no longer serves, answered with code 66.
 *
 * The launch ad's picture, which the login's system parameter app_advertisement_page names (see
 * AccountArea), is served under /ad/ as a plain placeholder image (one solid colour, PNG).
 */
package standin.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

final class LaunchArea {
    private LaunchArea() {
    }

    static void register(PlatformServer server) {
        server.on("ams/appPort/updatePhoneVersion", LaunchArea::versionCheck);
        server.on("ams/appPort/queryOdVersionConfig", r -> Reply.ok()
                .put("VERSIONNAME", r.store.setting("version.latest", r.get("VERSIONCODE"))));
        server.on("ams/appPort/advertisement/getAdvertisement", r -> Reply.ok()
                .put("ADID", r.store.setting("ad.id", ""))
                .put("IMAGEPATH", r.store.setting("ad.image", ""))
                .put("IMAGELINKADDR", r.store.setting("ad.link", "")));
        server.files("/ad/", "image/png", path -> placeholder(540, 960, 0xE8743B));
    }

    /** A picture of one colour, as PNG. */
    static byte[] placeholder(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /**
     * STATE "2": the app is current; "0": a newer version is offered; "1": the newer version is
     * compulsory. A version the platform refuses gets code 66.
     */
    static Reply versionCheck(Request r) {
        String current = r.get("VERSIONCODE");
        String refused = r.store.setting("version.refused", "");
        if (!refused.isEmpty() && Arrays.asList(refused.split(",")).contains(current)) {
            return Reply.fail("66", "App存在风险,请重新下载");
        }
        String latest = r.store.setting("version.latest", current);
        if (compare(latest, current) <= 0) {
            return Reply.ok().put("STATE", "2").put("VERSIONNAME", current);
        }
        boolean forced = "true".equals(r.store.setting("version.forced", "false"));
        return Reply.ok()
                .put("STATE", forced ? "1" : "0")
                .put("VERSIONNAME", latest)
                .put("VERSIONDETAIL", r.store.setting("version.detail", "版本 " + latest))
                .put("DOWNLOADURL", r.store.setting("version.url", ""));
    }

    /** Compares dotted version numbers part by part ("1.10" is after "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
