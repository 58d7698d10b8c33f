/*
 * Receives the outcome of a server code lookup: changed, unchanged or failed.
 */
package server;

public interface ServerCodeCallback {
    void onServerCodeChanged(String serverCode);

    void onServerCodeSame(String serverCode);

    void onError();
}
