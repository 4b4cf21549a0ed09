/*
 * Declares a flow that is initialised and then yields its fragment classes.
 */
package com.melriro.core.draft;

import com.melriro.core.draft.native_ui.GlassesonFragment;

import java.util.List;

public interface IFlowList {
    void init();
    List<Class<? extends GlassesonFragment>> getFlowList();
}
