/*
 * Performs one fetch and returns its result; FetchTask passes null when it gets no parameter.
 */
package app.task;

import app.task.NetResult.NetEmpty;

public interface Requester {

   NetResult fetch(NetEmpty request);

}
