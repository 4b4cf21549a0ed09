/*
 * Declares how a flow's fragment classes are loaded and how fragments are picked from them: first,
 * next, previous, a given class, or whether the last is reached.
 */
package com.melriro.core.draft.native_ui;

import java.util.List;

public interface IFragmentConfig
{
    void loadFragments(List<Class<? extends GlassesonFragment>> fragments);

    GlassesonFragment getStartFragment();

    GlassesonFragment getNextFragment(GlassesonFragment fragment);

    GlassesonFragment getPreviousFragment(GlassesonFragment fragment);

    GlassesonFragment getSpecipicFragment(Class<? extends GlassesonFragment> fragment);

    boolean isLastFragment();
}
