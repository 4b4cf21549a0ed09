/*
 * Data contract for one tutorial screen: title, icon, content, primary and secondary buttons with
 * their actions and analytics events, media resources, links and timing. Most setters return an
 * ITutorialBinder, so a screen can be configured in one chained expression, but setButtonModel and
 * setLinkButton return void and end a chain. setNextTutorial lets one binder point at a following
 * TutorialFragment, and setBinderByError fills fields from an IGlassesOnErrors value.
 */
package com.melriro.core;

import com.melriro.core.menu.GlassesOnWebViewFragment;

import java.util.ArrayList;

public interface ITutorialBinder {
    public String getTitle();

	public int getIconResource();

    public String getContent();

    public String getButtonText();

	public String getSecondaryButtonText();

    public MixpanelEventNew getMixpanelEvent();

	public ITutorialBinder setMixpanelEvent(MixpanelEventNew event);

    public Runnable getButtonAction();

	public Runnable getSecondaryButtonAction();

	public String getVideoPath();

    public ITutorialBinder setTitle(String title);

	public ITutorialBinder setIconResource(int resource);

	public ITutorialBinder setContent(String content);

	public ITutorialBinder setButtonText(String buttonText);

	public ITutorialBinder setSecondaryButtonText(String buttonText);

	public ITutorialBinder setVideoPath(String videoPath);

	/**
	 * The primary button's action type is a CopyGlassErrorViewBinderActions value, which
	 * getActionType returns; the secondary button has its own setter below.
	 */
	public ITutorialBinder setActionType(CopyGlassErrorViewBinderActions actionType);

	public CopyGlassErrorViewBinderActions getActionType();

	public ITutorialBinder setSecondaryButtonActionType(CopyGlassErrorViewBinderActions secondaryButtonActionType);

	public ITutorialBinder setBinderByError(IGlassesOnErrors error);

	ITutorialBinder setAction(Runnable action);

	ITutorialBinder setSecondaryAction(Runnable action);

	ITutorialBinder setNextTutorial(TutorialFragment nextFragment);

	TutorialFragment getNextTutorial();

	ISoundType[] getSoundFiles();

	ITutorialBinder setSoundFiles(ISoundType[] soundFiles);

	/**
	 * Takes a link and two title texts in one call; getLinkType, getLink and getLinkFragment are
	 * the link-side getters.
	 */
	ITutorialBinder setWebLink(String setupFTUELink, String doctorFinderWebPageTitleText, String doctorFinderWebPageLinkTitleText);

	ITutorialBinder setPhoneNumber(String phoneNumber);

	ErrorViewBinderLinkType getLinkType();

	String getLink();

	GlassesOnWebViewFragment getLinkFragment();

	ITutorialBinder setImageBackground(GlassesonResource image);

	ITutorialBinder setVideoResource(GlassesonResource video);

	ITutorialBinder setSoundResources(ArrayList<GlassesonResourceSound> sounds);

	ITutorialBinder setTutorialType(TutorialType tutorialType);

	/**
	 * The value is a count of seconds; getTutorialNextButtonDelayInSeconds is its paired getter.
	 */
	ITutorialBinder setTutorialNextButtonDelayInSeconds(int tutorialNextButtonDelayInSeconds);

	GlassesonResource getImageBackground();

	GlassesonResource getVideoResource();

	ArrayList<GlassesonResourceSound> getSoundResources();

	TutorialType getTutorialType();

	boolean isVideoTutorial();

	String getImageInCenter();

	void setButtonModel(ButtonModel buttonModel);

	void setLinkButton(ButtonModel linkButton);

	ButtonModel getLinkButton();

	MixpanelEventNew getButtonMixpanelEvent();

	MixpanelEventNew getSecondaryButtonMixpanelEvent();

	int getTutorialNextButtonDelayInSeconds();
}
