/*
 * Answers channel and feature questions with fixed values or string comparisons against known
 * channel names. isSpecialChannel is constant false, so useV2Layout is always true, and the four
 * feature switches are always true.
 */
package com.pelrelio.base;

import android.content.Context;

public class ChannelChecker
{

    /**
     * 当前始终返回false。
     */
    public static boolean isSpecialChannel(Context context)
    {
        return false;
    }


    /**
     * 是否是360eyes
     */
    public static boolean is360Eyes(String channel)
    {
        return isEqualIgnoreCase("_360eyes", channel);
    }


    /**
     * 判断channel 是否是QqFamily
     *
     * @param channel
     */
    public static boolean isQqFamily(String channel)
    {
        return isEqualIgnoreCase("qqfamily", channel);
    }


    /**
     * A null first argument yields false, and equalsIgnoreCase returns false for a null second
     * argument, so either null gives false; case is ignored, so "QQFamily" matches.
     */
    public static boolean isEqualIgnoreCase(String s1, String s2)
    {
        return s1 != null && s1.equalsIgnoreCase(s2);
    }


    /**
     * 判断是否是google play商店
     *
     * @param channel
     */
    public static boolean isGooglePlay(String channel)
    {
        // Unlike the two checks above, this one is case-sensitive; the literal receiver makes a
        // null channel return false rather than throw.
        return "googleplay".equals(channel);
    }

    /**
     * 其他类型的市场
     *
     * @param channel "othermarket"
     */
    public static boolean isOtherMarket(String channel)
    {
        return "othermarket".equals(channel);
    }

    public static boolean isFeatureOneEnabled()
    {
        return true;
    }

    public static boolean isFeatureTwoEnabled()
    {
        return true;
    }


    public static boolean isFeatureThreeEnabled()
    {
        return true;
    }

    public static boolean isFeatureFourEnabled()
    {
        return true;
    }

    /**
     * Whether the sign-in screen uses its V2 layout: every channel but the special one does.
     */
    public static boolean useV2Layout(Context context)
    {
        return !isSpecialChannel(context);
    }


}
