/*
 * Extends the play statistics with the file name, file length and play position reported in
 * events, and renders everything as a CRLF-separated text report. handleEvents runs the inherited
 * handling first, so the play timing, frame counts and error tallies come from PlayStats and
 * ErrorStats, while this class adds only the file keys.
 */
package logging;

import app.module.StringPair;
import timeutil.TimeFormatter;

import java.util.Iterator;
import java.util.Map;

public class PlaybackLog extends ExtendedStats {
    private String fileName = "";
    private long fileLen;
    /**
     * Stays 0 until a playpos event arrives.
     */
    private int playPos;

    public PlaybackLog() {
    }

    /**
     * onEvent, finish and begin only delegate, so the inherited timing and finish results apply
     * unchanged.
     */
    public void onEvent(StringPair... params) {
        super.onEvent(params);
    }

    public boolean finish(boolean hasException, StringPair... params) {
        super.finish(hasException, params);
        return true;
    }

    public void begin(StringPair... params) {
        super.begin(params);
    }

    protected void handleEvents(StringPair... params) {
        super.handleEvents(params);
        StringPair[] pairs = params;
        int count = params.length;

        for (int index = 0; index < count; ++index) {
            StringPair pair = pairs[index];
            // Keys are matched ignoring case. A pair is checked as filename first, then playpos,
            // then filelen, and other keys are left to the superclasses.
            if (pair.first.toLowerCase().equals("filename")) {
                this.fileName = pair.second;
            } else {
                if (pair.first.toLowerCase().equals("playpos")) {
                    // -1 marks a position that is not an int; Integer.parseInt also throws for
                    // null, so a missing value gives -1 as well.
                    this.playPos = -1;

                    try {
                        this.playPos = Integer.parseInt(pair.second);
                    } catch (Exception ignored) {
                    }
                } else if (pair.first.toLowerCase().equals("filelen")) {
                    this.fileLen = -1L;

                    try {
                        // -1 marks a length that is not a long.
                        this.fileLen = Long.parseLong(pair.second);
                    } catch (Exception ignored) {
                    }
                }
            }
        }

    }

    /**
     * Start and success times print both formatted and as raw milliseconds, while startUseTime,
     * firstIFrameUseTime and totalPlayTime are durations in milliseconds. errtimes and the
     * per-code shares stay 0 and empty until finish has run, and the accumulated log lines come
     * last.
     */
    public String toString() {
        StringBuilder build = new StringBuilder();
        build.append("playback").append(" action ").append("cameraid:").append(this.cameraId);
        build.append("\r\n");
        build.append("mac:").append(this.mac);
        build.append("\r\n");
        build.append("name:").append(this.name);
        build.append("\r\n");
        build.append("filename:").append(this.fileName);
        build.append("\r\n");
        build.append("filelen:").append(this.fileLen);
        build.append("\r\n");
        build.append("playpos:").append(this.playPos);
        build.append("\r\n");
        build.append("beginStartTime:").append(TimeFormatter.format(this.beginStartTime)).append(" ").append(this.beginStartTime).append("\r\n");
        build.append("startSucTime:").append(TimeFormatter.format(this.startSucTime)).append(" ").append(this.startSucTime).append("\r\n");
        build.append("startUseTime:").append(this.startUseTime).append("\r\n");
        build.append("firstIFrameUseTime:").append(this.firstIFrameUseTime).append("\r\n");
        build.append("decodeSucTime:").append(TimeFormatter.format(this.decodeSucTime)).append("\r\n");
        build.append("drawSucTime:").append(TimeFormatter.format(this.drawSucTime)).append("\r\n");
        build.append("endStartTime:").append(TimeFormatter.format(this.endStartTime)).append("\r\n");
        build.append("endSucTime:").append(TimeFormatter.format(this.endSucTime)).append("\r\n");
        build.append("iFrameCount:").append(this.iFrameCount).append("\r\n");
        build.append("pFrameCount:").append(this.pFrameCount).append("\r\n");
        build.append("totalPlayTime:").append(this.totalPlayTime).append("\r\n");
        build.append("errtimes: ").append(this.errCount).append("\r\n");
        Iterator<Map.Entry<Integer, Float>> iterator = this.errPercents.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Float> entry = iterator.next();
            build.append("errcode:").append(entry.getKey()).append("--").append("percent:").append(entry.getValue()).append("\r\n");
        }

        build.append("log:").append(this.getLog());
        return build.toString();
    }
}
