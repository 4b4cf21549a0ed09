/*
 * Package-private handler that tests a type string with canHandle and processes a String-to-Object
 * map.
 */
package com.melriro.core;

import java.util.Map;

interface IMobileInitHandler {

	void handle(Map<String, Object> map);

	boolean canHandle(String type);
}
