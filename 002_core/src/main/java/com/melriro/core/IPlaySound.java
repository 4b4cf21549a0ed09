/*
 * Sound contract: play or only preload an ISoundType, clear preloads, and queue an orchestrator
 * task by priority.
 */
package com.melriro.core;

public interface IPlaySound {
    void playSound(ISoundType soundType, SoundManager.SoundManagerOnComplete complete, boolean preLoadOnly);
    void clearPreLoadSound();

    void playInstruction(Orchestrator2.IOrchestratorTask task, InstructionPriority priority);
}
