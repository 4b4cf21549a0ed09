/*
 * Error contract extending IInstruction: get and set a title, a focus area, a none-type check,
 * key-value setting and a phone distance.
 */
package com.melriro.core;

import com.melriro.core.config.IInstruction;

public interface IGlassesOnErrors<T> extends IInstruction {
    String getErrorTitle();

    void setErrorTitle(String message);

    RectFocusArea getFocusArea();

    boolean isNoneType();

	void setValue(String key, String value);

	float getPhoneDistance();
}
