/*
 * Marker action with no fields beyond those of BaseAction.
 */
package com.melriro.core;

public class ResetToVerifyAction extends BaseAction {
}
