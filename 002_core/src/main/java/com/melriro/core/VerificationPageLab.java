/*
 * A VerificationPage subtype with no members of its own, handled by its own page handler.
 */
package com.melriro.core;

public class VerificationPageLab extends VerificationPage {
}
