package event;

import com.pelrelio.model.MdMediaInfo;

import java.util.ArrayList;

/**
 * Posted on the event bus after media were deleted: carries the media left in one day group,
 * which replaces that group in the media monitor.
 */
public class MediaRemoveEvent {
    public static final String ACTION_DELETE_MEDIA = "delete_media";

    private final String action = ACTION_DELETE_MEDIA;
    private ArrayList<MdMediaInfo> mediaList;
    private String transTime;

    public String getAction() {
        return action;
    }

    public ArrayList<MdMediaInfo> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<MdMediaInfo> mediaList) {
        this.mediaList = mediaList;
    }

    /** The key of the day group the list belongs to. */
    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    /** Same as {@link #setTransTime}: the day group is keyed by its day text. */
    public void setMediaDay(String mediaDay) {
        this.transTime = mediaDay;
    }
}
