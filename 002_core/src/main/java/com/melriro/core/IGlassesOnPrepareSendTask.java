/*
 * Two no-argument hooks, startVerify and prepareExtraData, for a send task.
 */
package com.melriro.core;

public interface IGlassesOnPrepareSendTask {
    void startVerify();

    void prepareExtraData();
}
