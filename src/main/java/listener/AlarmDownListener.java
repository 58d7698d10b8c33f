package listener;

/**
 * Progress of an alarm file download, delivered by XmSysEventDistributor.
 */
public interface AlarmDownListener {
    void onDownPos(int pos);

    void onSuc();

    void onFail();
}
