// Replacement for GifImageView of android-gif-drawable (its native library cannot load on the JVM):
// an ImageView that shows GIF resources as a GifDrawable and any other image as a plain ImageView does.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        GifDrawable gif = loadGif(resId);
        if (gif != null) {
            setImageDrawable(gif);
        } else {
            super.setImageResource(resId);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        GifDrawable gif = loadGif(resId);
        if (gif != null) {
            setBackground(gif);
        } else {
            super.setBackgroundResource(resId);
        }
    }

    private GifDrawable loadGif(int resId) {
        if (resId == 0) {
            return null;
        }
        try {
            return new GifDrawable(getResources(), resId);
        } catch (IOException | Resources.NotFoundException e) {
            return null; // not a GIF file: shown the ordinary way
        }
    }
}
