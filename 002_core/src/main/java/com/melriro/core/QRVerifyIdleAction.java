/*
 * Action carrying no data of its own beyond what BaseAction parses.
 */
package com.melriro.core;

public class QRVerifyIdleAction extends BaseAction {
}
