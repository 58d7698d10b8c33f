package com.nordaren.core.sysInterface;

import androidx.annotation.NonNull;

/**
 * Account registration, verification codes and password reset.
 */
public interface IXmAccountManager {

    void setOnVerifyCodeTimeLimitListener(@NonNull OnXmVerifyCodeTimeLimitListener listener);

    boolean xmCheckAccountExist(@NonNull String account, @NonNull OnXmListener<Boolean> listener);

    boolean xmCheckVerifyCode(@NonNull String account, @NonNull String verifycode, @NonNull OnCheckVerifyCodeListener listener);

    boolean xmGetVerifycode(@NonNull String account, @NonNull OnXmSimpleListener listener);

    boolean xmRegisterAccount(@NonNull String account, @NonNull String verifycode, @NonNull String password, @NonNull OnXmSimpleListener listener);

    boolean xmResetPswByOldPsw(@NonNull String account, @NonNull String oldPsw, @NonNull String newPsw, @NonNull OnXmSimpleListener listener);

    boolean xmResetPswByVerifycode(@NonNull String account, @NonNull String verifycode, @NonNull String newPsw, @NonNull OnXmSimpleListener listener);

    int xmCheckVerifyCode(@NonNull String account, @NonNull String verifycode);
}
