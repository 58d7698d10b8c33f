package com.nordaren.core.model;

/**
 * Reply carrying the verification code the user types back, as text so leading zeros stay.
 */
public class xmCode {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
