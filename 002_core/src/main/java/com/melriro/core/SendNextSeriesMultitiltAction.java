/*
 * Marker action that adds no fields or parsing beyond BaseAction.
 */
package com.melriro.core;

public class SendNextSeriesMultitiltAction extends BaseAction {
}
