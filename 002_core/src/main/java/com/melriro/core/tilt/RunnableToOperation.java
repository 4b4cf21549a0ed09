/*
 * Provides a Runnable whose run method does nothing.
 */
package com.melriro.core.tilt;

public class RunnableToOperation implements Runnable {
    @Override
    public void run() {
    }
}
