/*
 * Base for SysBase subclasses that carry an integer code set in the constructor.
 */
package com.nordaren.core.sys;

public class CodedSysBase extends SysBase {

    protected int code;

    protected CodedSysBase(int id) {
        this.code = id;
    }
}
