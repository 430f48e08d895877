/*
 * A checked exception for server API failures, carrying a message and optional cause.
 */
package com.talrivex.services;

public class ServerAPIException extends Exception {
	
	public ServerAPIException() {
        super();
    }

    public ServerAPIException(String message) {
        super(message);
    }

    public ServerAPIException(String message, Throwable cause) {
        super(message, cause);
    }
	
}
