package com.melriro.core;

/**
 * Message to support
 */
public class PresentIntercomMessangerAction extends BaseAction {




}
