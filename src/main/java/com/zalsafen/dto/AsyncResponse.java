/*
 * Callback interface that receives a ResponseRentezo when an asynchronous task finishes.
 */
package com.zalsafen.dto;

public interface AsyncResponse {
    void processFinish(ResponseRentezo output);
}
