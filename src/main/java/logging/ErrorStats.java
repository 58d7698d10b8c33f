/*
 * Tallies how often each integer error code arrives in errcode events and, at finish, turns the
 * tallies into a total and a per-code share, which subclasses print or serialise. Counting happens
 * in handleEvents on every entry point; errCount and errPercents are filled only once finish runs.
 */
package logging;

import app.module.StringPair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorStats extends LogBase {
    protected int errCount;
    /**
     * Occurrences per error code; every code present in the map has a count of at least 1.
     */
    protected HashMap<Integer, Integer> errCounts = new HashMap();
    /**
     * Share of errCount per code, between 0 and 1, filled by finish.
     */
    protected HashMap<Integer, Float> errPercents = new HashMap();

    public ErrorStats() {
    }

    /**
     * super.finish handles the final pairs first, so errcodes passed here are counted too. The
     * counts are summed into errCount, then each is divided by it: counts {5:3, 7:1} give errCount
     * 4 and shares 0.75 and 0.25. With no codes neither loop runs, so no division takes place.
     */
    public boolean finish(boolean hasException, StringPair... params) {
        super.finish(hasException, params);
        Iterator iterator = this.errCounts.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            this.errCount += ((Integer) entry.getValue()).intValue();
        }

        iterator = this.errCounts.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            float percent = 1.0F * (float) ((Integer) entry.getValue()).intValue() / (float) this.errCount;
            this.errPercents.put((Integer) entry.getKey(), Float.valueOf(percent));
        }

        return true;
    }

    protected void handleEvents(StringPair... params) {
        super.handleEvents(params);
        StringPair[] pairs = params;
        int count = params.length;

        for (int index = 0; index < count; ++index) {
            StringPair pair = pairs[index];
            if (pair.first.toLowerCase().equals("errcode")) {
                String errStr = pair.second;
                // Values that Integer.valueOf cannot parse, such as "E12" or null, are skipped
                // without counting.
                int errid = 0;

                Integer current;
                try {
                    current = Integer.valueOf(errStr);
                    errid = current.intValue();
                } catch (Exception ex) {
                    continue;
                }

                if ((current = this.errCounts.get(Integer.valueOf(errid))) != null && current.intValue() != 0) {
                    this.errCounts.put(Integer.valueOf(errid), Integer.valueOf(current.intValue() + 1));
                } else {
                    this.errCounts.put(Integer.valueOf(errid), Integer.valueOf(1));
                }
            }
        }

    }

    /**
     * Builds one {errcode, percent} object per share, in the map's iteration order; if building
     * throws, the array built so far is returned.
     */
    JSONArray toJsonArray() {
        JSONArray arr = new JSONArray();

        try {
            Iterator iterator = this.errPercents.entrySet().iterator();

            for (int i = 0; iterator.hasNext(); ++i) {
                Map.Entry entry = (Map.Entry) iterator.next();
                JSONObject obj = new JSONObject();
                obj.put("errcode", ((Integer) entry.getKey()).intValue());
                obj.put("percent", ((Float) entry.getValue()).floatValue());
                arr.put(i, obj);
            }
        } catch (Exception ignored) {
        }

        return arr;
    }
}
