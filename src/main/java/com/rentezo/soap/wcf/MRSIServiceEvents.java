/*
 * Callbacks fired before a background service call and with its outcome afterwards.
 */
package com.rentezo.soap.wcf;

public interface MRSIServiceEvents {
    void Starting();

    void Completed(MRSOperationResult operation);
}
