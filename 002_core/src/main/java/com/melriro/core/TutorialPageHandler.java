package com.melriro.core;

import android.app.Activity;

/**
 * Shows a TutorialPage natively: a TutorialFragment bound to the page's title, content, images,
 * sounds and button; the button runs the button's actions.
 */
public class TutorialPageHandler implements IPageHandler<TutorialPage> {

    @Override
    public void handle(Activity activity, final TutorialPage page) {
        CopyGlassErrorViewBinder binder = new CopyGlassErrorViewBinder();
        binder.setImageInCenter(page.image_in_center);
        binder.setButtonModel(page.button);
        binder.setTitle(page.title).setContent(page.content).setImageBackground(page.bgImage)
                .setSoundResources(page.sound_resources).setMixpanelEvent(page.mixpanelEvent)
                .setAction(new Runnable() {
                    @Override
                    public void run() {
                        NextActionService.getInstance().setActions(page.button.actions).executeActions();
                    }
                });
        TutorialFragment fragment = new TutorialFragment();
        fragment.setBinder(binder);
        ((IFragmentActions) activity).displayFragment(fragment, 0, R.anim.fadeout, false);
    }
}
