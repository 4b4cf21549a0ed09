/*
 * Singleton recording, in order, the ids of executed instruction actions, plus the last id and how
 * many times it repeated right after itself.
 */
package com.melriro.core;

import java.util.ArrayList;

public class LastInstructionActionsHolder {
    private ArrayList<String> executedInstructionActions = new ArrayList<>();
    private String lastInstructionActionId = "";
    private int lastInstructionActionCount;

    private static LastInstructionActionsHolder mInstance= null;

    public static LastInstructionActionsHolder getInstance(){
        if(mInstance == null)
            mInstance = new LastInstructionActionsHolder();
        return mInstance;
    }

    /**
     * Returns the live list, so changes made by the caller affect this holder.
     */
    public ArrayList<String> getExecutedInstructionActions() {
        return executedInstructionActions;
    }

    public String getLastInstructionActionId() {
        return lastInstructionActionId;
    }

    public int getLastInstructionActionCount() {
        return lastInstructionActionCount;
    }

    public void resetExecutedInstructionActions() {
        lastInstructionActionId = "";
        lastInstructionActionCount = 0;
        executedInstructionActions.clear();
    }

    public void setInstructionAction(InstructionAction instructionAction) {
        // A null action clears only the remembered id; the count and the list stay.
        if(instructionAction == null)
        {
            lastInstructionActionId = "";
            return;
        }

        // Example: ids A, A, A, B give counts 0, 1, 2, 0 and the list A, A, A, B. The count is
        // repeats, not occurrences.
        if(lastInstructionActionId != null && lastInstructionActionId.equals(instructionAction.getId())) {
            lastInstructionActionCount++;
        } else {
            lastInstructionActionCount = 0;
        }

        lastInstructionActionId = instructionAction.getId();
        executedInstructionActions.add(lastInstructionActionId);
    }
}
