/*
 * Source of the Marathon host address and the client refresh interval.
 */
package net.belvalio.gozer.marathon;

public interface GozerMarathonConfig {

    String getMarathonHost();

    long getRefreshInterval();

}
