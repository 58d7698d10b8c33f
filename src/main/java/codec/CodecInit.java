package codec;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.config.DevParaParser;

import org.json.JSONArray;

/**
 * Run at SDK init: hardware decoding is turned off for the whole app when this phone's model is in
 * the soft decoder model list the server config stored.
 */
public class CodecInit {

    public static void init(Context context) {
        String models = DevParaParser.getPrefs(context).getString("__XM_SDK_SolftDecoderModel_LIST_SP", "");
        StringCodec.setHardDecodeDisabled(isModelListed(models, Build.MODEL));
    }

    /** True when the JSON array text lists model, compared without case. */
    static boolean isModelListed(String jsonArray, String model) {
        if (TextUtils.isEmpty(jsonArray) || model == null) {
            return false;
        }
        try {
            JSONArray arr = new JSONArray(jsonArray);
            for (int i = 0; i < arr.length(); i++) {
                if (model.trim().equalsIgnoreCase(arr.optString(i).trim())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
