/*
 * Models a fetch outcome as one of three subclasses: NetError carries an int code, NetSuccess
 * carries nothing, and NetEmpty serves as the request parameter type.
 */
package app.task;

public abstract class NetResult {

    public static class NetError extends app.task.NetResult {

        public int code;

        public static NetError createError() {
            // Both createError and error() give code 0.
            return new NetError(0);
        }

        public NetError(int code) {
            this.code = code;
        }
    }

    public static class NetSuccess extends app.task.NetResult {

        public static NetSuccess createSuccess() {

            return new NetSuccess();
        }
    }

    public static class NetEmpty extends app.task.NetResult{

    }

    public static final NetError error() {

        return NetError.createError();
    }

    public static final NetSuccess success() {

        return NetSuccess.createSuccess();
    }



}
