package com.pelrelio.activity.login;

/**
 * The two base addresses of the agreement pages: the international one and the one for China.
 */
public class ShowFileUrls {
    private final String enUrl;
    private final String cnUrl;

    public ShowFileUrls(String enUrl, String cnUrl) {
        this.enUrl = enUrl;
        this.cnUrl = cnUrl;
    }

    public String getEnUrl() {
        return enUrl;
    }

    public String getCnUrl() {
        return cnUrl;
    }

    @Override
    public String toString() {
        return "ShowFileUrls{enUrl=" + enUrl + ", cnUrl=" + cnUrl + "}";
    }
}
