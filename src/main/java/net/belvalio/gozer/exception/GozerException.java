/*
 * Checked exception that carries an HTTP-style status code and an error-cause label, and records
 * itself in a Counter as it is built. Every constructor increments a key of the form
 * GOZER::EXCEPTION:cause:status, so a cause of "App not found" with status 500 counts under
 * GOZER::EXCEPTION:App not found:500.
 */
package net.belvalio.gozer.exception;

import net.belvalio.gozer.monitoring.Counter;

public class GozerException extends Exception {

    private final String errorCause;
    private final int statusCode;

    public GozerException(Throwable throwable, String sMessage, int nStatusCode, String errorCause, Counter counter) {
        super(sMessage, throwable);
        this.errorCause = errorCause;
        this.statusCode = nStatusCode;
        counter.increment("GOZER::EXCEPTION:" + errorCause + ":" + nStatusCode);
    }

    public GozerException(String sMessage, int nStatusCode, String errorCause, Counter counter) {
        super(sMessage);
        this.errorCause = errorCause;
        this.statusCode = nStatusCode;
        counter.increment("GOZER::EXCEPTION:" + errorCause + ":" + nStatusCode);
    }

    /**
     * Takes its message from the wrapped throwable, so a cause with no message gives a null
     * message. Every constructor dereferences counter.
     */
    public GozerException(Throwable throwable, int nStatusCode, String errorCause, Counter counter) {
        super(throwable.getMessage(), throwable);
        this.errorCause = errorCause;
        this.statusCode = nStatusCode;
        counter.increment("GOZER::EXCEPTION:" + errorCause + ":" + nStatusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
