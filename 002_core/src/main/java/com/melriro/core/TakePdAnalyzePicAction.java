package com.melriro.core;

/**
 * This takes the picture if you want to send it to the server for analysis
 */
public class TakePdAnalyzePicAction extends TakePicAction {
}
