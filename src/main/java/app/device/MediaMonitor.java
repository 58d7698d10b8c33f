/*
 * Keeps a map from transfer-time strings to lists of media info and updates it from app event-bus
 * events. The constructor stores the caller's map itself and registers a subscriber. Capture
 * events add the captured file's details at the front of its time group. Removal events replace or
 * drop a whole group. Both handlers notify observers for every event of their type, whatever its
 * action, and release unregisters the subscriber.
 */
package app.device;

import android.content.Context;
import android.net.Uri;

import bus.AppEventBus;
import event.CaptureEvent;
import event.MediaRemoveEvent;

import com.pelrelio.model.MdMediaInfo;
import com.pelrelio.myutil.TimezoneUtils;

import java.util.ArrayList;
import java.util.HashMap;

import media.MediaDeleter;
import media.MediaInfoRecord;
import media.MediaPathResolver;
import app.puwell.util.log.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaMonitor extends ObservableBase {

    private Context context;
    /**
     * This is the map passed to the constructor, so the caller and this monitor see the same
     * changes.
     */
    private HashMap<String, ArrayList<MdMediaInfo>> mediaGroups;
    private MediaEventSubscriber subscriber = new MediaEventSubscriber();

    public MediaMonitor(HashMap<String, ArrayList<MdMediaInfo>> groups, Context context) {
        this.context = context.getApplicationContext();
        mediaGroups = groups;
        registerEventBus();
    }

    private void registerEventBus() {
        // context comes from getApplicationContext() in the constructor, so this guard depends on
        // that call's result.
        if (context == null) {
            return;
        }
        AppEventBus.getInstance().register(subscriber);
        LogUtil.log("[XmMediaMonitor]init() called.");
    }

    private void notifyMediaChanged() {
        setChanged();
        notifyObservers();
    }

    private class MediaEventSubscriber {
        /**
         * With ThreadMode.MAIN, greenrobot EventBus delivers these on the Android main thread, so
         * map changes from events happen there.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(CaptureEvent captureEvent) {
            if (captureEvent.getAction().equals("com._360eyesPro.new_capture")) {
                Uri uri = captureEvent.getUri();
                addCapturedMedia(uri);
            }

            // Observers are notified even when the action is not a new capture.
            notifyMediaChanged();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(MediaRemoveEvent removeEvent) {
            if (removeEvent.getAction().equals("delete_media")) {
                // The event's list replaces the whole group for its transfer time.
                setMediaList(removeEvent.getMediaList(), removeEvent.getTransTime());
            }

            notifyMediaChanged();
        }
    }

    /**
     * The key is a transfer-time string, as produced by TimezoneUtils.toTransTime. The group list
     * is returned live, and null comes back when the map or the group is absent.
     */
    public ArrayList<MdMediaInfo> getMediaList(String timezone) {
        if (mediaGroups == null) {
            return null;
        }

        ArrayList<MdMediaInfo> mediaInfos = mediaGroups.get(timezone);
        if (mediaInfos == null) {
            return null;
        }

        return mediaInfos;
    }

    /**
     * An empty list removes the group. For example, deleting the last item of a day's group passes
     * size 0 and drops that key. mediaInfo and the map must be non-null.
     */
    public void setMediaList(ArrayList<MdMediaInfo> mediaInfo, String transTime) {
        if (mediaInfo.size() > 0) {
            mediaGroups.put(transTime, mediaInfo);
        } else {
            mediaGroups.remove(transTime);
        }
    }

    /**
     * Returns without change when the URI is null or MediaDeleter finds no record for it.
     * Otherwise the record's id, MIME type, time and resolved path fill the new entry.
     */
    public void addCapturedMedia(Uri uri) {
        if (uri == null) {
            return;
        }

        MediaInfoRecord record = MediaDeleter.queryMedia(context, uri);
        if (record == null) {
            return;
        }

        MdMediaInfo newMediaInfo = new MdMediaInfo();
        newMediaInfo.setUri(uri);
        newMediaInfo.setId(record.getId());
        newMediaInfo.setMimeType(record.getMimeType());
        newMediaInfo.setPath(MediaPathResolver.getPath(context, uri));
        newMediaInfo.setTime(record.getTime());
        newMediaInfo.setTransTime(TimezoneUtils.toTransTime(record.getTime()));

        // Newest capture goes to the front of its group.
        ArrayList<MdMediaInfo> groupList = mediaGroups.get(newMediaInfo.getTransTime());
        if (groupList == null) {
            // A group that does not exist yet is created holding just this item.
            groupList = new ArrayList();
            groupList.add(newMediaInfo);
            mediaGroups.put(newMediaInfo.getTransTime(), groupList);
            return;
        }

        groupList.add(0, newMediaInfo);
        return;
    }

    void release() {
        // Nothing is unregistered when there is no context, matching the registration guard.
        if (context == null || subscriber == null) {
            return;
        }
        AppEventBus.getInstance().unregister(subscriber);
    }

    public HashMap<String, ArrayList<MdMediaInfo>> getMediaMap() {
        if (mediaGroups == null) {
            return null;
        }
        return mediaGroups;
    }

}
