/*
 * Maps each crop mode to the bitmap edit action class and the listener type it uses; none uses the
 * no-argument constructor, so both getters return null for it.
 */
package com.melriro.core.config;

import com.melriro.core.EditBitmapActionEyesRotateToLeftFrontCamera;
import com.melriro.core.EditBitmapActionRotateToLeft;
import com.melriro.core.ListenerType;

public enum CropType {
	square(EditBitmapActionRotateToLeft.class, ListenerType.TAKEPIC),
	eyes(EditBitmapActionEyesRotateToLeftFrontCamera.class, ListenerType.PD_VERIFY),
	none;

	private Class className;
	private ListenerType listenerType;

	CropType(Class className, ListenerType listenerType) {
		this.className = className;
		this.listenerType = listenerType;
	}

	CropType() {}

	public Class getClassName() {
		return className;
	}

	public ListenerType getListenerType() {
		return listenerType;
	}
}
