/*
 * A styleable array built by hand with a single attribute, plus that attribute's index 0 for
 * reading it from a TypedArray.
 */
package star.weddinganniversary.photoframe.utilslist;

public class Styleable {

    public static final int[] MyGallery = new int[]{
            android.R.attr.galleryItemBackground
    };

    public static final int MyGallery_android_galleryItemBackground = 0;
}
