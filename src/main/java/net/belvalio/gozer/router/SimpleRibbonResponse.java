/*
 * Holds a status and raw bytes. The array is stored and returned as the same reference, so a
 * caller who changes it changes this response.
 */
package net.belvalio.gozer.router;

/**
 * Status code and body of one origin response.
 */
public class SimpleRibbonResponse {

    private final int statusCode;
    private final byte[] content;

    public SimpleRibbonResponse(int statusCode, byte[] content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getContent() {
        return content;
    }
}
