package alarm;

/**
 * Tells whether a camera records to one storage (TF card or cloud) or to both.
 */
public interface CloudStrategyListener {

    void onError(long errCode, String uri);

    void onSingleStorage();

    void onBothStorage();
}
