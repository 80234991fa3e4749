package com.welriren.finderprint;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v7.app.AppCompatActivity;

import com.welriren.finderprint.interfaces.IFingerCallback;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Fingerprint login on the system fingerprint service (API 23 and up). A key in the Android key
 * store that the system drops when the enrolled fingers change tells a changed set of fingers
 * apart (onChange); updateFingerData then starts over with a new key. Where the key store is not
 * there, the prompt authenticates without it.
 */
public final class FingerManager {

    public enum SupportResult {
        DEVICE_UNSUPPORTED, SUPPORT_WITHOUT_KEYGUARD, SUPPORT_WITHOUT_DATA, SUPPORT
    }

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_NAME = "com.welriren.finderprint.key";

    private final Builder builder;

    private FingerManager(Builder builder) {
        this.builder = builder;
    }

    public static SupportResult checkSupport(Context context) {
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return SupportResult.DEVICE_UNSUPPORTED;
        }
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            return SupportResult.SUPPORT_WITHOUT_KEYGUARD;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return SupportResult.SUPPORT_WITHOUT_DATA;
        }
        return SupportResult.SUPPORT;
    }

    public static Builder build() {
        return new Builder();
    }

    /**
     * Accepts the fingers now enrolled: the key they invalidated is dropped and made anew on the
     * next prompt.
     */
    public static void updateFingerData(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            keyStore.deleteEntry(KEY_NAME);
        } catch (Exception e) {
            // no key store: there is no key to drop
        }
    }

    /**
     * Shows the prompt over the activity and listens for a finger; a changed set of enrolled
     * fingers is reported through onChange instead.
     */
    public void startListener(AppCompatActivity activity) {
        Cipher cipher;
        try {
            cipher = createCipher();
        } catch (KeyPermanentlyInvalidatedException e) {
            builder.callback.onChange();
            return;
        }
        new FingerprintPrompt(activity, builder, cipher).authenticate(new CancellationSignal());
    }

    private static Cipher createCipher() throws KeyPermanentlyInvalidatedException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_NAME)) {
                KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(true);
                if (Build.VERSION.SDK_INT >= 24) {
                    spec.setInvalidatedByBiometricEnrollment(true);
                }
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
                generator.init(spec.build());
                generator.generateKey();
            }
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_NAME, null));
            return cipher;
        } catch (KeyPermanentlyInvalidatedException e) {
            throw e;
        } catch (Exception e) {
            return null;
        }
    }

    public static final class Builder {
        Application application;
        String title = "";
        String des = "";
        String negativeText = "";
        IFingerCallback callback;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDes(String des) {
            this.des = des;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setFingerCallback(IFingerCallback callback) {
            this.callback = callback;
            return this;
        }

        public FingerManager create() {
            return new FingerManager(this);
        }
    }
}
