/*
 * Actions an error screen button can trigger: exit, return to verify, or restart.
 */
package com.melriro.core;

public enum CopyGlassErrorViewBinderActions {
	EXIT, RETURN_TO_VERIFY,RESTART_APPLICATION;
}
