/*
 * Starts a named timer and returns the context used to stop it.
 */
package net.belvalio.gozer.monitoring;

public interface Timer {
    TimerContext startTimer(String name);
}
