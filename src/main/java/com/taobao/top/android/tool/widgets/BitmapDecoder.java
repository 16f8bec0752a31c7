package com.taobao.top.android.tool.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

abstract class BitmapDecoder {

    // Decode image from file descriptor, subsampling the loaded image
    // according to the given limits.
    public static Bitmap decodeSampledBitmap(FileDescriptor fd, int minSideLength,
            int maxNumOfPixels) {

        // Decode just the boundaries
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass allocates no pixels. It only fills outWidth and outHeight for the sample size
        // computation.
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        // get predicated power of 2 sample size.
        options.inSampleSize = computePowerOfTwoSampleSize(options, minSideLength,
                maxNumOfPixels);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFileDescriptor(fd, null, options);

    }

    // Rounds the initial sample size up to a power of 2 when it is at most 8,
    // otherwise up to a multiple of 8.
    public static int computePowerOfTwoSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Examples: 3 becomes 4 and 0 becomes 1. Above 8, 9 becomes 16 and 17 becomes 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    // The lower bound keeps the pixel count within maxNumOfPixels, the upper
    // bound keeps the shorter side at least minSideLength long. -1 means no limit.
    public static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double width = options.outWidth;
        double height = options.outHeight;

        // Example: a 4000x3000 image with maxNumOfPixels 1000000 gives ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(width * height / maxNumOfPixels));

        // With minSideLength 500 the same image gives min(8, 6) = 6. Since 6 >= 4, 6 is returned and
        // later rounded to 8.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(width / minSideLength), Math.floor(height / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }

    }

}
