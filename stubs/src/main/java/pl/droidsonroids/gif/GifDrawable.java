// Replacement for GifDrawable of android-gif-drawable (its native library cannot load on the JVM): shows
// the GIF's first frame (decoded by BitmapFactory) and, while running, tells its AnimationListeners at the
// end of each loop, timed from the frame delays and loop count read from the GIF blocks.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap bitmap;
    private long loopDurationMs;
    private int loopCount = 1; // without a NETSCAPE2.0 block a GIF plays once; 0 means forever
    private int loop;
    private boolean running;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            int completed = loop++;
            running = loopCount == 0 || loop < loopCount;
            if (running) {
                main.postDelayed(this, loopDurationMs);
            }
            for (AnimationListener listener : listeners) {
                listener.onAnimationCompleted(completed);
            }
        }
    };

    /** Reads a GIF resource and starts playing it; throws IOException when the resource is no GIF. */
    public GifDrawable(Resources res, int id) throws IOException {
        byte[] data = readAll(res.openRawResource(id));
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("Not a GIF file");
        }
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("Cannot decode GIF");
        }
        readTiming(data);
        start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Walks the GIF blocks: sums the frame delays into loopDurationMs and reads the loop count. */
    private void readTiming(byte[] b) {
        int pos = 13 + colorTableSize(b[10]);
        int delayMs = 100;
        try {
            while (pos < b.length) {
                int block = b[pos++] & 0xff;
                if (block == 0x21) { // extension: label, then sub-blocks
                    int label = b[pos++] & 0xff;
                    if (label == 0xF9) {
                        int delay = (b[pos + 2] & 0xff) | (b[pos + 3] & 0xff) << 8;
                        delayMs = delay < 2 ? 100 : delay * 10; // as browsers treat 0 and 1
                    } else if (label == 0xFF && new String(b, pos + 1, 11, "US-ASCII").equals("NETSCAPE2.0")) {
                        loopCount = (b[pos + 14] & 0xff) | (b[pos + 15] & 0xff) << 8;
                    }
                    pos = skipSubBlocks(b, pos);
                } else if (block == 0x2C) { // image: descriptor, colour table, LZW code size, sub-blocks
                    loopDurationMs += delayMs;
                    pos = skipSubBlocks(b, pos + 9 + colorTableSize(b[pos + 8]) + 1);
                } else {
                    break; // trailer
                }
            }
        } catch (IndexOutOfBoundsException | IOException e) {
            // truncated file: keep what was read
        }
        loopDurationMs = Math.max(loopDurationMs, 100);
    }

    private static int colorTableSize(byte packed) {
        return (packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0;
    }

    private static int skipSubBlocks(byte[] b, int pos) {
        while (b[pos] != 0) {
            pos += (b[pos] & 0xff) + 1;
        }
        return pos + 1;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            main.postDelayed(loopEnd, loopDurationMs);
        }
    }

    @Override
    public void stop() {
        running = false;
        main.removeCallbacks(loopEnd);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Plays again from the first loop. */
    public void reset() {
        stop();
        loop = 0;
        start();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
