/*
 * Tracks an app start-up sequence as two timed phases, init and location, along with the server
 * code, manager IP and location values reported during it, on top of the error tallies of
 * ErrorStats. Events reach handleEvents through begin, onEvent and finish. finish reports success
 * only once both the initend and locationend events have been seen, and toString renders
 * everything as a CRLF-separated report.
 */
package logging;

import app.module.StringPair;
import timeutil.TimeFormatter;
import logging.Logger;

import java.util.Iterator;
import java.util.Map;

public class InitLog extends ErrorStats {
    /**
     * Set only by locationend and never cleared, so once both end events have arrived every later
     * finish returns true.
     */
    private boolean locationEnded;
    private boolean initEnded;
    private long initBeginTime;
    private long locationBeginTime;
    private long initEndTime;
    private long locationEndTime;
    private String lastLocation = "";
    private String curLocation = "";
    private String serverCode = "";
    private String mgrIp = "";

    public InitLog() {
    }

    /**
     * Handles the final pairs and computes error shares first, so an initend or locationend passed
     * here counts toward the result.
     */
    public synchronized boolean finish(boolean hasException, StringPair... params) {
        super.finish(hasException, params);
        Logger.d("initloger", "logFinish " + this.initEnded + " " + this.locationEnded);
        return this.initEnded && this.locationEnded;
    }

    /**
     * The pairs passed to begin are handled before initBeginTime is stamped, so this stamp
     * replaces any time set by an initbegin pair in the same call.
     */
    public void begin(StringPair... params) {
        Logger.d("initloger", "logBegin---- ");
        super.begin(params);
        this.initBeginTime = System.currentTimeMillis();
    }

    protected synchronized void handleEvents(StringPair... params) {
        super.handleEvents(params);
        StringPair[] pairs = params;
        int count = params.length;
        for (int index = 0; index < count; ++index) {
            StringPair pair = pairs[index];
            String key = pair.first.toLowerCase();
            // Keys are matched ignoring case, and unknown keys are ignored. Begin and end events
            // only stamp the current time, so a repeated event keeps the later time.
            switch (key) {
                case "servercode":
                    this.serverCode = pair.second;
                    break;
                case "locationbegin":
                    Logger.d("initloger", "locationbegin---- ");
                    this.locationBeginTime = System.currentTimeMillis();
                    break;
                case "curlocation":
                    this.curLocation = (String) pair.second;
                    break;
                case "initbegin":
                    this.initBeginTime = System.currentTimeMillis();
                    break;
                case "mgrip":
                    this.mgrIp = (String) pair.second;
                    break;
                case "lastlocation":
                    this.lastLocation = (String) pair.second;
                    break;
                case "locationend":
                    Logger.d("initloger", "locationend---- ");
                    this.locationEndTime = System.currentTimeMillis();
                    this.locationEnded = true;
                    break;
                case "initend":
                    this.initEndTime = System.currentTimeMillis();
                    this.initEnded = true;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Times go through TimeFormatter.format, so a phase whose event never arrived prints the
     * formatting of 0. The error shares appear only after finish has run, and the accumulated log
     * comes last.
     */
    public String toString() {
        StringBuilder build = new StringBuilder();
        build.append("init");
        build.append(" action ").append("InitBeginTime:").append(TimeFormatter.format(this.initBeginTime)).append("\r\n");
        build.append("InitEndTime:").append(TimeFormatter.format(this.initEndTime)).append("\r\n");
        build.append("LocationBeginTime:").append(TimeFormatter.format(this.locationBeginTime)).append("\r\n");
        build.append("LocationEndTime:").append(TimeFormatter.format(this.locationEndTime)).append("\r\n");
        build.append("InitLastLocation:").append(this.lastLocation).append("\r\n");
        build.append("InitCurLocation:").append(this.curLocation).append("\r\n");
        build.append("InitServercode:").append(this.serverCode).append("\r\n");
        build.append("InitMgrIp:").append(this.mgrIp).append("\r\n");

        Iterator<Map.Entry<Integer, Float>> iterator = this.errPercents.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Float> entry = iterator.next();
            build.append("errcode:").append(entry.getKey()).append("--").append("percent:").append(entry.getValue()).append("\r\n");
        }

        build.append("log:").append(this.getLog());
        return build.toString();
    }
}
