package com.pelrelio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a device's pairing QR code. The code reads "p:" followed by fields separated by
 * ';': the field starting with 'T' is the device type ("Tv" camera, "Tl" lamp, "Tp" socket, "Ts",
 * "T4" 4G camera), each field starting with 'A' is one way the device can be added ("Aw" wired,
 * "Aa" hotspot, "Ab" hotspot with Wi-Fi search, ...), in order of preference, and the first other
 * field is the device model (for a 4G camera "N" and its id).
 * For example "p:Tv;Aw;Aa;X1" is a camera added by cable or hotspot, model "X1".
 */
public class XmQRcodeParseInfo {
    static final String PREFIX = "p:";
    static final String SEPARATOR = ";";

    private String mDeviceType = "";
    private String mDeviceModel = "";
    private final List<String> mAddTypeList = new ArrayList<>();

    /** Parses a code; without the "p:" prefix every field stays empty. */
    public static XmQRcodeParseInfo ParseFromString(String content) {
        XmQRcodeParseInfo info = new XmQRcodeParseInfo();
        if (content == null || !content.startsWith(PREFIX)) {
            return info;
        }
        boolean typeSeen = false;
        boolean modelSeen = false;
        for (String field : content.substring(PREFIX.length()).split(SEPARATOR)) {
            field = field.trim();
            if (field.isEmpty()) {
                continue;
            }
            if (field.startsWith("T") && !typeSeen) {
                info.mDeviceType = field;
                typeSeen = true;
            } else if (field.startsWith("A")) {
                info.mAddTypeList.add(field);
            } else if (!modelSeen) {
                info.mDeviceModel = field;
                modelSeen = true;
            }
        }
        return info;
    }

    public String getmDeviceType() {
        return mDeviceType;
    }

    public String getmDeviceModel() {
        return mDeviceModel;
    }

    public List<String> getmAddTypeList() {
        return mAddTypeList;
    }
}
