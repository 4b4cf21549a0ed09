/*
 * Picture action that adds nothing to TakePicAction.
 */
package com.melriro.core;

public class TakeCalibratePicAction extends TakePicAction {
}
