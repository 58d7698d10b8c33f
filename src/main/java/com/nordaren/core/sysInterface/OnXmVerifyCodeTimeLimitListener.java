package com.nordaren.core.sysInterface;

/**
 * Receives the seconds left before an account may ask for another verification code.
 */
public interface OnXmVerifyCodeTimeLimitListener {

    void onTimeChange(String account, int timeLeft);
}
