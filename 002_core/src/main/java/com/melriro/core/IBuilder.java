package com.melriro.core;

/**
 * The object should implement this interface to build the object.
 *
 * @param <T> the type of object to return
 */

public interface IBuilder<T> {

    /**
     * Build the object implementing this interface.
     *
     * @return The object we should build
     */
    T build();

}
