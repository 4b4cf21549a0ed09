/*
 * Plays an Instruction with its InstructionAction and takes a runnable for after the sound
 * completes.
 */
package com.melriro.core;

import com.melriro.core.config.Instruction;

public interface IPlayInstruction {
    public void playInstruction(Instruction instruction, InstructionAction instructionAction, Runnable runnableAfterSoundComplete);
}
