/*
 * Unchecked error that both the RKL call and the validator throw on failure.
 */
package ru.galtatra.cah.softpos.exception;

public class CahKnoxRuntimeException extends RuntimeException {

    public CahKnoxRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
