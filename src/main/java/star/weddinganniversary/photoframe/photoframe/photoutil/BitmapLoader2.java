/*
 * Loads an image file as a bitmap sized to a target box and turned upright by its EXIF
 * orientation. loadBitmap drives it: readExifRotation sets rotation, computeScaledSize fills
 * scaledWidth and scaledHeight, and decodeScaledBitmap decodes with power-of-two subsampling and
 * then a scale-and-rotate matrix. The public fields are overwritten on each load.
 * decodeScaledBitmap reads rotation, so the EXIF step must run before it.
 */
package star.weddinganniversary.photoframe.photoframe.photoutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader2 {
    public Context context;
    public Bitmap bitmap;
    public int scaledWidth, scaledHeight;
    public float rotation;

    public BitmapLoader2(Context context) {
        this.context = context;
    }

    // Keeps the image's aspect ratio, fixing the width for portrait and the height otherwise
    private void computeScaledSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        // Example: a 3000x4000 image gives ratio 0.75, so a width of 1080 gives a height of 1440.
        // A 4000x3000 image gives ratio 1.33, so a height of 1080 gives a width of 1440. A square
        // image takes the else branch.
        float ratio = ((float) options.outWidth) / ((float) options.outHeight);
        float targetWidth;
        float targetHeight;
        if (ratio < 1.0f) {
            targetWidth = (float) width;
            targetHeight = targetWidth / ratio;
        } else {
            targetHeight = (float) height;
            targetWidth = ratio * targetHeight;
        }
        this.scaledWidth = (int) targetWidth;
        this.scaledHeight = (int) targetHeight;
    }

    private Bitmap decodeScaledBitmap(String path, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            int sampleSize = 1;
            // Only the width drives the halving. Example: 4000 wide with a target of 1080 halves
            // once to 2000 (sample size 2) and stops, because 1000 is not above 1080.
            while (outWidth / 2 > width) {
                outWidth /= 2;
                outHeight /= 2;
                sampleSize *= 2;
            }
            // Scales come from the estimated size after sampling, so the matrix finishes the
            // resize: 1080/2000 gives 0.54.
            float scaleX = ((float) width) / ((float) outWidth);
            float scaleY = ((float) height) / ((float) outHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = sampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // A fresh stream is opened because the bounds pass consumed the first one.
            try (FileInputStream in = new FileInputStream(path)) {
                this.bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (this.bitmap == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            // Scaling is applied before rotation, so at 90 or 270 degrees the result's width and
            // height swap.
            matrix.postRotate(this.rotation);
            return Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap loadBitmap(String path, int width, int height) {
        this.rotation = readExifRotation(path);
        computeScaledSize(path, width, height);
        return decodeScaledBitmap(path, this.scaledWidth, this.scaledHeight);
    }

    /**
     * Maps only the 90, 180 and 270 rotation tags to degrees. Flips, transposes, a missing tag and
     * a read failure all give 0.
     */
    private float readExifRotation(String path) {
        ExifInterface exifInterface;
        int orientation;
        try {
            exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Log.e("TAG", "readExifRotation: attributeInt" + orientation);
        } catch (IOException e) {
            e.printStackTrace();
            return 0.0f;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90.0f;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180.0f;
        }
        return orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270.0f : 0.0f;
    }
}
