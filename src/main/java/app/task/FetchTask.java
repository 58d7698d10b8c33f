/*
 * Runs work on a shared thread pool in two ways. The first is as an AsyncTask whose background
 * step asks a Requester for a NetResult and whose main-thread steps report it to a NetCallback.
 * The second is as plain Runnables wrapped in ChainedFuture, which tracks pending, running and
 * finished states, can carry one follow-up future that runs on the same thread right after it, and
 * honours a cancel that arrives before it starts. submitWithTimeout also records the future in a
 * shared pending list that one lazily created TaskTimer scans on each tick. When an entry's tick
 * count reaches its timeout it is cancelled, and if it never started its listener is told.
 */
package app.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.task.NetResult.NetEmpty;
import app.task.NetResult.NetError;
import app.task.NetResult.NetSuccess;
import timer.CountdownTimer;

public class FetchTask extends AsyncTask<NetEmpty, Void, NetResult>{

    private NetCallback callback;

    private Requester requester;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * With an unbounded LinkedBlockingQueue the pool keeps at most cpuCount+1 threads, for example
     * 5 on a 4-core device, and queues the rest. The larger maximum applies only if the queue
     * refuses work.
     */
    public static final Executor executor = new ThreadPoolExecutor(cpuCount+1,cpuCount*2+1,120, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());

    /**
     * Timeout entries added by submitWithTimeout. Both the timer and finishing futures change this
     * list, each time inside synchronized (pending).
     */
    private static List<PendingEntry> pending;

    /**
     * Created once, on the first submission with a timeout, under the FetchTask.class lock, and
     * shared by every entry.
     */
    private static TaskTimer timer;

    static {

        // The handler ignores rejected runnables, so execute returns normally and the returned
        // future stays unstarted. With the unbounded queue this mainly happens once the pool is
        // shut down.
        FetchRejectHandler handler = new FetchRejectHandler();

        ((ThreadPoolExecutor)executor).setRejectedExecutionHandler(handler);

        pending = new ArrayList<>();
    }


    public static ChainedFuture submit(Runnable task) {

        ChainedFuture chainedFuture = new ChainedFuture(task);
        executor.execute(chainedFuture);
        return chainedFuture;
    }

    public static ChainedFuture submitWithTimeout(Runnable task,TimeoutListener lisr,int timeout) {

        ChainedFuture chainedFuture = new ChainedFuture(task);

        // A null listener or a timeout of zero or less skips the timer entirely, and the call then
        // behaves like submit.
        if (null != lisr && timeout > 0) {

            // The entry is added before the future reaches the pool, so a future that finishes at
            // once still finds its entry to remove.
            synchronized (pending) {


                pending.add(new PendingEntry(lisr, chainedFuture, timeout));

            }

            synchronized (FetchTask.class) {
                if (null == timer) {

                    timer = new TaskTimer();
                }
            }

            // timeout is counted in timer ticks, not milliseconds: each onTick adds one to every
            // entry's elapsed count.
            timer.start(timeout);

        }


        executor.execute(chainedFuture);

        return chainedFuture;
    }

    public static ChainedFuture submitDirect(Runnable task) {

        ChainedFuture chainedFuture = new ChainedFuture(task);
        // Uses AsyncTask's default executor instead of this class's pool, and no timeout entry is
        // made.
        AsyncTask.execute(chainedFuture);
        return chainedFuture;
    }



    public FetchTask(Requester reqr, NetCallback clb) {

        this.requester = reqr;
        this.callback = clb;
    }


    /**
     * A fresh FetchTask is made on each call because an AsyncTask instance can execute only once;
     * empty becomes the argument to Requester.fetch.
     */
    public static <K> void fetchAsync(Requester requester,NetCallback callback,NetEmpty empty) {

        FetchTask fetchTask = new FetchTask(requester,callback);
        fetchTask.executeOnExecutor(executor,empty);
    }

