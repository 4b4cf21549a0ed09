/*
 * Chooses camera preview and picture sizes from a device's supported lists, within the limits of
 * an ICameraSizesConfigration. Preview choice keeps only 16:9 sizes, bounds them by the preview
 * width limit and takes the first left. Picture choice takes the ratio of the largest size,
 * filters or sorts by it, bounds the list by the picture limits and sorts again by closeness to
 * that ratio. filter, boundSizes and the comparators are the shared steps.
 */
package com.melriro.core;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class PictureAndPreviewSizeDeterminator {

    private ICameraSizesConfigration cameraSizesConfiguration;

    public PictureAndPreviewSizeDeterminator(ICameraSizesConfigration cameraSizesConfiguration) {
        this.cameraSizesConfiguration = cameraSizesConfiguration;
    }

    /**
     * Keeps, in input order, each size whose long-over-short ratio the predicate accepts; an empty
     * input gives an empty list.
     */
    public List<Camera.Size> filter(Predicate<Float> predicate, List<Camera.Size> sizes) {
        List<Camera.Size> result = new ArrayList<Camera.Size>();

        for (Camera.Size size : sizes) {
            if (predicate.apply(getRequiredRatio(size.width, size.height))) {
                result.add(size);
            }
        }

        return result;
    }

    private interface Predicate<T> {
        // Returns true if the object satisfies some special criteria.
        boolean apply(T object);
    }

    /**
     * Orders by area, largest first.
     */
    private class SizeComperator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            if (size1.height * size1.width < size2.height * size2.width) {
                return 1;
            } else {
                return -1;
            }

        }
    }

    private class SizeRatioComparator3On4 implements Comparator<Camera.Size> {

        private float ratio;

        public SizeRatioComparator3On4(float ratio) {
            if (ratio < 1) {
                ratio = 1 / ratio;
            }

            this.ratio = ratio;
        }

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            float lhs_ratio = (float) (lhs.width) / (float) (lhs.height);
            float rhs_ratio = (float) (rhs.width) / (float) (rhs.height);

            if (lhs_ratio == this.ratio && rhs_ratio == this.ratio) {
                if (lhs.width * lhs.height > rhs.width * rhs.height) {
                    return -1;
                }
                return 1;
            } else if (lhs_ratio == rhs_ratio) {
                return 0;
            } else {
                if (Math.abs(this.ratio - lhs_ratio) > Math.abs(this.ratio - rhs_ratio)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * Puts sizes exactly on the target ratio first, largest area first among them; the rest follow
     * by distance from the target, nearest first.
     */
    private class SizeRatioComparator implements Comparator<Camera.Size> {

        private float ratio;

        /**
         * A ratio below 1 is inverted, e.g. 0.75 becomes 1.333, so the target is never below 1.
         */
        public SizeRatioComparator(float ratio) {
            if (ratio < 1) {
                ratio = 1 / ratio;
            }

            this.ratio = ratio;
        }

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Unlike getRequiredRatio, these are width over height without flipping.
            float lhs_ratio = (float) (lhs.width) / (float) (lhs.height);
            float rhs_ratio = (float) (rhs.width) / (float) (rhs.height);

            if (lhs_ratio == this.ratio && rhs_ratio == this.ratio) {
                if (lhs.width * lhs.height > rhs.width * rhs.height) {
                    return -1;
                }
                return 1;
            } else if (lhs_ratio == rhs_ratio) {
                return 0;
            } else {
                // With target 1.333, a 1.5 size (0.167 off) sorts before a 1.778 size (0.444 off).
                if (Math.abs(this.ratio - lhs_ratio) > Math.abs(this.ratio - rhs_ratio)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * Returns the first size left after bounding, the largest by area when a limit is set; with
     * limit 0 the list comes back as given; returns null when nothing is left.
     */
    public Camera.Size determinePreviewSize(List<Camera.Size> mSupportedSizes, int rtc_video_width, int rtc_video_height) {
        // The width is bound by the preview limit; the height by the picture height limit, the only one there is

        mSupportedSizes = boundSizes(mSupportedSizes, cameraSizesConfiguration.getUpperPreviewSize());

        if (mSupportedSizes.size() > 0) {
            return mSupportedSizes.get(0);

        } else {
            return null;
        }
    }

    public Camera.Size determinePreviewSize(List<Camera.Size> mSupportedSizes, int rtc_video_width, int rtc_video_height, final float max_preview_ratio) {

        final float ratio = getRequiredRatio(rtc_video_width, rtc_video_height);

        // Only 16:9 preview sizes are allowed
        mSupportedSizes = filter(new Predicate<Float>() {
            @Override
            public boolean apply(Float size_ratio) {
                // Exact float comparison: only sizes whose ratio rounds to the same float as 16/9,
                // such as 1920x1080 or 1280x720, pass.
                return size_ratio == 1.77777778f;
            }
        }, mSupportedSizes);

        return determinePreviewSize(mSupportedSizes, rtc_video_width, rtc_video_height);
    }

    private List<Camera.Size> boundSizesByLowerBound(List<Camera.Size> sizes, int lower_bound) {
        if (lower_bound == 0) {
            return sizes;
        }

        List<Camera.Size> boundedPreviewSizes = new ArrayList<>();

        for (Camera.Size previewSize : sizes) {
            if (previewSize.width >= lower_bound) {
                boundedPreviewSizes.add(previewSize);
            }
        }

        return boundedPreviewSizes;
    }

    /**
     * getMaxSize sorts the caller's list in place, largest first; an empty list throws there.
     */
    public Camera.Size determinePictureSize(List<Camera.Size> sizes) {
        Camera.Size size = getMaxSize(sizes);

        /**
         *  Ratio of the largest size; for 16:9 only sizes with that ratio are kept,
         *  otherwise the sizes are sorted by closeness to it
         */

        final float ratioMaxSize = getRequiredRatio(size.width, size.height);

        // A largest size of 1920x1080 shrinks the list to exact 16:9 sizes; a largest 4000x3000
        // (1.333) keeps every size, sorted nearest to 1.333 first.
        if (ratioMaxSize == 16.0f / 9) {
            sizes = filter(new Predicate<Float>() {
                @Override
                public boolean apply(Float size_ratio) {
                    return ratioMaxSize == size_ratio;
                }
            }, sizes);
        } else {
            // set the most likely size among the sizes
            Collections.sort(sizes, new SizeRatioComparator(ratioMaxSize));
        }

        return getBoundedSize(sizes, ratioMaxSize, cameraSizesConfiguration.getUpperPictureSize());
    }

    /**
     * Throws IndexOutOfBoundsException when no size passes the bounds; with upperSize 0 the
     * caller's own list is sorted in place.
     */
    private Camera.Size getBoundedSize(List<Camera.Size> sizes, float ratio, int upperSize) {
        List<Camera.Size> boundedSizes = boundSizes(sizes, upperSize);
        // boundSizes sorts by area; the sizes closest to the ratio come first again, largest first.
        Collections.sort(boundedSizes, new SizeRatioComparator(ratio));

        return boundedSizes.get(0);
    }

    /**
     * Keeps sizes no wider than upperSize (0 keeps all) and no taller than the configured picture
     * height limit. The result is sorted by area, largest first.
     */
    private List<Camera.Size> boundSizes(List<Camera.Size> sizes, int upperSize) {
        // 0 means no limit: the same list is returned unsorted, and the height limit is not
        // applied either.
        if (upperSize == 0) {
            return sizes;
        }

        // SizeComperator never returns 0, so this TreeSet keeps every size, even two with equal
        // area.
        TreeSet<Camera.Size> boundedPreviewSizes = new
                TreeSet<Camera.Size>(new SizeComperator());

        for (Camera.Size previewSize : sizes) {
            if (previewSize.width <= upperSize &&
                    previewSize.height <= cameraSizesConfiguration.getUpperPictureHeightSize()) {
                boundedPreviewSizes.add(previewSize);
            }
        }

        return new ArrayList<Camera.Size>(boundedPreviewSizes);
    }

    /**
     * Sorts by area, descending: 4000x3000 (12,000,000) comes before 1920x1080 (2,073,600);
     * returns the first entry.
     */
    private Camera.Size getMaxSize(List<Camera.Size> sizes) {
        Collections.sort(sizes, Collections.reverseOrder(new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return lhs.width * lhs.height - rhs.width * rhs.height;
            }
        }));

        return sizes.get(0);
    }

    /**
     * Long side over short side, so never below 1: 1280x720 and 720x1280 both give 1.778, and a
     * square gives 1.
     */
    private float getRequiredRatio(int width, int height) {
        return width > height ? (float) width / (float) height : (float) height / (float) width;
    }

}
