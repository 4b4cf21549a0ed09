/*
 * Collects numbered stages of instruction actions: each addStage call stores its actions, in
 * argument order, under the next index starting from 0 and returns this for chaining.
 * getActionsMap hands out the internal map itself.
 */
package com.melriro.core;

import java.util.ArrayList;
import java.util.HashMap;

public class ErrorActions {

	private HashMap<Integer, ArrayList<IInstructionAction>> actionsMap;
	
	private int currentStage = 0;


	public ErrorActions() {
		this.actionsMap = new  HashMap<Integer, ArrayList<IInstructionAction>>();
	}

	/**
	 * define stage's actions  
	 * specific order
	 */
	public ErrorActions addStage(IInstructionAction... errorAction){
		ArrayList<IInstructionAction> errorsActionsArray = new ArrayList<IInstructionAction>();  
		for (IInstructionAction iErrorAction : errorAction) {
			errorsActionsArray.add(iErrorAction);			
		}
		actionsMap.put(currentStage, errorsActionsArray);
		currentStage++;
		return this;
	}

	public HashMap<Integer, ArrayList<IInstructionAction>> getActionsMap() {
		return actionsMap;
	}
}
