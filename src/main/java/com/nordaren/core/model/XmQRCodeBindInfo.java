package com.nordaren.core.model;

import java.nio.charset.StandardCharsets;

/**
 * The bind fields a camera reads from a QR code besides the wifi name and password.
 */
public class XmQRCodeBindInfo {
    private final String domain;
    private final String language;
    private final String bssid;
    private final int userId;
    private final int gateWayIp;

    public XmQRCodeBindInfo(String domain, String language, String bssid, int userId, int gateWayIp) {
        this.domain = domain;
        this.language = language;
        this.bssid = bssid;
        this.userId = userId;
        this.gateWayIp = gateWayIp;
    }

    /**
     * The fields as UTF-8 text "D=domain&L=language&B=bssid&U=userId&G=gateWayIp"; a null text
     * field is left empty.
     */
    public byte[] transSlef2Bytes() {
        String text = "D=" + nonNull(domain) + "&L=" + nonNull(language) + "&B=" + nonNull(bssid)
                + "&U=" + userId + "&G=" + gateWayIp;
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
