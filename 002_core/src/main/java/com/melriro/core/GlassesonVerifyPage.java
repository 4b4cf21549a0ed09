/*
 * Empty package-private class with no members or behaviour.
 */
package com.melriro.core;

class GlassesonVerifyPage {

}
