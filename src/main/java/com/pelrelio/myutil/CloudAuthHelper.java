package com.pelrelio.myutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The DNS server that cloud file transfers (xmDowncloudFile and the like) resolve the storage
 * host with, cached per login country: 114.114.114.114 for "cn" (any case), 8.8.8.8 for every
 * other country. After a DNS error (curl 6 or 7) the callers refresh the entry, so the next
 * retry chooses it anew.
 */
public final class CloudAuthHelper {
    static final String PREFS_NAME = "cloud_dns";
    static final String DNS_CN = "114.114.114.114";
    static final String DNS_DEFAULT = "8.8.8.8";

    private CloudAuthHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String chooseDns(String country) {
        return "cn".equalsIgnoreCase(country) ? DNS_CN : DNS_DEFAULT;
    }

    /** The DNS server cached for the country; chosen and stored on first use. */
    public static synchronized String getDns(Context context, String country) {
        SharedPreferences prefs = prefs(context);
        String key = String.valueOf(country);
        String dns = prefs.getString(key, null);
        if (dns == null) {
            dns = chooseDns(country);
            prefs.edit().putString(key, dns).apply();
        }
        return dns;
    }

    /** Drops the country's cached DNS server, so the next {@link #getDns} chooses it again. */
    public static synchronized void refreshDns(Context context, String country) {
        prefs(context).edit().remove(String.valueOf(country)).apply();
    }

    /** Same as {@link #getDns}. */
    public static String getValue(Context context, String country) {
        return getDns(context, country);
    }

    /** Same as {@link #getDns}. */
    public static String getServer(Context context, String country) {
        return getDns(context, country);
    }

    /** Same as {@link #getDns}. */
    public static String getAuthToken(Context context, String country) {
        return getDns(context, country);
    }

    /** Same as {@link #refreshDns}. */
    public static void invalidate(Context context, String country) {
        refreshDns(context, country);
    }

    /** Same as {@link #refreshDns}. */
    public static void resetServer(Context context, String country) {
        refreshDns(context, country);
    }

    /** Same as {@link #refreshDns}. */
    public static void clearAuthToken(Context context, String country) {
        refreshDns(context, country);
    }
}
