/*
 * Fixed pixel limits for preview and picture size selection; being abstract, it leaves any
 * remaining interface methods to subclasses.
 */
package com.melriro.core;

public abstract class CameraSizesConfiguration implements ICameraSizesConfigration{

	@Override
	public int getUpperPreviewSize() {
		return 1920;
	}

	@Override
	public int getUpperPictureSize() {
		return 720;
	}

	@Override
	public int getLowerPreviewSize() {
		return 1920;
	}

	@Override
	public int getUpperPictureHeightSize() {
		return 1280;
	}

}
