package com.talnevel.welriren.utils;

import android.text.method.PasswordTransformationMethod;

/**
 * Shows a field's characters as dots, the way a password field does; the text itself is kept as
 * typed.
 */
public class SecretTransformationMethod extends PasswordTransformationMethod {
}
