/*
 * Builds a horizontal three-step progress header and slides it between steps. The constructor runs
 * initView, which stacks a shadow, a white band and an inner animHeader holding a line and three
 * title-and-dot groups. A layout listener then places the groups at quarter points of a header
 * twice the screen width. startHeaderAnimation translates animHeader so the requested step's group
 * lands where the first group sat, moves the line the opposite way, and fills that step's dot when
 * the slide ends. toAnimation and fromAnimation carry the last offset between calls, so each slide
 * starts where the previous one stopped.
 */
package com.melriro.core.draft.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melriro.core.HeaderDataAnimation;
import com.melriro.core.LineDrawView;
import com.melriro.core.R;
import com.melriro.core.fonts.MontserratLightTextView;

public class HeaderView extends RelativeLayout {


    private LineDrawView lineDrawView;

    /**
     * Last target translationX of animHeader; zero means no slide has run yet, so the first slide
     * starts from the 0 held in fromAnimation.
     */
    private int toAnimation = 0;
    private int fromAnimation = 0;

    private HeaderView headerView;


    private  DisplayMetrics displayMetrics;

    /**
     * Half the screen width in pixels (header_width / 4); it is the first group's centre and the
     * unit step distance used when computing slide offsets.
     */
    private int header_width_quarter;

    private ImageView dotimage;
    private ImageView dotimage2;
    private ImageView dotimage3;

    private RelativeLayout animHeader;

    private RelativeLayout childLayout;
    private RelativeLayout childLayout2;
    private RelativeLayout childLayout3;

    private  Paint paint = new Paint();

   private float  title_text_width,title_text_width2, title_text_width3;

    private String title;

    public HeaderView(Context context, IHeaderConfig config) {
        super(context);
        initView();
    }

