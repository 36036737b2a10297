/*
 * Maps a position in the filter list to a GPUImage filter. Position 0 gives a pass-through filter,
 * and positions 1 to 7 give dedicated filter classes built with the activity. Positions 8 to 20
 * all use one lookup filter, fed a colour-table bitmap decoded from a drawable. Any other position
 * yields null, so callers must handle a null return.
 */
package star.weddinganniversary.photoframe.utilslist;

import android.app.Activity;
import android.graphics.BitmapFactory;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.filters.IF1977Filter;
import star.weddinganniversary.photoframe.filters.IFBrannanFilter;
import star.weddinganniversary.photoframe.filters.IFEarlybirdFilter;
import star.weddinganniversary.photoframe.filters.IFInkwellFilter;
import star.weddinganniversary.photoframe.filters.IFSierraFilter;
import star.weddinganniversary.photoframe.filters.IFToasterFilter;
import star.weddinganniversary.photoframe.filters.IFXprollFilter;

public class DataBinder {

    public static GPUImageFilter applyFilter(Activity context, int position) {
        // The lookup filter is built before the switch so that cases 8 to 20 only need to set its
        // bitmap and then break to the shared return below.
        GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
        switch (position) {
            case 0:
                // A plain GPUImageFilter leaves the image unchanged, so it serves as the no-filter
                // entry at the head of the list.
                return new GPUImageFilter();
            case 1:
                // Each IF filter class takes the activity as its context, and each call returns a
                // new instance.
                return new IF1977Filter(context);
            case 2:
                return new IFBrannanFilter(context);
            case 3:
                return new IFEarlybirdFilter(context);
            case 4:
                return new IFInkwellFilter(context);
            case 5:
                return new IFSierraFilter(context);
            case 6:
                return new IFToasterFilter(context);
            case 7:
                return new IFXprollFilter(context);
            case 8:
                // The decoded drawable becomes the filter's lookup table; the resource is decoded
                // again every time this position is chosen.
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf2));
                break;
            case 9:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf3));
                break;
            case 10:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf6));
                break;
            case 11:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf8));
                break;
            case 12:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf10));
                break;
            case 13:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf11));
                break;
            case 14:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf12));
                break;
            case 15:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf14));
                break;
            case 16:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf17));
                break;
            case 17:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf18));
                break;
            case 18:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf24));
                break;
            case 19:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf28));
                break;
            case 20:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pf32));
                break;
            // Negative positions and any position above 20 end up here and return null rather than
            // the lookup filter, which stays without a bitmap.
            default:
                return null;
        }
        // Only cases 8 to 20 reach this line, and each of them has already given the lookup filter
        // its bitmap.
        return lookupFilter;
    }

}
