/*
 * Holds the content of an error or tutorial screen: text, button labels and actions, sounds,
 * media, an optional link and a delay before the next button. Most setters store one value and
 * return this, so calls can be chained. The link is either a web view or a phone number, and the
 * last of setWebLink and setPhoneNumber to be called decides getLink and getLinkType.
 * setButtonModel also fills the button text, and getButtonMixpanelEvent reads its event from that
 * same button model.
 */
package com.melriro.core;

import com.melriro.core.menu.GlassesOnWebViewFragment;
import com.melriro.core.menu.WebViewMode;

import java.util.ArrayList;

public class CopyGlassErrorViewBinder implements ITutorialBinder {

	/**
	 * Defaults to TUTORIAL, so isVideoTutorial is false until setTutorialType(TutorialType.VIDEO)
	 * is called.
	 */
	private TutorialType tutorialType = TutorialType.TUTORIAL;
	private GlassesonResource bg_image;

	/**
	 * Read by getImageInCenter, which returns only its path.
	 */
	private GlassesonResource imageInCenter;

	private String title;
	/**
	 * Protected, unlike the other fields, so subclasses can read the primary action type.
	 */
	protected CopyGlassErrorViewBinderActions actionType;
	private String secondaryButtonText;
	private String buttonText;
	private int iconResource;
	private String content;
	private Runnable action;
	private Runnable secondaryAction;
	private String video;
	private TutorialFragment nextTutorial;

	private ArrayList<GlassesonResourceSound> sound_resources;
	private GlassesonResource videoResource;
	private ArrayList<GlassesonResourceSound> soundResourcesFiles;
	/**
	 * Shared by both link kinds: it holds the link text for a web link and the number itself for a
	 * phone link.
	 */
	private String linkText;
	private CopyGlassErrorViewBinderActions secondaryActionType;
	private ButtonModel linkButton;
	/**
	 * Set by setButtonModel; getButtonMixpanelEvent returns null while it is unset.
	 */
	private ButtonModel button;
	private ISoundType[] soundFiles;
	/**
	 * Seconds before the next button is enabled; 0 unless setTutorialNextButtonDelayInSeconds
	 * changes it.
	 */
	private int delayInSeconds = 0;
	private MixpanelEventNew mixpanelEvent;

	//link stuff
	private ErrorViewBinderLinkType linkType;
	/**
	 * Only built by setWebLink; setPhoneNumber leaves it as it was.
	 */
	private GlassesOnWebViewFragment glassesOnWebViewFragment;

	public String getTitle() {
		return title;
	}

	public int getIconResource() {
		return iconResource;
	}

	public String getContent() {
		return content;
	}

	public String getButtonText() {
		return buttonText;
	}

	@Override
	public String getSecondaryButtonText() {
		return secondaryButtonText;
	}

	public Runnable getButtonAction() {
		return action;
	}

	@Override
	public Runnable getSecondaryButtonAction() {
		return secondaryAction;
	}

	@Override
	public String getVideoPath() {
		return video;
	}

	@Override
	public ITutorialBinder setAction(Runnable action) {
		this.action = action;
		return this;
	}

	@Override
	public ITutorialBinder setSecondaryAction(Runnable action) {
		this.secondaryAction = action;
		return this;
	}

	@Override
	public ITutorialBinder setButtonText(String buttonText) {
		this.buttonText = buttonText;
		return this;
	}

	@Override
	public ITutorialBinder setSecondaryButtonText(String buttonText) {
		this.secondaryButtonText = buttonText;
		return this;
	}

	@Override
	public ITutorialBinder setVideoPath(String videoPath) {
		return null;
	}

	@Override
	public ITutorialBinder setActionType(CopyGlassErrorViewBinderActions copyGlassErrorViewBinderActions) {
		actionType = copyGlassErrorViewBinderActions;
		return this;
	}

	@Override
	public CopyGlassErrorViewBinderActions getActionType() {
		return actionType;
	}

	@Override
	public ITutorialBinder setSecondaryButtonActionType(CopyGlassErrorViewBinderActions copyGlassErrorViewBinderActions) {
		secondaryActionType = copyGlassErrorViewBinderActions;
		return this;
	}

	@Override
	public ITutorialBinder setBinderByError(IGlassesOnErrors glassesOnErrors) {
		return null;
	}

	@Override
	public ITutorialBinder setNextTutorial(TutorialFragment nextTutorial) {

		this.nextTutorial = nextTutorial;
		return this;
	}

	@Override
	public TutorialFragment getNextTutorial() {
		return nextTutorial;
	}

