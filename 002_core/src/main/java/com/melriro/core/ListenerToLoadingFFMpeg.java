/*
 * Callback signalled once FFMpeg loading has succeeded.
 */
package com.melriro.core;

interface ListenerToLoadingFFMpeg {

    void onSuccessLoadingFFMpeg();
}
