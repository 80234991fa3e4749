/*
 * Stand-in for the unserved EasyPermissions library (support-library era): a dialog that explains a
 * refused permission and opens the app's system settings page.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public final class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity activity;
    private final Fragment fragment;
    private final String rationale;
    private final String title;
    private final String positiveButton;
    private final String negativeButton;
    private final int requestCode;

    private AppSettingsDialog(Builder b) {
        this.activity = b.activity;
        this.fragment = b.fragment;
        this.rationale = b.rationale;
        this.title = b.title;
        this.positiveButton = b.positiveButton;
        this.negativeButton = b.negativeButton;
        this.requestCode = b.requestCode;
    }

    public void show() {
        final Context context = activity != null ? activity : fragment.requireContext();
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        if (activity != null) {
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            fragment.startActivityForResult(intent, requestCode);
                        }
                    }
                })
                .setNegativeButton(negativeButton, null)
                .show();
    }

    public static final class Builder {
        private final Activity activity;
        private final Fragment fragment;
        /**
         * Title and rationale stay empty unless set here, whereas the library falls back to its
         * own string resources for a default title and an ask-again rationale.
         */
        private String rationale = "";
        private String title = "";
        /**
         * The button labels default to fixed English text here, whereas the library uses the
         * platform's localized OK and Cancel strings.
         */
        private String positiveButton = "OK";
        private String negativeButton = "Cancel";
        private int requestCode = DEFAULT_SETTINGS_REQ_CODE;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text) {
            this.negativeButton = text;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
