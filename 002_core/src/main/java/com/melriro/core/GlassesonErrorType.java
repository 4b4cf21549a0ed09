/*
 * Two error kinds that carry no instruction data: for every position they report no markers error,
 * null actions, a null sound and animation resource 0.
 */
package com.melriro.core;

import java.util.ArrayList;

public enum GlassesonErrorType implements IGlassesonErrorType
{
    VerticalError,
    FOCUS;

    @Override
    public boolean isMarkersError() {
        return false;
    }

    @Override
    public ArrayList<IInstructionAction> getActions(int position) {
        return null;
    }

    @Override
    public ISoundType getSoundFile(int position) {
        return null;
    }

    @Override
    public int getAnimationRes(int position) {
        return 0;
    }
}
