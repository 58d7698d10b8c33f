package logging;

import timeutil.TimeFormatter;

import java.util.Iterator;
import java.util.Map;

/**
 * Live-view session log: the PlayStats timing and frame counts of one real-time play.
 */
public class RealplayModule extends ExtendedStats {

    public RealplayModule() {
    }

    /**
     * Unset fields print their defaults: empty text, 0, or 0 passed to TimeFormatter.format.
     */
    public String toString() {
        StringBuilder build = new StringBuilder();
        build.append("realplay").append(" action ").append("cameraid:").append(this.cameraId);
        build.append("\r\n");
        build.append("mac:").append(this.mac);
        build.append("\r\n");
        build.append("name:").append(this.name);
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
