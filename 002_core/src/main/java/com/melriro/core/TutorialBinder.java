/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.melriro.core;

public class TutorialBinder {
}
