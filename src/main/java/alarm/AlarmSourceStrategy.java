package alarm;

/**
 * The data source chosen for a camera's alarms by its version and online state.
 */
public interface AlarmSourceStrategy {

    /** TF card index only. */
    void onLocal();

    /** Cloud, with the TF card when the camera records to both. */
    void onCloud();

    /** The local alarm database. */
    void onDb();

    /** Cloud and TF card index together. */
    void onCloudPlus();
}