    @Override
    protected NetResult doInBackground(NetEmpty... params) {

        NetEmpty empty = null;

        // Without a parameter, the Requester is called with null.
        if (null != params &&  params.length != 0) {
            empty = params[0];
        }

        return requester.fetch(empty);
    }


    /**
     * A cancelled task ends here instead of in onPostExecute, so the callback gets neither
     * onSuccess nor onError.
     */
    @Override
    protected void onCancelled(NetResult netResult) {
        super.onCancelled(netResult);
    }


    @Override
    protected void onPostExecute(NetResult netResult){
        super.onPostExecute(netResult);

        if (null == callback) {
            return ;
        }

        // A null result or a NetEmpty matches neither branch and throws on the main thread. This
        // check is reached only when a callback is set.
        if (netResult instanceof NetError) {

            callback.onError((NetError)netResult);

        } else if (netResult instanceof NetSuccess) {

            callback.onSuccess((NetSuccess)netResult);

        } else {

            throw new RuntimeException("return a result neithor instance of NetErr nor NetSuc");

        }


    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the main thread before doInBackground, so onPrepare comes before onSuccess or
        // onError.
        if (null != callback) {

            callback.onPrepare();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }


    public static class ChainedFuture extends FutureTask<Void> {

        /**
         * chain sets this to the parent's depth plus one, so the first future is 0 and its
         * follow-up is 1.
         */
        private int depth = 0;

        // 0 = pending, 1 = running, 2 = finished
        private volatile int state = 0;

        private final Object stateLock = new Object();

        /**
         * The single follow-up future. It is never given to an executor and runs only from this
         * future's run, on the same thread; a second chain call replaces the first.
         */
        private ChainedFuture next;

        private Lock runLock = new ReentrantLock();

        private Runnable task;

        /**
         * Set by cancel while the future is unstarted. run reads it under runLock and then returns
         * at once.
         */
        private boolean cancelled;

        public ChainedFuture(Runnable runnable) {
            super(runnable,null);

            this.task = runnable;

            cancelled = false;
        }

        /**
         * previous is not stored; the link exists only through the parent's next field, and
         * cancelled keeps its default false.
         */
        public ChainedFuture(Runnable runnable, ChainedFuture previous) {
            super(runnable,null);

            this.task = runnable;
        }

        private void setState(int nState) {

            synchronized (stateLock) {
                state = nState;
            }

        }

        public int getState() {
            return state;
        }

        /**
         * Checking state under stateLock pairs with setState(2). Either next is set before the
         * parent finishes, and run then calls it, or chain sees state 2 and returns null, so a
         * runnable attached while the parent is pending or running is not lost between the two.
         */
        public ChainedFuture chain(Runnable runnable) {

            synchronized (stateLock) {

                if (state != 2) {

                    next = new ChainedFuture(runnable, this);
                    next.depth = depth + 1;

                    return next;
                }
            }

            return null;
        }

        /**
         * Same rule as RequestTask: an unstarted task is flagged and its FutureTask cancelled, and
         * a running one goes through FutureTask.cancel.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {


            // tryLock keeps a caller such as the timer's onTick from blocking while run holds
            // runLock. If it fails, a run is in progress, so only FutureTask.cancel is tried, and
            // it may interrupt.
            if (runLock.tryLock()) {

                if (getState() == 0) {

                    cancelled = true;

                    runLock.unlock();

                    return super.cancel(mayInterruptIfRunning);

                } else {

                    runLock.unlock();
                }

            }

            return  super.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isDone() {

            if (state == 2) {
                return true;
            }

            return super.isDone();
        }

        @Override
        public void run() {
            try {

                // Held through the task body and any chained future, so cancel's tryLock fails for
                // the whole run.
                runLock.lock();

                // A future cancelled before starting returns here with state still 0. Its chained
                // future never runs, and its pending entry stays until the timer reaches its
                // timeout.
                if (cancelled) {

                    runLock.unlock();

                    return ;
                }

                setState(1);

                try {

                    // FutureTask.run captures exceptions thrown by the task and reports them from
                    // get(), so this catch sees only what escapes FutureTask itself.
                    super.run();

                } catch (Exception e) {

                    e.printStackTrace();
                    if (logger != null) {

                        String msg = " " + Thread.currentThread().getName() + " Exception " + e.getMessage();
                        logger.log(msg);
                    }

                    e.getMessage();

                }

                setState(2);

                // The chained future runs synchronously here, while this future still holds its
                // runLock.
                if (next != null) {
                    next.run();
                }

                task = null;

                runLock.unlock();

                synchronized (pending) {
                    for (PendingEntry ptTask : pending) {
                        if (ptTask.future == this) {
                            // Breaking right after remove keeps the for-each iterator from
                            // advancing over the changed list.
                            pending.remove(ptTask);
                            break;
                        }
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
                if (logger != null) {

                    String msg = " " + Thread.currentThread().getName() + " Exception " + e.getMessage();
                    logger.log(msg);
                }

                e.getMessage();

            }
        }
    }



    private static class FetchRejectHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            ;
        }
    }

    private static class TaskTimer extends CountdownTimer {


        int maxCount = 0;

        /**
         * Ticks left before the timer stops itself; start only ever raises it.
         */
        int remaining = 0;


        TaskTimer() {
            super(true,"TaskCounterTimer");

        }

        @Override
        public synchronized void onTick() {

            remaining--;

            try {

                synchronized (pending) {
                for (int i = 0; i < pending.size(); i++) {

                    PendingEntry task = pending.get(i);

                    task.elapsed = task.elapsed + 1;

                    // The test is equality rather than >=, so each entry fires once, on exactly
                    // its timeout tick, and is then removed.
                    if (task.elapsed == task.timeout) {


                        // For a task that has not started, this flags and cancels it; its state
                        // stays 0 and the listener below fires.
                        task.future.cancel(true);

                        // A future already running or finished has state 1 or 2, so it may be
                        // interrupted but its listener is not called.
                        if (task.future.getState() == 0) {

                            if (task.listener != null) {

                                try {
                                    // Listener exceptions are caught per entry so the later
                                    // entries still get their tick.
                                    task.listener.onTimeout(task.future);
                                } catch (Exception le) {
                                    le.printStackTrace();
                                }
                            }
                        }

                        pending.remove(i);

                        // Steps back because remove(i) shifts the following entry into slot i.
                        i--;

                    }
                }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            // Stopping at zero ends the ticks; a later submitWithTimeout restarts them through
            // start.
            if (remaining == 0) {
                stop();
            }
        }

        public void scheduleNext() {

            start(1000, true);
        }

        /**
         * Keeps the larger of the current remaining count and the new timeout. With remaining 3,
         * expired 5 gives 5, while expired 2 leaves 3, which already covers those two ticks.
         */
        public  synchronized void start(int expired) {

            if (remaining < expired) {

                maxCount = expired;
                remaining = expired;
            }

            // Schedules only when the timer is idle, so overlapping submissions share one tick
            // sequence.
            if (!isRunning()) {
                scheduleNext();
            }
        }
    }

    public interface TimeoutListener {

        public void onTimeout(ChainedFuture future);

    }

    private static class PendingEntry {

        TimeoutListener listener;
        ChainedFuture future;
        int elapsed;
        int timeout;

        PendingEntry(TimeoutListener listener, ChainedFuture future, int timeout) {
            this.listener = listener;
            this.future = future;
            this.timeout = timeout;
        }
    }

    /**
     * Optional; run checks for null before logging exceptions.
     */
    public static Logger logger;

    public static final synchronized void setLogger(Logger logr) {

        logger = logr;
    }

    public interface Logger {

        public void log(String log);
    }
}
