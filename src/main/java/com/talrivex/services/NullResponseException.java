package com.talrivex.services;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public class NullResponseException extends RuntimeException
{

    /**
     * NullResponseException Constructor
     */
    public NullResponseException()
    {
        super();
    }

    /**
     * NullResponseException Constructor
     * @param message - Exception message
     */
    public NullResponseException(String message)
    {
        super(message);
    }

}
