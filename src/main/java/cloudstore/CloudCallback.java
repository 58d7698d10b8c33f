package cloudstore;

/**
 * Outcome of one step of a cloud index operation.
 */
public interface CloudCallback {

    void onSuccess();

    void onFailure(CloudResultCode resultCode);
}
