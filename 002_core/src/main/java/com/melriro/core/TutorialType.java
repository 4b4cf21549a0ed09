/*
 * The two kinds of tutorial step: a plain tutorial or a video.
 */
package com.melriro.core;

enum TutorialType {
    TUTORIAL,
    VIDEO
}
