/*
 * Supplies an ISocketService by starting one.
 */
package com.melriro.core;

public interface ISocketListener {

    ISocketService startSocketService();

}
