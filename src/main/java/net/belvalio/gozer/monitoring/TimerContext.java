/*
 * Handle from Timer.startTimer; calling stopTimer ends that measurement.
 */
package net.belvalio.gozer.monitoring;

public interface TimerContext {
    void stopTimer();
}
