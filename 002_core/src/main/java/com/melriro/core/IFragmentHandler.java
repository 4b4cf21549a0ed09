/*
 * Single no-argument callback hook, onResultRunHandler, for implementers.
 */
package com.melriro.core;

public interface IFragmentHandler {
    void onResultRunHandler();

}
