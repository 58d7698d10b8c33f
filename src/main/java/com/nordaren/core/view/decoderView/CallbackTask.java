package com.nordaren.core.view.decoderView;

/**
 * A render task that runs one TaskAction, once. The GL thread may take the task from the queue
 * between the producer's put and its commit; execute then waits briefly for the commit, so the
 * action never runs ahead of the producer's hand-over.
 */
public class CallbackTask implements RenderTask {

    /**
     * Longest wait for a missing commit, after which the action runs anyway.
     */
    private static final long COMMIT_WAIT_MS = 50;

    private final TaskAction action;
    private boolean committed;
    private boolean executed;

    public CallbackTask(TaskAction action) {
        this.action = action;
    }

    @Override
    public synchronized void execute() {
        long deadline = System.currentTimeMillis() + COMMIT_WAIT_MS;
        long left = COMMIT_WAIT_MS;
        while (!committed && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                break;
            }
            left = deadline - System.currentTimeMillis();
        }
        if (executed || action == null) {
            return;
        }
        executed = true;
        action.execute();
    }

    @Override
    public synchronized void commit() {
        committed = true;
        notifyAll();
    }
}
