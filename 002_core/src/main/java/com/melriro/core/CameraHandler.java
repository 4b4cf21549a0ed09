/*
 * Empty package-private class with no fields or methods.
 */
package com.melriro.core;

class CameraHandler {
}
