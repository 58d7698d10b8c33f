package com.nordaren.core.model;

/**
 * Reply carrying a code.
 */
public class xmCode {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
