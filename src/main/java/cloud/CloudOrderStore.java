package cloud;

import common.SpStore;

/**
 * Keeps the last cloud storage order read from the server, as JSON, per user and camera.
 */
public class CloudOrderStore {

    public static void save(int userId, int cameraId, String orderJson) {
        SpStore.putString("cloud_order_" + userId + "_" + cameraId, orderJson);
    }
}
