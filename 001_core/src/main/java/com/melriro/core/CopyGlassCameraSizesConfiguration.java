/*
 * Reads the upper picture-width bound from settings key copy_glass_upper_bound_picture_width,
 * defaulting to 3500.
 */
package com.melriro.core;

import com.melriro.core.config.SettingsPrefHandler;

public class CopyGlassCameraSizesConfiguration extends CameraSizesConfiguration {

	@Override
	public int getUpperPictureSize() {
		return new SettingsPrefHandler().getSetting("copy_glass_upper_bound_picture_width", 3500).intValue();
	}
}
