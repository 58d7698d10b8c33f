/*
 * Static, process-wide flags record whether input arrived, the coder was built, decoding succeeded
 * and a frame was drawn since the last reset. Each mark method sets its flag once and logs only on
 * that first change, so repeated calls cost nothing and add no log lines.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.sys.SdkRegistry;

public class DecodeStateCheck {

    public static boolean inputedFrame;
    public static boolean coderBuildSuccess;
    public static boolean decodeSuccess;
    public static boolean drawSuccess;

    /**
     * Only reset touches this flag in this class, where it is cleared along with the other four.
     */
    public static boolean initFlag;


    /**
     * Clears all five flags and logs once, so the next mark call for each stage logs again.
     */
    public static void reset() {
        inputedFrame = false;
        coderBuildSuccess = false;
        decodeSuccess = false;
        drawSuccess = false;
        initFlag = false;

        SdkRegistry.getSystemInterface().getLogger().log("XmStaticStateCheck######### reset ############");
    }

    public static void markCoderBuildSuccess(){
        if (!coderBuildSuccess) {
            coderBuildSuccess = true;
            SdkRegistry.getSystemInterface().getLogger().log("XmStaticStateCheck######### isCoderBuildSuc ############");
        }

    }

    public static void markDecodeSuccess(){
        if (!decodeSuccess) {
            decodeSuccess = true;
            SdkRegistry.getSystemInterface().getLogger().log("XmStaticStateCheck######### isDecodeSuc ############");
        }

    }

    public static void markDrawSuccess(){
        if (!drawSuccess) {
            drawSuccess = true;
            SdkRegistry.getSystemInterface().getLogger().log("XmStaticStateCheck######### isDrawSuc ############");
        }

    }
    public static void markInputedFrame(){
        if (!inputedFrame) {
            inputedFrame = true;
            SdkRegistry.getSystemInterface().getLogger().log("XmStaticStateCheck######### isInputedFrame ############");
        }

    }
}
