package net.belvalio.gozer.exception;

import net.belvalio.gozer.monitoring.Counter;

public class GozerException extends Exception {

    private final String message;
    private final int statusCode;

    public GozerException(Throwable throwable, String sMessage, int nStatusCode, String errorCause, Counter counter) {
        super(sMessage, throwable);
        this.message = errorCause;
        this.statusCode = nStatusCode;
        counter.increment("GOZER::EXCEPTION:" + errorCause + ":" + nStatusCode);
    }

    public GozerException(String sMessage, int nStatusCode, String errorCause, Counter counter) {
        super(sMessage);
        this.message = errorCause;
        this.statusCode = nStatusCode;
        counter.increment("GOZER::EXCEPTION:" + errorCause + ":" + nStatusCode);
    }

    public GozerException(Throwable throwable, int nStatusCode, String errorCause, Counter counter) {
        super(throwable.getMessage(), throwable);
        this.message = errorCause;
        this.statusCode = nStatusCode;
        counter.increment("GOZER::EXCEPTION:" + errorCause + ":" + nStatusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
