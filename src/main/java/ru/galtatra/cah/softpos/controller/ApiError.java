/*
 * Error body: the HTTP status, a short message, and the cause's localized message as debug text.
 */
package ru.galtatra.cah.softpos.controller;

import org.springframework.http.HttpStatus;

import lombok.Getter;

@Getter
public class ApiError {

    private final HttpStatus status;
    private final String message;
    private final String debugMessage;

    public ApiError(HttpStatus status, String message, Throwable ex) {
        this.status = status;
        this.message = message;
        this.debugMessage = ex.getLocalizedMessage();
    }
}
