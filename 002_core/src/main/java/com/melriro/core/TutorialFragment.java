/*
 * Shows one tutorial step in one of two modes, chosen by the bound ITutorialBinder: a looping
 * video on a TextureView, or a text page with a title, body, optional background, centered image
 * and link. The binder must be handed over through setBinder before onCreateView, which calls bind
 * to fill the views and track an analytics event. onResume plays the binder's sounds one after
 * another through the host's IPlaySound. The video player is built in onSurfaceTextureAvailable
 * from videoPath, which bind or setVideo must set first, and it is released on every pause. Host
 * callbacks are picked up in onAttach by testing which interfaces the context implements.
 */
package com.melriro.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TutorialFragment extends Fragment implements TextureView.SurfaceTextureListener, ITurotial {
    /**
     * The runtime class's simple name, so subclasses log under their own name.
     */
    protected String Tag = getClass().getSimpleName();
    protected Button button;
    private View v;
    private TextureView videoView;
    private MediaPlayer mMediaPlayer;
    protected ImageView placeholder;
    protected ITutorialFramgnets mListener;
    private RelativeLayout tutorial_text_layout;
    private boolean restartOnResume;
    private int lastPosition = 0;
    /**
     * Wraps the one player: init runs in onSurfaceTextureAvailable, and pause plus release run in
     * onPause.
     */
    protected MediaPlayerBuilder mediaPlayerBuilder = new MediaPlayerBuilder();
    /**
     * The last SurfaceTexture handed to onSurfaceTextureAvailable.
     */
    private SurfaceTexture surface;
    private IManipulateView iManipulateView;
    private int video_res;
    protected TutorialFragment tutorialFragment;
    private Runnable dismissCheckmark;
    private int loopCount = 0;
    protected IPlaySound iPlaySound;
    protected IApplication iApplication;
    private ITutorialBinder tutorialBinder;
    protected Runnable nextTutorialRunnable;
    private ISoundType[] soundFiles;
    private INavigationActions iNavigationActions;
    protected RelativeLayout bottomLayout;
    private TextView linkText;
    /**
     * Name of the res/raw entry that onSurfaceTextureAvailable loads; set by
     * setVideoTutorialFromServer or setVideo.
     */
    private String videoPath;
    private GlassesonResourceSound[] soundSdFiles;
    private String button_text;
    private GlassesonResource placeholder_img;
    /**
     * A fresh copy is made on each resume and consumed as a queue, so the binder's own list is
     * never emptied.
     */
    private ArrayList<GlassesonResourceSound> glassesonResourceSounds;
    private Runnable buttonAction;
    private RelativeLayout image_in_center_relative;
    private ImageView imageInCenter;
    protected IDialog iDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up only here, so every method that touches button, placeholder,
        // videoView or the layouts must run after onCreateView.
        v = inflater.inflate(R.layout.tutorial_fragment, container, false);
        button = (Button) v.findViewById(R.id.btn);
        bottomLayout = (RelativeLayout) v.findViewById(R.id.bottomView);

        tutorial_text_layout = (RelativeLayout) v.findViewById(R.id.tutorial_text_layout);
        videoView = (TextureView) v.findViewById(R.id.tutorial_video);
        videoView.setSurfaceTextureListener(this);
        placeholder = (ImageView) v.findViewById(R.id.placeholder);
        Log.i(Tag, "onCreateView");

            // With no binder set, the views stay as the layout defines them and no event is
            // tracked.
            if (tutorialBinder != null) {
                bind(tutorialBinder);
                if (tutorialBinder.getMixpanelEvent() != null) {
                    MixPanelBuilder.getInstance(getActivity()).trackEvent(tutorialBinder.getMixpanelEvent());
                } else {
                    // When the binder has no event of its own, an error page-view event carrying
                    // the tutorial title is logged instead.
                    MixPanelBuilder.getInstance(getActivity()).trackEvent("pv mobile error", tutorialBinder.getTitle(), MixpanelEvent.pv, MixpanelCategory.critical);
                }
            }
        return v;
    }

    @Override
    public void onResume() {
        // The list is copied because playTutorialBinderSounds removes items, so each resume
        // replays the full list from the start.
        if (tutorialBinder != null && tutorialBinder.getSoundResources() != null) {
            glassesonResourceSounds = new ArrayList<>(tutorialBinder.getSoundResources());
            playTutorialBinderSounds(glassesonResourceSounds);
        }
        // A surface that stayed attached through the pause gets no new onSurfaceTextureAvailable,
        // so the player released in onPause is built on it again here.
        if (videoView != null && videoView.isAvailable()) {
            onSurfaceTextureAvailable(videoView.getSurfaceTexture(), videoView.getWidth(), videoView.getHeight());
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(Tag, "onCreateView");
        // The player is paused and then released on each pause. Playback comes back in onResume on
        // a surface that is still available, or when a new one triggers onSurfaceTextureAvailable.
        mediaPlayerBuilder.onPauseMediaPlayer();
        mediaPlayerBuilder.releaseMediaPlayer();
        super.onPause();
    }

    public void setDismissCheckmarkRunnable(Runnable dismissCheckmark) {
        this.dismissCheckmark = dismissCheckmark;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        // A nextAnim of 0 means no animation resource was given, and returning null leaves the
        // transition to the fragment's default handling.
        if (nextAnim != 0) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The dismiss callback runs when the transition starts, not when it ends.
                    if (dismissCheckmark != null)
                        dismissCheckmark.run();
                    Log.i(Tag, "onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i(Tag, "onAnimationEnd");
                    if (videoView != null) {
                        if (videoView.getVisibility() == View.VISIBLE) {
                        }
                    }
                }


                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            return anim;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each interface is taken only if the host implements it, otherwise the field stays null;
        // the click handler in bind and the sound playback from onResume call iPlaySound without a
        // check.
        if (context instanceof ITutorialFramgnets) {
            mListener = (ITutorialFramgnets) context;

        }
        if (context instanceof IManipulateView) {

            iManipulateView = (IManipulateView) context;
        }

        if (context instanceof IPlaySound) {

            iPlaySound = (IPlaySound) context;

        }

        if (context instanceof IApplication) {
            iApplication = (IApplication) context;
        }

        if (context instanceof INavigationActions) {
            iNavigationActions = (INavigationActions) context;
        }
    }

    /**
     * Switches to text mode: hides the video, shows the text layout and fills the three text
     * views; placeholder_img is a drawable resource id.
     */
    protected void setTutorialText(String text, String button_text, String title_text, int placeholder_img, String large_title) {
        placeholder.setBackgroundResource(placeholder_img);
        videoView.setVisibility(View.INVISIBLE);
        bottomLayout.setBackgroundColor(0xff00);
        tutorial_text_layout.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.btn_border);
        button.setText(button_text);
        ((TextView) v.findViewById(R.id.large_title)).setText(large_title);
        ((TextView) v.findViewById(R.id.tutorial_text)).setText(text);
        ((TextView) v.findViewById(R.id.small_title)).setText(title_text);
    }

    /**
     * Hides the bottom bar and fades it back in once the timer ends; for example, 3 gives a 3000
     * ms timer ticking each second whose ticks do nothing.
     */
    protected void displayNextButtonAfterDelay(int delayInSeconds) {
        bottomLayout.setVisibility(View.INVISIBLE);
        new CountDownTimer(delayInSeconds * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The timer can outlive the fragment, so the bar is shown only while the fragment
                // is still attached and visible.
                if (getActivity()!=null && isVisible() && getResources()!=null) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                }
            }

        }.start();
    }


    /**
     * Sets up video mode from binder resources; drawables are resolved by name, and videoPath must
     * be non-null because its path is read without a check.
     */
    protected void setVideoTutorialFromServer(GlassesonResource videoPath, String button_text, GlassesonResource placeholder_img) {

        int delayInSeconds = tutorialBinder.getTutorialNextButtonDelayInSeconds();
        // A delay of 0 or less leaves the bottom bar as it is.
        if (delayInSeconds > 0){
            displayNextButtonAfterDelay(delayInSeconds);
        }

        this.button_text = button_text;
        this.placeholder_img = placeholder_img;

        if (placeholder_img!=null && placeholder_img.getPath() != null) {
            // getIdentifier returns 0 when no drawable of that name exists.
            int resID = getResources().getIdentifier(placeholder_img.getPath(), "drawable", getActivity().getPackageName());
            placeholder.setBackgroundResource(resID);
            placeholder.setVisibility(View.VISIBLE);
        }

        tutorial_text_layout.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.btn_border_transperent);

        button.setText(button_text);

        // Only the path is stored here; playback starts later in onSurfaceTextureAvailable.
        this.videoPath = videoPath.getPath();
    }


    /**
     * Video mode for a local raw resource id; unlike the server path, the button is shown at once
     * through iShowButton.
     */
    protected void setVideo(int video_res, String button_text, int placeholder_img, IShowButton iShowButton) {
        Log.i(getTag(), "setVideo");
        placeholder.setBackgroundResource(placeholder_img);
        placeholder.setVisibility(View.VISIBLE);

        tutorial_text_layout.setVisibility(View.INVISIBLE);

        videoView.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.btn_border_transperent);

        button.setText(button_text);

        iShowButton.show();

        this.video_res = video_res;
        // Playback loads raw/<videoPath>, so the resource's name is kept as the path.
        this.videoPath = getResources().getResourceEntryName(video_res);


    }


    /**
     * Hides the placeholder once the first video frame renders or buffering ends; returning false
     * marks the info as not handled.
     */
    final MediaPlayer.OnInfoListener onInfoToPlayStateListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(final MediaPlayer mp, int what, int extra) {

            Log.i("onInfoToPlay", "what" + what);
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                placeholder.setVisibility(View.GONE);
            }
            if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                placeholder.setVisibility(View.GONE);
            }


            return false;
        }
    };


    public TutorialFragment() {
        // Required empty public constructor
    }


    public void setListener(ITutorialFramgnets mListener) {
        this.mListener = mListener;
    }

    public ITutorialFramgnets getmListener() {
        return mListener;
    }


    public TutorialFragment getTutorialFragment() {
        return this;
    }

    public IManipulateView getiManipulateView() {
        return iManipulateView;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d("Tutorial", "onSurfaceTextureAvailable");
        System.gc();
        this.surface = surface;

        mediaPlayerBuilder.init();
        mediaPlayerBuilder.setSurface(new Surface(surface))
                .setVideo("android.resource://" + getActivity().getPackageName() + "/raw/" + videoPath, getContext())
                .prepare(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                        mp.start();
                        // Only on API 17 (JELLY_BEAN_MR1) and above does this request focus and
                        // attach the listeners that hide the placeholder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            videoView.requestFocus();
                            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(final MediaPlayer mp, int what, int extra) {
                                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                        placeholder.setVisibility(View.GONE);
                                    }
                                    if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                                        placeholder.setVisibility(View.GONE);
                                    }
                                    return false;
                                }
                            });
                            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    // Per MediaPlayer's contract, returning false from onError
                                    // leads to the completion listener being called.
                                    return false;
                                }
                            });
                        }
                    }
                })
                .setAudioStreamType(AudioManager.STREAM_MUSIC);




    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("Tutorial", "onSurfaceTextureSizeChanged");

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d("Tutorial", "onSurfaceTextureDestroyed");
        // Returning true lets the view release the SurfaceTexture after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    @Override
    public void showVideoButton() {


    }

    @Override
    public void playTutorialSound() {


    }

    @Override
    public void onBackPressed() {


    }

    @Override
    public void setBinder(ITutorialBinder tutorialBinder) {


        this.tutorialBinder = tutorialBinder;
    }

    @Override
    public void bind(final ITutorialBinder tutorialBinder) {
        // A tap disables the button before running the binder's action, so a second tap cannot run
        // it twice, and clears preloaded sounds; the button's event is tracked even when there is
        // no action.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tutorialBinder.getButtonAction() != null) {
                    button.setClickable(false);
                    iPlaySound.clearPreLoadSound();
                    tutorialBinder.getButtonAction().run();
                }
                if (tutorialBinder.getButtonMixpanelEvent() != null) {
                    MixPanelBuilder.getInstance(getActivity()).trackEvent(tutorialBinder.getButtonMixpanelEvent());
                }

            }
        });

        // Picks video mode or text mode from the binder.
        if (tutorialBinder.isVideoTutorial()) {
            setVideoTutorialFromServer(tutorialBinder.getVideoResource(), tutorialBinder.getButtonText(), tutorialBinder.getImageBackground());
        } else {
            videoView.setVisibility(View.INVISIBLE);
            tutorial_text_layout.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.btn_border);
            bottomLayout.setBackgroundColor(Color.TRANSPARENT);

            GlassesonResource bg_image = tutorialBinder.getImageBackground();
            if (bg_image != null && bg_image.getPath() != null) {
                int resID = getResources().getIdentifier(bg_image.getPath(), "drawable", getActivity().getPackageName());
                placeholder.setBackgroundResource(resID);
                placeholder.setVisibility(View.VISIBLE);
            }

            ((TextView) v.findViewById(R.id.large_title)).setText(tutorialBinder.getTitle());
            ((TextView) v.findViewById(R.id.tutorial_text)).setText(tutorialBinder.getContent());
            ((TextView) v.findViewById(R.id.small_title)).setText("");
            // The link row is shown only when the binder supplies a link button.
            ButtonModel linkButton = tutorialBinder.getLinkButton();
            if (linkButton != null) {
                setLinkButton(linkButton);
            }

            button.setText(tutorialBinder.getButtonText());

            // The centered image is given as a drawable name and is resolved in the same way as
            // the background.
            if (tutorialBinder.getImageInCenter() != null){
                image_in_center_relative = (RelativeLayout) v.findViewById(R.id.image_in_center_relative);
                image_in_center_relative.setVisibility(View.VISIBLE);
                imageInCenter = (ImageView) v.findViewById(R.id.image_in_center);
                int resID = getResources().getIdentifier(tutorialBinder.getImageInCenter(), "drawable", getActivity().getPackageName());
                imageInCenter.setImageResource(resID);
            }

        }
    }

    /**
     * Treats the list as a queue: it removes the head, plays it, and the completion callback
     * recurses on the rest; [a, b] plays a, then b once a completes, then stops on the empty list.
     */
    private void playTutorialBinderSounds(final ArrayList<GlassesonResourceSound> soundResources) {
        if (soundResources!=null &&  soundResources.size() > 0) {
            ISoundType sound = soundResources.remove(0);
            iPlaySound.playSound(sound, new SoundManager.SoundManagerOnComplete() {
                @Override
                public void onCompleteSound() {
                    playTutorialBinderSounds(soundResources);
                }
            }, true);
        }
    }


    private ISoundType getNextSoundFromQueue(int soundIndex) {

        return null;
    }

    private void setLinkButton(final ButtonModel linkButton) {
        // Tapping the link text replaces NextActionService's pending actions with the button's
        // actions and runs them.
        linkText = (TextView) v.findViewById(R.id.link_text);


        linkText.setVisibility(View.VISIBLE);
        // Linkify.ALL turns on every autolink type: web, email, phone and map.
        linkText.setAutoLinkMask(Linkify.ALL);
        linkText.setText(linkButton.buttonTitle);
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NextActionService.getInstance().setActions(linkButton.actions);
                NextActionService.getInstance().executeActions();
            }
        });
    }

    /**
     * Returns the link text with hyphens removed, so "12-34" becomes "1234"; setLinkButton must
     * have run first.
     */
    public String getPhoneNumber() {
        return linkText.getText().toString().replaceAll("-", "");
    }

    /**
     * Adds the navigation bar height to the bottom margin when it is positive; every call adds it
     * again.
     */
    protected void addBottomMarginToBackgroundWhenNavBarShow(RelativeLayout bottomLayout) {
        int navHeight = iApplication.haveNavigationBar();
        if (navHeight > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            lp.bottomMargin += navHeight;
            bottomLayout.setLayoutParams(lp);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root view is dropped, so bind and setLinkButton need a new onCreateView before they
        // can run again.
        v = null;
    }

    public void replayVideo() {
        mediaPlayerBuilder.rePlayOnResume();
    }

    public void onButtoniClick() {

    }

    /**
     * Replaces the click listener set in bind; the button is made unclickable before the action
     * runs and is not re-enabled here.
     */
    public void setButtonAction(final Runnable buttonAction) {
        this.buttonAction = buttonAction;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setClickable(false);
                buttonAction.run();
            }
        });
    }
}
