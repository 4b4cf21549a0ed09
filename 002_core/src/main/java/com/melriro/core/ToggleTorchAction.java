package com.melriro.core;

/**
 * handled by {@link com.melriro.core.ToggleTorchActionHandler}
 */

public class ToggleTorchAction  extends BaseAction {
}
