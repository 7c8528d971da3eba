/*
 * Keeps the list of LoopThreads for scheduled PeriodicTasks. schedule creates and starts one
 * thread per task. cancel stops the threads running a given task without waiting for them.
 * shutdown stops all of them, waits a bounded time for them to finish, interrupts any still
 * running and closes the log writers.
 */
package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TaskScheduler {
    /**
     * Set to false when shutdown begins.
     */
    public static boolean enabled = true;
    private static List<LoopThread> threads;
    /**
     * Upper bound in ms on how long shutdown polls for threads to finish.
     */
    private static long maxShutdownWait = 60000L;

    /**
     * The task is linked to its thread before start, so isThreadRunning works from the first run.
     * runnable becomes the onExit callback; delay and period are in ms.
     */
    public static void schedule(final PeriodicTask task, final Runnable runnable, final long initialDelay, final long period) {
        final LoopThread loopThread = new LoopThread(task, runnable, initialDelay, period);
        TaskScheduler.threads.add(loopThread);
        task.setThread(loopThread);
        loopThread.start();
    }

    /**
     * Matches by equals on the task. Each matching thread is stopped, but only the last match is
     * removed from the list. A stopped thread ends after its current sleep slice of at most 2 s.
     */
    public static void cancel(final PeriodicTask periodicTask) {
        LoopThread loopThread = null;
        final Iterator<LoopThread> iterator = TaskScheduler.threads.iterator();
        while (iterator.hasNext()) {
            final LoopThread next = iterator.next();

            if (next.task != null && next.task.equals(periodicTask)) {
                next.stopLoop();
                loopThread = next;
            }
        }
        if (loopThread != null) {
            TaskScheduler.threads.remove(loopThread);
        }
    }

    public static void shutdown() {
        TaskScheduler.enabled = false;
        long latest = 0L;
        for (final LoopThread next : TaskScheduler.threads) {
            System.out.println("Thread " + next.getId() + " stopping...");
            next.stopLoop();
            latest = Math.max(latest, next.getNextRunTime());
        }
        try {
            // Wait for the threads to finish, polling every 500 ms
            final long min = Math.min(Math.max(0L, latest - System.currentTimeMillis()) + 100L, TaskScheduler.maxShutdownWait);
            for (int i = 0; i < min / 500L + 1; ++i) {
                Thread.sleep(500L);
                final ArrayList<LoopThread> list = new ArrayList<LoopThread>();
                final Iterator<LoopThread> finishedIterator = TaskScheduler.threads.iterator();
                while (finishedIterator.hasNext()) {
                    final LoopThread next = finishedIterator.next();
                    // Finished threads are dropped so that the loop can stop early once none
                    // remain.
                    if (next.isFinished()) {
                        list.add(next);
                    }
                }
                TaskScheduler.threads.removeAll(list);
                if (TaskScheduler.threads.isEmpty()) {
                    break;
                }
            }
        } catch (Exception ex) {
        }
        // Interrupt whatever is still running
        for (final LoopThread next : TaskScheduler.threads) {
            // interrupt wakes a thread from its sleep; stopLoop is called again so that its loop
            // condition fails.
            if (!next.isFinished()) {
                try {
                    next.interrupt();
                } catch (Exception ex) {}
                System.out.println("Interrupt thread " + next.getId());
                next.stopLoop();
            }
        }
        // The log writers are closed last, after the threads have stopped or been interrupted.
        AppLogger.getInstance().closeWriters();
    }

    static {
        TaskScheduler.threads = new ArrayList<LoopThread>();
    }
}
