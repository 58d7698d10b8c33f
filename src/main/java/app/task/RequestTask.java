/*
 * Submits Runnables to a shared thread pool wrapped in TaskFuture. TaskFuture is a FutureTask that
 * records pending, running and finished states and turns a cancel that arrives before the start
 * into an early return from run. After running, a TaskFuture runs its next future, if one is set,
 * on the same thread, then removes its own entry from the static pending list. Executing an
 * instance as an AsyncTask throws AbstractMethodError from doInBackground, so work goes through
 * submit.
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

public class RequestTask extends AsyncTask<NetResult.NetEmpty, Void, NetResult> {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * The unbounded queue caps live threads at cpuCount+1, for example 9 on an 8-core device.
     * RequestRejectHandler drops rejected runnables without an exception.
     */
    public static final Executor executor = new ThreadPoolExecutor(cpuCount+1,cpuCount*2+1,120,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());

    private static List<TaskEntry> pending;

    static {

        RequestRejectHandler handler = new RequestRejectHandler();

        ((ThreadPoolExecutor)executor).setRejectedExecutionHandler(handler);

        pending = new ArrayList<>();
    }

    public static TaskFuture submit(Runnable runnable) {

        TaskFuture future = new TaskFuture(runnable);


        executor.execute(future);

        return future;
    }

    @Override
    protected NetResult doInBackground(NetResult.NetEmpty... params) {
        throw new AbstractMethodError();
    }

    public static class TaskFuture extends FutureTask<Void>{



        private int depth = 0;

        // 0 = pending, 1 = running, 2 = finished
        private volatile int state = 0;

        private final Object stateLock = new Object();

        private TaskFuture next;

        private Lock runLock = new ReentrantLock();

        private Runnable task;

        /**
         * Written by cancel and read by run, each time while holding runLock.
         */
        private boolean cancelled;

        public TaskFuture(Runnable runnable) {
            super(runnable,null);

            this.task = runnable;

            cancelled = false;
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
         * If no run holds the lock and the task has not started, this sets the flag that
         * makes run() return early and also cancels FutureTask's own state. Otherwise
         * FutureTask.cancel handles it and may interrupt.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {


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

        /**
         * State 2 is checked first; otherwise FutureTask's own state decides.
         */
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

                // Held until after the task body and any next future, so a concurrent cancel fails
                // tryLock and goes straight to FutureTask.cancel.
                runLock.lock();

                // A future cancelled before it started returns here without touching state, which
                // stays 0.
                if (cancelled) {

                    runLock.unlock();

                    return ;
                }

                setState(1);

                try {

                    // Exceptions from the Runnable are captured by FutureTask and rethrown from
                    // get(), not caught here.
                    super.run();

                } catch (Exception e) {

                    e.printStackTrace();
                    e.getMessage();

                }

                setState(2);

                // next runs on this thread while this future's runLock is still held.
                if (next != null) {
                    next.run();
                }

                task = null;

                runLock.unlock();

                synchronized (pending) {
                    for (TaskEntry ptTask : pending) {
                        if (ptTask.future == this) {
                            pending.remove(ptTask);
                            // Breaking right after remove keeps the for-each iterator from
                            // advancing over the changed list.
                            break;
                        }
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
                e.getMessage();

            }
        }
    }

    private static class RequestRejectHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            ;
        }
    }

    private static class TaskEntry {
        TaskFuture future;

    }
}
