/*
 * Action with no data of its own beyond what BaseAction parses.
 */
package com.melriro.core;

public class ShowCheckmarkAction extends BaseAction {

}
