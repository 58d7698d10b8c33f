package com.pelrelio.myutil;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Email address checks.
 */
public final class EmailUtils {
    private EmailUtils() {
    }

    /** Whether text is an email address, e.g. "name@mail.example". */
    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