	@Override
	public ISoundType[] getSoundFiles() {
		return soundFiles;
	}

	@Override
	public ITutorialBinder setSoundFiles(ISoundType[] soundFiles) {
		this.soundFiles = soundFiles;
		return this;
	}

	@Override
	public ITutorialBinder setWebLink(String title,String text, String url) {
		linkText = text;
		this.linkType = ErrorViewBinderLinkType.WEB_VIEW;
		this.glassesOnWebViewFragment = new GlassesOnWebViewFragment();
		this.glassesOnWebViewFragment.setTitle(title);
		this.glassesOnWebViewFragment.setMenuMode(WebViewMode.DIALOG);
		this.glassesOnWebViewFragment.setWebUrl(url);
		return this;
	}

	@Override
	public ITutorialBinder setPhoneNumber(String phoneNumber) {
		linkText = phoneNumber;
		this.linkType = ErrorViewBinderLinkType.PHONE_NUMBER;
		return this;
	}

	@Override
	public ErrorViewBinderLinkType getLinkType() {
		return linkType;
	}

	@Override
	public String getLink() {
		return linkText;
	}

	@Override
	public GlassesOnWebViewFragment getLinkFragment() {
		return glassesOnWebViewFragment;
	}


	@Override
	public ITutorialBinder setContent(String content) {
		this.content = content;
		return this;
	}

	@Override
	public ITutorialBinder setTitle(String title) {
		this.title = title;
		return this;
	}

	@Override
	public ITutorialBinder setIconResource(int icon) {
		this.iconResource = icon;
		return this;
	}

	@Override

	public ITutorialBinder setSoundResources(ArrayList<GlassesonResourceSound> sound_resources) {
		this.sound_resources = sound_resources;
		return this;
	}

	@Override
	public ITutorialBinder setVideoResource(GlassesonResource videoResource) {
		this.videoResource = videoResource;
		return this;
	}

	@Override
	public ITutorialBinder setImageBackground(GlassesonResource bg_image) {
		this.bg_image = bg_image;
		return this;
	}

	@Override
	public ITutorialBinder setTutorialType(TutorialType tutorialType) {
		this.tutorialType = tutorialType;
		return this;
	}

	@Override
	public ITutorialBinder setTutorialNextButtonDelayInSeconds(int delayInSeconds) {
		this.delayInSeconds = delayInSeconds;
		return this;
	}

	@Override
	public boolean isVideoTutorial() {
		// Throws NullPointerException if setTutorialType was given null, since equals is called on
		// the field.
		return tutorialType.equals(TutorialType.VIDEO);
	}

	@Override
	public String getImageInCenter() {
		// Returns null both when no center image is set and when it has no path.
		if (imageInCenter != null && imageInCenter.getPath() != null) {
			return imageInCenter.getPath();
		}
		return null;
	}

	@Override
	public GlassesonResource getVideoResource() {
		return videoResource;
	}

	@Override
	public ArrayList<GlassesonResourceSound> getSoundResources() {
		return sound_resources;
	}

	@Override
	public TutorialType getTutorialType() {
		return tutorialType;
	}

	@Override
	public GlassesonResource getImageBackground() {
		return bg_image;
	}
	public void setImageInCenter(GlassesonResource imageInCenter) {
		this.imageInCenter = imageInCenter;
	}

	@Override
	public void setButtonModel(ButtonModel button) {
		this.button = button;
		if(button.buttonTitle != null) {
			setButtonText(button.buttonTitle);
		}
	}

	@Override
	public void setLinkButton(ButtonModel linkButtonModel) {
		this.linkButton = linkButtonModel;
	}

	@Override
	public ButtonModel getLinkButton() {
		return linkButton;
	}

	@Override
	public MixpanelEventNew getMixpanelEvent() {
		return mixpanelEvent;
	}

	@Override
	public ITutorialBinder setMixpanelEvent(MixpanelEventNew mixpanelEvent) {
		this.mixpanelEvent = mixpanelEvent;
		return this;
	}
	@Override
	public MixpanelEventNew getButtonMixpanelEvent() {
		// The event comes from the button model, not from setMixpanelEvent, so it is null until
		// setButtonModel runs.
		if(button != null) {
			return button.mixpanelEvent;
		}
		return null;
	}

	@Override
	public MixpanelEventNew getSecondaryButtonMixpanelEvent() {
		return null;
	}

	@Override
	public int getTutorialNextButtonDelayInSeconds() {
		return delayInSeconds;
	}

}
