/*
 * Carries what a background call produced: its Result or the Exception thrown.
 */
package com.rentezo.soap.wcf;

public class MRSOperationResult<T> {

    public Exception Exception;

    public String MethodName;

    public Object Tag;

    public T Result;
}
