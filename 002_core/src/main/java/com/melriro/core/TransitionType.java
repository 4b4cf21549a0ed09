/*
 * Lists three transition kinds: checkmark, fadein and jump_bottomup.
 */
package com.melriro.core;

enum  TransitionType{
    checkmark,fadein,jump_bottomup;

}
