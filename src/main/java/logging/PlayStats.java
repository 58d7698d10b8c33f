package logging;

import app.module.StringPair;

public class PlayStats extends ErrorStats {
    protected String username = "";
    protected String countryCode = "";
    protected String mac = "";
    protected String name = "";
    protected long beginStartTime;
    protected long startSucTime;
    protected long startUseTime;
    protected long firstIFrameUseTime;
    protected long endStartTime;
    protected long endSucTime;
    protected int iFrameCount;
    protected int pFrameCount;
    protected long totalPlayTime;
    protected long decodeSucTime = 0L;
    protected long drawSucTime = 0L;
    protected int userId;
    protected int cameraId;
    /**
     * Cleared by the first drawsuc event.
     */
    private boolean notDrawn = true;

    public PlayStats() {
    }

    /**
     * Overwrites any totalPlayTime set by stopsuc with the time since begin: a begin at 1000 and a
     * finish at 6000 give 5000.
     */
    public boolean finish(boolean hasException, StringPair... params) {
        super.finish(hasException, params);
        this.totalPlayTime = System.currentTimeMillis() - this.beginStartTime;
        return true;
    }

    /**
     * beginStartTime is stamped after the pairs passed to begin are handled, so a playsuc among
     * them is measured from 0.
     */
    public void begin(StringPair... params) {
        super.begin(params);
        this.beginStartTime = System.currentTimeMillis();
    }

    protected void handleEvents(StringPair... params) {
        super.handleEvents(params);
        StringPair[] pairs = params;
        int count = params.length;

        for (int index = 0; index < count; ++index) {
            StringPair pair = pairs[index];
            String key = pair.first.toLowerCase();
            switch (key) {
                // Before any playsuc, startSucTime is 0, and this difference equals the raw stop
                // timestamp.
                case "stopsuc":
                    this.endSucTime = System.currentTimeMillis();
                    this.totalPlayTime = this.endSucTime - this.startSucTime;
                    break;
                case "countrycode":
                    this.countryCode = pair.second;
                    break;
                case "userid":
                    // A value that is not an int resets the id to 0.
                    try {
                        this.userId = Integer.valueOf(pair.second).intValue();
                    } catch (Exception ex) {
                        this.userId = 0;
                    }
                    break;
                case "playsuc":
                    this.startSucTime = System.currentTimeMillis();
                    // A begin at 1000 and a playsuc at 1800 give a startUseTime of 800.
                    this.startUseTime = this.startSucTime - this.beginStartTime;
                    break;
                case "username":
                    this.username = pair.second;
                    break;
                case "cameraid":
                    try {
                        this.cameraId = Integer.valueOf(pair.second).intValue();
                    } catch (Exception ex) {
                        this.cameraId = 0;
                    }
                    break;
                case "mac":
                    this.mac = pair.second;
                    break;
                case "name":
                    this.name = pair.second;
                    break;
                case "iframecount":
                    ++this.iFrameCount;
                    if (this.iFrameCount == 1) {
                        this.firstIFrameUseTime = System.currentTimeMillis() - this.startSucTime;
                    }
                    break;
                case "pframecount":
                    ++this.pFrameCount;
                    break;
                case "decodesuc":
                    // 0 marks not yet seen, so decodeSucTime and drawSucTime keep the first
                    // success only.
                    if (this.decodeSucTime == 0L) {
                        this.decodeSucTime = System.currentTimeMillis();
                    }
                    break;
                case "playstop":
                    this.endStartTime = System.currentTimeMillis();
                    break;
                case "drawsuc":
                    if (this.drawSucTime == 0L) {
                        this.drawSucTime = System.currentTimeMillis();
                    }
                    this.notDrawn = false;
                    break;
                default:
                    break;
            }
        }

    }
}
