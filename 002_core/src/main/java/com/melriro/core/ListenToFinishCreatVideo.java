/*
 * Callback receiving the output file once a video has been created.
 */
package com.melriro.core;

import java.io.File;

interface ListenToFinishCreatVideo {
    void onFinishExecute(File outputFile);
}
