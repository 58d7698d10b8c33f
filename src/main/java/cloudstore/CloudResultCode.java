package cloudstore;

/**
 * Why a cloud index operation failed.
 */
public enum CloudResultCode {
    /** The alarm lies on the current day, whose cloud index is still being written. */
    RESULT_ERR_TODAY,
    /** The cloud storage information could not be refreshed. */
    RESULT_ERR_UPDATE_CLOUD_FAIL,
    /** The cloud storage order has run out for the alarm's time. */
    RESULT_ERR_CLOUD_ALARM_TIMEOUT,
    /** No upload/download credential was issued. */
    RESULT_ERR_GET_CREDENTIAL_FAIL,
    /** The index file could not be downloaded. */
    RESULT_ERR_DOWNLOAD_FAIL,
    /** The edited index file could not be uploaded. */
    RESULT_ERR_UPLOAD_FAIL,
    /** The index holds no record for the requested time. */
    RESULT_ERR_NO_RECORD_FOUND
}
