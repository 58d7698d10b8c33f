package logsetup;

/**
 * Makes the SDK's logger together with the object that configures it.
 */
public class LoggerFactory {

    public static class Loggers {
        public final LogConfig logger;
        public final LoggerConfiger configer;

        Loggers(LogConfig logger, LoggerConfiger configer) {
            this.logger = logger;
            this.configer = configer;
        }
    }

    public static Loggers create() {
        return new Loggers(new LogConfig(), new LoggerConfiger());
    }
}
