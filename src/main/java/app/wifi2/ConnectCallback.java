/*
 * Callback WifiConnector invokes once Wi-Fi credentials have been saved.
 */
package app.wifi2;

public interface ConnectCallback {
	void onSuccess();
}
