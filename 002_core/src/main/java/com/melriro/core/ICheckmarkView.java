/*
 * Steps for building and animating a success checkmark with a tick and an oval.
 */
package com.melriro.core;

interface ICheckmarkView {

    void init();

    void startSuccessAnimation();

    void addTickView();

    void addOvalView();

    void scaleUpTick();

    void scaleDownTick();

    void moveLeft();
}
