/*
 * Empty package-private class with no members.
 */
package com.melriro.core.tilt;

class startSpinnerAction {
}
