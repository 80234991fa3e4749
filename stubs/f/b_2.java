/*
 * Stand-in for the unserved in-app update library: how the update dialog looks and where the
 * download goes. Members under the short names the app calls.
 */
package f;

public class b_2 {
    public boolean force;
    public boolean showNotification;
    public boolean alwaysShow;
    public int notificationIcon;
    public String savePath;
    public String apkName;

    /** Forced update: no cancel button. */
    public void ca(boolean force) {
        this.force = force;
    }

    public void cb(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    public void cc(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void fS(int notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public void lB(String savePath) {
        this.savePath = savePath;
    }

    public void lC(String apkName) {
        this.apkName = apkName;
    }
}
