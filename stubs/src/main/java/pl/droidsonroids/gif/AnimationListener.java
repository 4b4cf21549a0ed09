// Replacement for AnimationListener of android-gif-drawable (its native library cannot load on the JVM):
// told by GifDrawable each time the animation has played through once.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
