/*
 * Two link kinds: a web view or a phone number.
 */
package com.melriro.core;

public enum ErrorViewBinderLinkType {
	WEB_VIEW, PHONE_NUMBER;
}
