/*
 * Contract for a unit of work that runs when compute is called.
 */
package me.aida.gpttalk.workload;

public interface Workload {
    void compute();
}
