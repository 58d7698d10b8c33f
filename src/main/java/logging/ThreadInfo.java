package logging;

/**
 * Describes the calling thread for log lines.
 */
public class ThreadInfo {

    public static String describe() {
        Thread t = Thread.currentThread();
        return "thread=[" + t.getName() + "], id=[" + t.getId() + "]";
    }
}
