/*
 * Abstraction for counting named events, implemented by MetricsCounter.
 */
package net.belvalio.gozer.monitoring;

public interface Counter {
    void increment(String name);
}
