/*
 * Four constants; name() gives each one's string form, such as SUCCESS.
 */
package net.belvalio.gozer;

/**
 * The outcome of one filter run.
 */
public enum ExecutionStatus {
    SUCCESS, FAILED, SKIPPED, DISABLED
}
