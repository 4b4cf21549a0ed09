/*
 * Action type that adds no fields of its own to BaseAction.
 */
package com.melriro.core;

public class StartMobileProcessingAction extends BaseAction {
}
