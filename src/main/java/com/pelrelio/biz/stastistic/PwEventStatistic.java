/*
 * Fans analytics events out to named reporters held by one process-wide instance. registerReporter
 * adds a reporter both to a name map and to an ordered list. reportEvent2 sends to every listed
 * reporter in registration order, while reportBigDataEvent sends only to the reporter registered
 * as "BigDataEventReporter". Every report call draws a fresh numeric id from a shared counter and
 * returns it, even when no reporter receives the event.
 */
package com.pelrelio.biz.stastistic;

import report.EventReporter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.puwell.util.log.LogUtil;

import com.pelrelio.entity.web.LogEventEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 埋点服务。
 */
public class PwEventStatistic {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ReporterName {}

    private static final PwEventStatistic INSTANCE = new PwEventStatistic();

    /**
     * Name lookup used by reportBigDataEvent; the broadcast path uses reporterList instead.
     */
    private final Map<String, EventReporter> reporters = new ConcurrentHashMap<>();

    /**
     * Copy-on-write lets a registration run while another thread iterates the list during a
     * report, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<EventReporter> reporterList = new CopyOnWriteArrayList<>();

    private final AtomicInteger eventIdCounter = new AtomicInteger(0);

    private PwEventStatistic() {}

    @NonNull
    private String nextEventId() {
        // Atomic increment keeps ids unique across threads; the first id is "1", then "2", and so
        // on.
        return String.valueOf(eventIdCounter.incrementAndGet());
    }

    public static PwEventStatistic getInstance() {
        return INSTANCE;
    }



    @NonNull
    private String reportEventInternal(@NonNull String eventName, @NonNull final LogEventEntity eventAttrs,
                                       @Nullable List<EventReporter> reporterList){
        Objects.requireNonNull(eventName, "eventName == null");
        Objects.requireNonNull(eventAttrs, "eventAttrs == null");

        // The id is taken before the target check, so a call with no reporters still advances the
        // counter, and its id is only logged.
        String eventId = nextEventId();

        if(reporterList == null){
            LogUtil.i("[PwEventStatistic]reportEvent() reporter list is null. id=["+eventId+"], eventName=["+eventName+"], eventData=["+eventAttrs+"].");
            return eventId;
        }

        int reportCount = reporterList.size();

        if(reportCount == 0){
            LogUtil.i("[PwEventStatistic]reportEvent() reporter list is empty, id=["+eventId+"], eventName=["+eventName+"], eventData=["+eventAttrs+"].");
            return eventId;
        }

        // Reporters run synchronously on the caller's thread, each receiving the same id and
        // attribute object.
        for (EventReporter r : reporterList) {
            r.report(eventId, eventName, eventAttrs);
        }

        LogUtil.i("[PwEventStatistic]reportEvent() id=["+eventId+"], reporterCount=["+reportCount+"], eventName=["+eventName+"], eventData=["+eventAttrs+"].");

        return eventId;
    }


    public void registerReporter(@NonNull @ReporterName String name, @NonNull EventReporter reporter) {
        Objects.requireNonNull(name, "name == null");
        Objects.requireNonNull(reporter, "reporter == null");
        this.reporters.put(name, reporter);
        this.reporterList.add(reporter);
        LogUtil.i("[PwEventStatistic]registerReporter() name=["+name+"], reporter=["+reporter+"]");
    }

    /**
     * 上报事件。
     *
     * @param eventName 事件名称。
     * @param eventAttrs 事件属性。
     * @return 当前事件的Id。
     */
    @NonNull
    public String reportEvent2(@NonNull String eventName, @NonNull LogEventEntity eventAttrs){
        return reportEventInternal(eventName, eventAttrs, this.reporterList);
    }

    /**
     * 上报大数据事件。
     *
     * @param eventName 事件名称。
     * @param eventAttrs 事件属性。
     * @return 当前事件的Id。
     */
    @NonNull
    public String reportBigDataEvent(@NonNull String eventName, @NonNull LogEventEntity eventAttrs){
        // Checked here too, so null arguments fail the same way whether or not a big-data reporter
        // is registered.
        Objects.requireNonNull(eventName, "eventName == null");
        Objects.requireNonNull(eventAttrs, "eventAttrs == null");

        // 上报大数据
        EventReporter reporter = this.reporters.get("BigDataEventReporter");
        List<EventReporter> targets = null;
        // With no big-data reporter registered, targets stays null and the event is only logged
        // with its id.
        if(reporter != null) {
            targets = new ArrayList<>();
            targets.add(reporter);
        }
        return reportEventInternal(eventName, eventAttrs, targets);
    }
}
