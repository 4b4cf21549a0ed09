/*
 * Video contract: extract frames from a video file, or build a video from stored images for a tilt
 * index and count; both report to the same listener type.
 */
package com.melriro.core;

import java.io.File;

interface IVideoService {

    void extractImagesFromVideo(File videoFile, ListenToFinishCreatVideo listenToFinishCreatVideo);

    void createVideoFromInnerFilesImages(int tiltCurrentIndex, int tiltNumTimes, ListenToFinishCreatVideo listenToFinishCreatVideo);
}
