/*
 * Callback interface that receives a plain String result when an asynchronous task finishes.
 */
package com.zalsafen.dto;

public interface AsyncResponseString {
    void processFinish(String output);
}
