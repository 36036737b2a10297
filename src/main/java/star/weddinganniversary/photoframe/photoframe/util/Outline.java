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
   * The amount filter goes in before the asset filter. Both are added to paramLinkedList1, but the
   * chain is built from paramLinkedList2, so the new filters are in the chain only when both
   * arguments are the same list.
   */
  public static FilterChain addAmountAndAssetFilters(float paramFloat, LinkedList paramLinkedList1, Context paramContext, String paramString, LinkedList paramLinkedList2) {
    paramLinkedList1.add(new AmountFilter(paramFloat));
    paramLinkedList1.add(FilterFactory.createFilter(paramContext, paramString));
    return new FilterChain(paramLinkedList2);
  }

  /**
   * Same rule as above: the created filter reaches the chain only when both lists are the same.
   */
  public static FilterChain addClassFilter(Context paramContext, String paramString, Class paramClass, LinkedList paramLinkedList1, LinkedList paramLinkedList2) {
    paramLinkedList1.add(FilterFactory.createFilterOfClass(paramContext, paramString, paramClass));
    return new FilterChain(paramLinkedList2);
  }

  public static FilterChain addAssetFilter(Context paramContext, String paramString, LinkedList paramLinkedList1, LinkedList paramLinkedList2) {
    paramLinkedList1.add(FilterFactory.createFilter(paramContext, paramString));
    return new FilterChain(paramLinkedList2);
  }

  /**
   * For example, ("a", 3, "b") gives a builder holding "a3b".
   */
  public static StringBuilder buildLabel(String paramString, int paramInt, String next) {
    return new StringBuilder().append(paramString).append(paramInt).append(next);
  }

  public static StringBuilder startBuilder(String prefix) {
    return new StringBuilder().append(prefix);
  }

  /**
   * Mutates the builder and returns its whole content, including anything appended earlier.
   */
  public static String appendBoth(StringBuilder builder, String text, String partialResult) {
    builder.append(text);
    builder.append(partialResult);
    return builder.toString();
  }

  /**
   * A null argument appears as the text "null".
   */
  public static String concat(String partialResult, String str) {
    return partialResult + str;
  }

  public static void addLayer(String partialResult, String str, float paramFloat1, float paramFloat2, List list) {
    list.add(new FrameStyle(partialResult, str, paramFloat1, paramFloat2));
  }
}
