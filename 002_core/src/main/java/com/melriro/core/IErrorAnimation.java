/*
 * Single callback contract whose getResource method takes and returns nothing.
 */
package com.melriro.core;

public interface IErrorAnimation {
    void getResource();
}
