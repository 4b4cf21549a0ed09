/*
 * Two priority levels for instructions: low and high.
 */
package com.melriro.core;

public enum InstructionPriority
{
    low,
    high
}