    /**
     * Builds the whole view tree once from the constructor; the other methods use the fields
     * assigned here (child layouts, dots, titles) without creating them.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(){

        this.headerView=this;
        displayMetrics= getContext().getResources().getDisplayMetrics();

        float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

        // The header spans twice the screen width so later steps start off screen; e.g. a 1080 px
        // screen gives header_width 2160 and header_width_quarter 540.
        final int header_width=  2*displayMetrics.widthPixels;
        header_width_quarter = header_width / 4;

        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The extra 400 px matches the largest of the +200 and +400 offsets given to the second
        // and third groups; with a 1080 px screen the outer width is 2560.
        lp.width= header_width + 400;


        this.setLayoutParams(lp);

        final RelativeLayout.LayoutParams  animHeaderLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Band height is density*25 + 30.5 truncated, e.g. (int)(3*25 + 30.5) = 105 px at density
        // 3.
        final RelativeLayout.LayoutParams animHeaderWhiteBgLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int)(displayMetrics.density*25+25+5.5));

        final RelativeLayout.LayoutParams  animHeaderShadowLp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int)(displayMetrics.density*5));

        final RelativeLayout.LayoutParams childLp=
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams childLp2=
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams childLp3=
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        final RelativeLayout.LayoutParams textLp=
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams textLp2=
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams textLp3=
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        final RelativeLayout.LayoutParams imgLp=
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams imgLp2=
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams imgLp3=
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        final RelativeLayout.LayoutParams lineLp= new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        animHeader = new RelativeLayout(getContext());
        animHeader.setId(10);


        lineDrawView = new LineDrawView(getContext());
        lineDrawView.setId(14);

        lineDrawView.setBackgroundColor(getResources().getColor(R.color.blue_dot));

        lineLp.height=8;




        // At density 3 the 8 px line starts at 75 + 26 = 101 px, while each title group starts 25
        // px down.
        lineLp.topMargin= (int)(displayMetrics.density*25)+26;

        animHeader.addView(lineDrawView,lineLp);

        childLayout = new RelativeLayout(getContext());

        final MontserratLightTextView title_text = new MontserratLightTextView(getContext());
        // Titles get ids 1 to 3 so each dot's BELOW rule in its own group can refer to its title.
        title_text.setId(1);
        title_text.setText(title);
        title_text.setTextColor(getResources().getColor(R.color.header_gray));

        // Kept as a field so setTitle can change the first step's label after construction.
        this.title_text= title_text;


        if(title!=null){
            title_text_width=paint.measureText(title);
        }

        dotimage = new ImageView(getContext());
        dotimage.setId(4);
        dotimage.setImageResource(R.drawable.circle_dot_blue);
        dotimage.setBackgroundColor(Color.TRANSPARENT);

        imgLp.addRule(RelativeLayout.BELOW, title_text.getId());
        imgLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Each dot sits half the line height (4 px) below its title.
        imgLp.topMargin=lineLp.height/2;

        // Once laid out, size the line to a quarter of the header and position the three steps.
        dotimage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lineLp.width= header_width/4;
                lineDrawView.requestLayout();
                // Centres the first group on x = quarter; the second and third get +200 and +400
                // px, e.g. at quarter 540 they land at 1280 and 2020, replacing the setX calls
                // made during construction. The listener stays registered, so this runs again on
                // every layout pass.
                childLayout.setX(header_width /4 - childLayout.getWidth()/2);
                // getChildLayoutWidth adds the same 200 and 400 px, so the slide offsets only line
                // up while both places use equal values.
                childLayout2.setX(header_width /4*2+200);
                childLayout3.setX(header_width /4*3+400);
            }
        });
        childLp.topMargin=25;

        childLayout.addView(title_text,textLp);
        childLayout.addView(dotimage,imgLp);

        animHeader.addView(childLayout,childLp);


        childLayout2 = new RelativeLayout(getContext());
        // Provisional position before the first layout; the layout listener later sets quarter*2 +
        // 200.
        childLayout2.setX(header_width /4*2);

        final MontserratLightTextView title_text2 = new MontserratLightTextView(getContext());
        title_text2.setId(2);
        String title2= "SCALE";
        title_text2.setText(title2);
        title_text2.setTextColor(getResources().getColor(R.color.header_gray));
        title_text_width2=paint.measureText(title2);

        dotimage2 = new ImageView(getContext());
        // Later steps start with a bordered dot; fillDot switches it to the solid drawable the
        // first step shows from the start.
        dotimage2.setImageResource(R.drawable.circle_dot_blue_border);

        imgLp2.addRule(RelativeLayout.BELOW, title_text2.getId());
        imgLp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgLp2.topMargin=lineLp.height/2;

        childLp2.topMargin= 25;

        childLayout2.addView(title_text2,textLp2);
        childLayout2.addView(dotimage2,imgLp2);

        animHeader.addView(childLayout2,childLp2);


        childLayout3 = new RelativeLayout(getContext());
        childLayout3.setX(header_width /4*3);

        final MontserratLightTextView  title_text3 = new MontserratLightTextView(getContext());
        title_text3.setId(3);
        String title3= "ANALYZE";
        title_text3.setText(title3);
        title_text3.setTextColor(getResources().getColor(R.color.header_gray));
        // Kept as a field so startHeaderAnimation and setResultsTitle can replace this label.
        this.title_text3=title_text3;
        title_text_width3=paint.measureText(title3);

        dotimage3 = new ImageView(getContext());
        dotimage3.setImageResource(R.drawable.circle_dot_blue_border);

        imgLp3.addRule(RelativeLayout.BELOW, title_text3.getId());
        imgLp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgLp3.topMargin=lineLp.height/2;

        childLp3.topMargin= 25;

        childLayout3.addView(title_text3,textLp3);
        childLayout3.addView(dotimage3,imgLp3);

        animHeader.addView(childLayout3,childLp3);

        View whiteBand = new View(getContext());
        whiteBand.setBackgroundColor(getResources().getColor(R.color.white));

        View shadow = new View(getContext());
        shadow.setBackgroundResource(R.drawable.shadow_border);


        // Children draw in insertion order: shadow, then the white band over it, then animHeader
        // on top. At density 3 the shadow spans 100 to 115 px and the band ends at 105 px, so only
        // the shadow's lower 10 px show.
        animHeaderShadowLp.topMargin=  (int)(displayMetrics.density*25) + 25;
        addView(shadow,animHeaderShadowLp);
        addView(whiteBand,animHeaderWhiteBgLp);

        addView(animHeader,animHeaderLp);

    }

    public void onUpdate(ViewTreeObserver.OnGlobalLayoutListener layoutListener) {

    }

    /**
     * Null input does nothing. multiple 0 only updates the third label (if a title is given) and
     * calls fillDot, which changes no dot for 0, without sliding. For 1 or 2, animHeader slides
     * for one second so that step's group centre ends at x = quarter.
     */
    public void startHeaderAnimation(final HeaderDataAnimation headerDataAnimation){

        if(headerDataAnimation!=null){

            if(headerDataAnimation.getMultiple()==0){
                if(headerDataAnimation.getTitle()!=null){
                    title_text3.setText(headerDataAnimation.getTitle());

                }

                fillDot(headerDataAnimation);

                return;
            }

            // Chains slides: each new slide starts from the previous target, while on the first
            // one fromAnimation stays 0.
            if(toAnimation!=0){
                fromAnimation=toAnimation;
            }

           // Example: multiple 1, quarter 540 and a 200 px wide second group give -(540 + 100 +
           // 200) = -840, moving that group's centre from 1280 + 100 = 1380 to 540.
           toAnimation = (header_width_quarter*headerDataAnimation.getMultiple()
                   +
                           getChildLayoutWidth(headerDataAnimation.getMultiple()))*(-1);

            ObjectAnimator animationHeader = ObjectAnimator.ofFloat(animHeader, "translationX", fromAnimation, toAnimation);
            animationHeader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Log.d("CALC-UPDATE",animation.toString()+", animationHeader.getAnimatedValue "+animationHeader.getAnimatedValue());
                }
            });
            animationHeader.setDuration(1000);

            animationHeader.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The line moves by the opposite of the header's slide, ending at -toAnimation
                    // inside animHeader. It starts from 0 for step 1, or for step 2 from the
                    // negated animated value read as the slide starts.
                    final Animation animationLineRight = new TranslateAnimation(Animation.ABSOLUTE,
                            getXAnimation(headerDataAnimation.getMultiple(), animationHeader.getAnimatedValue()), Animation.ABSOLUTE,
                            toAnimation*(-1),
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE,0);

                    animationLineRight.setDuration(700);
                    animationLineRight.setRepeatCount(0);
                    animationLineRight.setFillAfter(true);

                    // The no-argument Handler posts to the looper of the thread running
                    // onAnimationStart; attaching after 300 ms with a 700 ms duration makes 300 +
                    // 700 match the header's 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            Log.d("CALC-UPDATE-LINE"," from "+getXAnimation(headerDataAnimation.getMultiple(),
                                    animationHeader.getAnimatedValue())+", to "+ toAnimation*(-1));
                            lineDrawView.setAnimation(animationLineRight);
                        }}, 300);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The reached step's dot is filled only once the slide has finished.
                    fillDot(headerDataAnimation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animationHeader.start();






        }

    }

    /**
     * Returns the start x for the line's counter-movement. ObjectAnimator.ofFloat yields its
     * animated value boxed as a Float, which the cast unboxes for step 2.
     */
    private float getXAnimation(int multiple, Object animatedValue) {
        switch (multiple){
            case 1:
                return 0;
            case 2:
                Log.d("CALC",String.valueOf(animatedValue));
                return -1*(float)animatedValue;

            default:
                return 0;
        }

    }


    /**
     * Distance from a step's quarter mark to its group's centre: half the group's width plus the
     * 200 or 400 px offset from the layout listener. getWidth() reads 0 before the first layout,
     * so the result then counts only the offset.
     */
    private int getChildLayoutWidth(int multiple) {
        switch (multiple){
            case 1:
                return childLayout2.getWidth()/2+200;
            case 2:
                return childLayout3.getWidth()/2+400;
            case 0:
                return 0;

            default:
                return 0;
        }

    }

/**
 * Maps a step number to the dot that follows it; steps other than 1 and 2 give null.
 */
private View getNextDotImage(int step){

    switch (step){

        case 1:
            return dotimage2;
        case 2:
            return dotimage3;
        default:
            return null;
    }

}

    /**
     * Switches the reached step's dot to the solid drawable; values other than 1 or 2 change
     * nothing, and no dot is ever switched back.
     */
    public void fillDot(HeaderDataAnimation headerDataAnimation){

        if(headerDataAnimation.getMultiple() == 1){
        dotimage2.setImageResource(R.drawable.circle_dot_blue);
    }
        if(headerDataAnimation.getMultiple() == 2){
            dotimage3.setImageResource(R.drawable.circle_dot_blue);
        }


    }

    MontserratLightTextView   title_text;
    private MontserratLightTextView title_text3;

    /**
     * Changes the first step's label; title must not be null because it is also passed to
     * measureText.
     */
    public void setTitle(String title) {
       this.title_text.setText(title);
        title_text_width=paint.measureText(title);
    }

    /**
     * Replaces the third step's label at once, as startHeaderAnimation does for multiple 0.
     */
    public void setResultsTitle(String results) {

        title_text3.setText(results);
    }
}
