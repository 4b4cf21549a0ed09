/*
 * Observer whose update method does nothing, so notifications sent to it have no effect.
 */
package com.melriro.core;

import java.util.Observable;
import java.util.Observer;

public class ObserverFragmentsToGlobalResult implements Observer{
	
	

	@Override
	public void update(Observable observable, Object data) {
		//should implement in future
	}

}
