/*
 * Generic task with input stages that return the task for chaining, an action that takes E with
 * two callbacks, and an output of R.
 */
package com.melriro.core;

import com.melriro.core.config.Properties;

public interface ISendImageTask<T, E, R> {

	//Extra data tilt
	ISendImageTask input(T data, Properties properties);

	//Extra data
	ISendImageTask input(T data);

	void action(E data, IBitmapListener bitmapListener, IServerCallback serverCallback);

	void output(R data);

}
