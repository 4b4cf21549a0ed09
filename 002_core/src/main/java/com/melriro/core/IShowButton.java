/*
 * Single no-argument show callback.
 */
package com.melriro.core;

public interface IShowButton {
    void show();
}
