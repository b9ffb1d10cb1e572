/*
 * Settings for filter directory polling and for the Hystrix thread pool, queue and timeout that
 * wrap filters.
 */
package net.belvalio.gozer.config;

import java.util.List;

public interface GozerCoreConfig {

    int pollingIntervalSeconds();

    List<String> dirsToLoadFrom();

    int getFilterTimeout();

    int getFilterQueueSize();

    int getFilterQueueRejection();

    int getFilterThreadPoolSize();
}
