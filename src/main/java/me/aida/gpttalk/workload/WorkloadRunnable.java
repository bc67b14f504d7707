package me.aida.gpttalk.workload;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Holds a queue of workloads and computes the next queued one each time it is run.
 */
public class WorkloadRunnable implements Runnable {
    private final Queue<Workload> workloadQueue;

    public WorkloadRunnable() {
        this.workloadQueue = new ArrayDeque<>();
    }

    @Override
    public void run() {
        // Each run takes at most one workload, so an empty queue makes run do nothing.
        Workload workload = workloadQueue.poll();
        if (workload != null) {
            workload.compute();
        }
    }

    public void addWorkload(Workload workload) {
        // ArrayDeque rejects null, so adding null throws NullPointerException.
        workloadQueue.add(workload);
    }
}
