/*
 * Builds the filter catalogue as a list of parent groups, one per index from 0 to parentCount - 1.
 * For each index, a fresh FilterProcessor is asked for its count and then each resource in order.
 * Each resource is wrapped in a child item, and the children are attached to a parent along with
 * an icon path.
 */
package star.weddinganniversary.photoframe.photoframe.filter;

import android.content.Context;

import java.util.ArrayList;

import star.weddinganniversary.photoframe.photoframe.filter.filterparent.ItemFilterChild;
import star.weddinganniversary.photoframe.photoframe.filter.filterparent.ItemFilterParent;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.FilterProcessor;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.GPUFilterRes;

public class MyFilter {

     /**
      * Fixes the number of groups, so icons f0.png through f9.png are requested.
      */
     public static final int parentCount = 10;

    public static ArrayList<ItemFilterParent> createFilterList(Context context){

        ArrayList<ItemFilterParent> itemFilterParents = new ArrayList<ItemFilterParent>();

        for(int jj=0; jj<parentCount; jj++){
            ArrayList<ItemFilterChild> itemFilterChildren = new ArrayList<ItemFilterChild>();
            FilterProcessor filterProcessor = new FilterProcessor(context,jj,"");
            int countChild = filterProcessor.getCount();
            for(int ii = 0; ii< countChild; ii++){
                ItemFilterChild itemFilterChild = new ItemFilterChild();
                // Every resource must be a GPUFilterRes; any other type makes this cast throw a
                // ClassCastException.
                itemFilterChild.setFilterRes((GPUFilterRes) filterProcessor.getRes(ii));
                itemFilterChildren.add(itemFilterChild);
            }
            ItemFilterParent itemFilterParent = new ItemFilterParent();
            itemFilterParent.setFilterChildren(itemFilterChildren);
            // The path is built from the group index, so index 3 gives filter/icon/f3.png.
            itemFilterParent.setIconPath("filter/icon/f"+jj+".png");
            itemFilterParents.add(itemFilterParent);
        }

        return itemFilterParents;
    }
}
