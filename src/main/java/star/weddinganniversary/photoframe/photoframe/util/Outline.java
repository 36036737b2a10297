/*
 * Static helpers for filter and frame setup. Three add a filter made by FilterFactory to one list
 * and wrap another list in a new FilterChain. Others start or extend a StringBuilder, join two
 * strings, or append a FrameStyle built from a path, title and position to a list.
 */
package star.weddinganniversary.photoframe.photoframe.util;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.FilterFactory;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.AmountFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.filter.FilterChain;
import star.weddinganniversary.photoframe.photoframe.model.FrameStyle;

public class Outline {


  /**
   * The amount filter goes in before the asset filter. Both are added to addTo, but the
   * chain is built from chainFilters, so the new filters are in the chain only when both
   * arguments are the same list.
   */
  public static FilterChain addAmountAndAssetFilters(float amount, LinkedList addTo, Context context, String assetPath, LinkedList chainFilters) {
    addTo.add(new AmountFilter(amount));
    addTo.add(FilterFactory.createFilter(context, assetPath));
    return new FilterChain(chainFilters);
  }

  /**
   * Like the asset variant, except the factory is told which filter class to create; the returned
   * chain wraps chainFilters, not addTo.
   */
  public static FilterChain addClassFilter(Context context, String assetPath, Class filterClass, LinkedList addTo, LinkedList chainFilters) {
    addTo.add(FilterFactory.createFilterOfClass(context, assetPath, filterClass));
    return new FilterChain(chainFilters);
  }

  public static FilterChain addAssetFilter(Context context, String assetPath, LinkedList addTo, LinkedList chainFilters) {
    addTo.add(FilterFactory.createFilter(context, assetPath));
    return new FilterChain(chainFilters);
  }

  /**
   * The number is appended in decimal, so ("a", 3, "b") gives a builder holding "a3b".
   */
  public static StringBuilder buildLabel(String prefix, int number, String next) {
    return new StringBuilder().append(prefix).append(number).append(next);
  }

  public static StringBuilder startBuilder(String prefix) {
    return new StringBuilder().append(prefix);
  }

  /**
   * Mutates the given builder, appending text and then partialResult. The returned string is the
   * builder's whole content, including anything it held before.
   */
  public static String appendBoth(StringBuilder builder, String text, String partialResult) {
    builder.append(text);
    builder.append(partialResult);
    return builder.toString();
  }

  public static String concat(String partialResult, String str) {
    return partialResult + str;
  }

  public static void addLayer(String path, String title, float x, float y, List list) {
    list.add(new FrameStyle(path, title, x, y));
  }
}
