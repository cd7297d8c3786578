/*
 * Shrinks a photo file in place so that neither side exceeds 1080 pixels, keeping its aspect
 * ratio. resizeImage first decodes the file with a power-of-two sample size to limit memory. If
 * the decoded bitmap is still too large, it computes an exact target size and writes a scaled JPEG
 * over the original file. The methods share state through static fields: resizeImage sets
 * imageFile, which saveScaled writes to, so saveScaled must run after resizeImage has set it.
 * Concurrent calls would overwrite each other's fields.
 */
package app.expiry;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageResizer {
    public static final String TAG = ImageResizer.class.getSimpleName();
    public static Bitmap bitmap;
    public static int width;
    public static int height;
    public static int newWidth;
    public static int newHeight;
    public static File imageFile;
    /**
     * These bounds are used for both decoding and scaling, so changing them changes the sample
     * size and the target size together.
     */
    public static int maxWidth = 1080;
    public static int maxHeight = 1080;
    public static int[] newSize = new int[2];


    public static File resizeImage(String photo) {
        System.gc();
        imageFile = new File(photo);
        if (imageFile.exists()) {
            bitmap = decodeSampled(imageFile);
            Log.d(TAG, "image found");
        } else {
            bitmap = null;
            Log.d(TAG, "image not found");
        }
        System.gc();
        // A missing or undecodable file is returned as it is.
        if (bitmap == null) {
            return imageFile;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // The check uses the decoded, already subsampled size. A 4000x3000 photo decodes at sample
        // size 2 to 2000x1500, which is still over 1080 and so gets scaled.
        if (width > maxWidth || height > maxHeight) {
            newSize = calculateTargetSize(width, height);
            newWidth = newSize[0];
            newHeight = newSize[1];
            saveScaled(bitmap, newWidth, newHeight);
            Log.d(TAG, "Image  resized");
        } else {
            Log.d(TAG, "Same height and weight.No need to resize");
        }
        // The same File object is returned whether or not it was rewritten; after a resize, its
        // content is the scaled JPEG.
        return imageFile;
    }

    public static int gcd(int a, int b) {
        // Euclid's algorithm: gcd(2000, 1500) steps to gcd(1500, 500) and then gcd(500, 0), giving
        // 500, so the ratio logs as 4:3.
        return b != 0 ? gcd(b, a % b) : a;
    }

    public static Bitmap decodeSampled(File file) {
        FileInputStream fis;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image bounds without allocating pixels. The stream is
            // then reopened because the first decode consumed it.
            options.inJustDecodeBounds = true;
            fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight);
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, options1);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubling stops once either half-dimension divided by the sample fits the bound. For
            // 4000x3000 against 1080x1080, 2000 and 1500 both exceed 1080, so the sample becomes
            // 2; 1500/2 = 750 then fits, so 2 is returned.
            while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    public static int[] calculateTargetSize(int originalWidth, int originalHeight) {
        int newWidth, newHeight;

        int GCD = gcd(originalWidth, originalHeight);
        int aspectWidth = originalWidth / GCD;
        int aspectHeight = originalHeight / GCD;

        if (originalWidth > maxWidth && originalHeight <= maxHeight) {
            // Width is the constraint
            newWidth = maxWidth;
            // Integer division rounds the derived side down.
            newHeight = (originalHeight * newWidth) / originalWidth;
        } else if (originalHeight > maxHeight && originalWidth <= maxWidth) {
            // Height is the constraint
            newHeight = maxHeight;
            newWidth = (originalWidth * newHeight) / originalHeight;
        } else if (originalWidth > maxWidth && originalHeight > maxHeight) {
            // Both width and height are constraints
            int possibleWidth = (originalWidth * maxHeight) / originalHeight;
            int possibleHeight = (originalHeight * maxWidth) / originalWidth;

            if (possibleWidth <= maxWidth) {
                newWidth = possibleWidth;
                newHeight = maxHeight;
            } else if (possibleHeight <= maxHeight) {
                newWidth = maxWidth;
                newHeight = possibleHeight;
            } else {
                newWidth = possibleWidth;
                newHeight = possibleHeight;
            }
        } else {
            // Within limits: no target size
            newWidth = 0;
            newHeight = 0;
        }

        GCD = gcd(newWidth, newHeight);
        int newAspectWidth = newWidth / GCD;
        int newAspectHeight = newHeight / GCD;

        Log.d(TAG, "Resolution: " + originalWidth + "x" + originalHeight);
        Log.d(TAG, "Aspect Ratio: " + aspectWidth + ":" + aspectHeight);
        Log.d(TAG, "New Resolution " + newWidth + "x" + newHeight);
        Log.d(TAG, "New Aspect Ratio: " + newAspectWidth + ":" + newAspectHeight);

        return new int[]{newWidth, newHeight};
    }

    /**
     * Writes the scaled copy beside the file and then moves it over the file, so a failure leaves
     * the original in place. Always writes JPEG at quality 75, whatever the source format. Returns
     * the input bitmap if scaling throws.
     */
    public static Bitmap saveScaled(Bitmap bitmap, int newWidth, int newHeight) {
        System.gc();
        Bitmap scaledBitmap = bitmap;
        FileOutputStream out = null;
        // The temporary file sits in the same directory as the target, named with a .tmp suffix,
        // so the rename below stays in one directory.
        File scaledFile = new File(imageFile.getPath() + ".tmp");
        try {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            out = new FileOutputStream(scaledFile);
            if (!scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out)) {
                throw new IOException("Scaled image not written");
            }
            out.flush();
            out.close();
            if (imageFile.exists()) {
                imageFile.delete();
            }
            scaledFile.renameTo(imageFile);
        } catch (Exception e) {
            // Any failure removes the temporary file.
            scaledFile.delete();
            e.printStackTrace();
        }
        System.gc();
        return scaledBitmap;
    }
}
