/*
 * Generic callback interfaces for passing code as a value; only IFunc may throw a checked
 * exception, so the SOAP binding can wrap its blocking service calls in it.
 */
package com.rentezo.soap.wcf;

public class MRSFunctions {
    public interface IAction {
        void Action();
    }

    public interface IAction1<T> {
        void Action(T value);
    }

    public interface IFunc1<T, Res> {
        Res Func(T value);
    }

    public interface IFunc2<T1, T2, Res> {
        Res Func(T1 value1, T2 value2);
    }

    public interface IFunc<Res> {
        Res Func() throws Exception;
    }
}
