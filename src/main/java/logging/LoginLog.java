/*
 * Records one login attempt: the user name, id, country code and server code reported in events,
 * the begin and end times, and the error tallies of ErrorStats. It can be rendered as a JSON
 * object or as a CRLF-separated text report. Both read errCount and the error shares, which are
 * filled only once finish has run.
 */
package logging;

import app.module.StringPair;
import timeutil.TimeFormatter;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LoginLog extends ErrorStats {
    String username = "";
    String countryCode = "";
    String serverCode = "";
    long userId = 0L;
    long beginTime;
    long endTime;

    public LoginLog() {
    }

    public void onEvent(StringPair... params) {
        super.onEvent(params);
    }

    /**
     * super.finish handles the pairs and computes the error shares; endTime is stamped after that,
     * and then the same pairs go through handleEvents a second time.
     */
    public boolean finish(boolean hasException, StringPair... params) {
        super.finish(hasException, params);
        this.endTime = System.currentTimeMillis();
        this.handleEvents(params);
        return true;
    }

    /**
     * beginTime is stamped after the pairs passed to begin have been handled.
     */
    public void begin(StringPair... params) {
        super.begin(params);
        this.beginTime = System.currentTimeMillis();
    }

    protected void handleEvents(StringPair... params) {
        super.handleEvents(params);
        StringPair[] pairs = params;
        int count = params.length;

        for (int index = 0; index < count; ++index) {
            StringPair pair = pairs[index];
            if (pair.first.toLowerCase().equals("username")) {
                this.username = pair.second;
            } else if (pair.first.toLowerCase().equals("countrycode")) {
                this.countryCode = pair.second;
            } else if (pair.first.toLowerCase().equals("servercode")) {
                this.serverCode = pair.second;
            } else if (pair.first.toLowerCase().equals("userid")) {
                try {
                    this.userId = Integer.valueOf(pair.second).intValue();
                } catch (Exception ex) {
                    this.userId = 0L;
                }
            }
        }

    }

    /**
     * JSONObject.put can throw JSONException; it is caught and printed, and the object is returned
     * with whatever fields were set before the failure.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("username", this.username);
            result.put("countryCode", this.countryCode);
            result.put("serverCode", this.serverCode);
            result.put("endTimems", this.endTime);
            result.put("beginTimems", this.beginTime);
            result.put("errTimes", this.errCount);
            // errTimes and errs reflect the state at the time of the call, so before finish they
            // are 0 and an empty array.
            result.put("errs", this.toJsonArray());
            result.put("exception", this.hasException);
            result.put("log", this.getLog());
            result.put("exception", this.hasException);
            result.put("isOutofTimeAction", this.outOfTime);
            result.put("userid", this.userId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public String toString() {
        StringBuilder build = new StringBuilder();
        build.append("login").append(" action ").append("username:").append(this.username);
        build.append("\r\n");
        build.append("countryCode: ").append(this.countryCode);
        build.append("\r\n");
        build.append("serverCode: ").append(this.serverCode);
        build.append("\r\n");
        build.append("endTime: ").append(TimeFormatter.format(this.endTime)).append("\r\n");
        build.append("beginTime: ").append(TimeFormatter.format(this.beginTime)).append("\r\n");
        build.append("endTimems: ").append(this.endTime).append("\r\n");
        build.append("beginTimems: ").append(this.beginTime).append("\r\n");
        build.append("errtimes: ").append(this.errCount).append("\r\n");

        Iterator<Map.Entry<Integer, Float>> iterator = this.errPercents.entrySet().iterator();


        while (iterator.hasNext()) {
            Map.Entry<Integer, Float> entry = iterator.next();
            build.append("errcode:").append(entry.getKey()).append("--").append("percent:").append(entry.getValue()).append("\r\n");
        }

        build.append("log: ").append(this.getLog()).append("\r\n");
        // Reports the login as successful when finish recorded no exception.
        build.append("login res:").append(!this.hasException);
        return build.toString();
    }
}
