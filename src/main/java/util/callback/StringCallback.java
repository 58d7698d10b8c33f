/*
 * Narrows base.Callback to String values, adding no methods of its own.
 */
package util.callback;

import base.Callback;

public interface StringCallback extends Callback<String> {

}
