/*
 * Decodes image streams into RGB_565 bitmaps, optionally downsampled by a power of two toward a
 * maximum size, and picks the best srcset-style entry for the device density. loadScaledBitmap
 * reads the image bounds first when the stream supports mark and reset, passes them to
 * calculateInSampleSize, then decodes for real. It closes the stream whether or not decoding
 * worked, and returns null on any failure. sourceImageFromSourceSet does not use the decoding
 * path.
 */
package com.altero.pugpigbolt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.altero.pugpigbolt.App;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils
{
    /**
     * RGB_565 takes two bytes per pixel and has no alpha, so memory is half that of ARGB_8888 but
     * transparency is lost.
     */
    private static final Bitmap.Config preferredConfig = Bitmap.Config.RGB_565;

    public static Bitmap loadScaledBitmap(InputStream inputStream, int maxWidth, int maxHeight)
    {
        Bitmap bitmap = null;

        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = preferredConfig;

            // Either limit set to -1 turns scaling off, and the stream is decoded at full size.
            if (maxWidth == -1 || maxHeight == -1)
            {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
            else
            {
                // The bounds pass is skipped on streams without mark support, because it would
                // consume the data and leave nothing for the real decode.
                if (inputStream.markSupported())
                {
                    // Decode bounds and scale
                    // Mark before the attempt so that we can reset.

                    options.inJustDecodeBounds = true;
                    // The read limit covers the whole stream, so reset returns to the start
                    // however far the bounds pass reads.
                    inputStream.mark(Integer.MAX_VALUE);
                    BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.reset();
                }

                // This must be cleared, or the second decode would again fill in only the bounds
                // and return no bitmap.
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
        }
        catch (Exception | Error e)
        {
            // Because Error is caught as well, an OutOfMemoryError from a large image is logged
            // here and null is returned.
            App.getLog().w("loadScaledBitmap error: %s", e.getLocalizedMessage());
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                // ignore
            }
        }

        return bitmap;
    }

    /**
     * Example: a 4000x3000 image with limits 1000x1000 halves to 2000x1500; at 1 both halves
     * exceed the limits, so the size becomes 2; at 2 the height gives 750, which fails, so 2 is
     * returned and the decode is about 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and still keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxHeight && (halfWidth / inSampleSize) > maxWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Entries are split on commas and then on single spaces, with a trailing "x" stripped from the
     * descriptor. A missing or unparseable descriptor, or one split into more than two parts by
     * extra spaces, counts as 1x. The comparison is strict, so ties keep the earlier entry: at
     * density 2.0, "a.jpg 1x, b.jpg 3x" picks a.jpg.
     */
    public static SourceImage sourceImageFromSourceSet(String sourceSet)
    {
        float devicePixelRatio = App.getDevice().density();

        String[] sources = sourceSet.split(",");
        String matchedUrl = null;
        // This sentinel is far from real densities, so the first entry is taken at the first step.
        float matchedRatio = 1000.0f;

        for (String source : sources)
        {
            String[] srcdesc = source.trim().split(" ");

            float ratio = 1.0f;

            if (srcdesc.length == 2)
            {
                if (srcdesc[1].endsWith("x"))
                {
                    srcdesc[1] = srcdesc[1].substring(0, srcdesc[1].length() - 1);
                }

                try
                {
                    ratio = Float.parseFloat(srcdesc[1]);
                }
                catch (NumberFormatException e)
                {
                    // ignore..
                }
            }

            if (Math.abs(ratio - devicePixelRatio) < Math.abs(matchedRatio - devicePixelRatio))
            {
                matchedRatio = ratio;
                matchedUrl = srcdesc[0];
            }
        }

        return new SourceImage(matchedUrl, matchedRatio);
    }

    /**
     * density holds the matched descriptor ratio, not the device density.
     */
    public static class SourceImage
    {
        public String url;
        public float density;

        public SourceImage(String url, float density)
        {
            this.url = url;
            this.density = density;
        }
    }
}
