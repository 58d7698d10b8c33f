package timelineapi;

import android.text.format.Time;

import java.util.List;

/**
 * What a playback screen drives on its timeline view: the recorded periods shown, the centre time
 * and the listeners for the user's moves.
 */
public interface TimelineControl {
    void scrollToCurrentTime();

    void scrollByCenterTime(long timeMs);

    void addTimeRects(List<TimeRect> list, Time start, Time end);

    void clearAll();

    void appendTimeRects(List<TimeRect> list, Time start, Time end);

    void updateTimeRects(List<TimeRect> list, Time start, Time end);

    void prependTimeRects(List<TimeRect> list, Time start, Time end);

    void scrollToTime(Time time);

    Time getCenterTime();

    int getScaleHeight();

    void setCannotGotoColor(int color);

    void setOnCtrlLifeListener(CtrlLifeListener lis);

    void setOnDrawFinishListener(DrawFinishListener listener);

    void setOnEnterNoFilePointListener(NoFileListener lis);

    void setOnEnterNosignZoneListener(NoSignListener lis);

    void setOnEnterPlaybackListener(PlaybackListener lis);

    void setOnEnterRealTimeListener(RealTimeListener lis);

    void setOnFirstTimeRectDrawedListener(FirstRectDrawedListener lis);

    void setOnInitTimeFinishListener(InitTimeFinishListener listener);

    void setOnScrollToTimeEndListener(ScrollToTimeEndListener lis);

    void setSignColor(int color);

    void setTipStr(int id);

    void setTipStr(String text);

    void setTouchable(boolean t);
}
