/*
 * Two error stages whose ordinals are 0 and 1.
 */
package com.melriro.core;

public enum ErrorStageEnum {
STAGE1,STAGE2
}
