/*
 * Declares how flow fragments are replaced, added, read back and removed from the top.
 */
package com.melriro.core.draft.native_ui;

public interface IFragmentManager
{
    void replaceGlassesOnFragment(GlassesonFragment glassesonFragment);
    void addGlassesOnFragment(GlassesonFragment glassesonFragment);
    GlassesonFragment getGlassesonFragment();
    void removeGlassesonTopFragment(GlassesonFragment glassesonFragment);
}
