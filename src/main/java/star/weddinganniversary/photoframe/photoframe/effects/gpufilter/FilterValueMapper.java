/*
 * Turns a 0 to 100 slider position into the parameter for each image adjustment, each one a
 * straight-line map onto its own range through mapRange.
 */
package star.weddinganniversary.photoframe.photoframe.effects.gpufilter;

public class FilterValueMapper {

  public static float brightnessValue(int value) {
    return FilterValueMapper.mapRange(value, -0.2F, 0.2F);
  }

  public static float contrastValue(int value) {
    // Below 50 the narrower range applies, so 49 gives 0.996 and 50 gives 1.0.
    if (value < 50) {
      return FilterValueMapper.mapRange(value, 0.8F, 1.2F);
    }
    return FilterValueMapper.mapRange(value, 0.6F, 1.4F);
  }

  public static float saturationValue(int value) {
    return FilterValueMapper.mapRange(value, -0.2F, 0.2F);
  }

  public static float hueValue(int value) {
    return FilterValueMapper.mapRange(value, 0.0F, 360.0F);
  }

  public static float sharpenValue(int value) {
    return FilterValueMapper.mapRange(value, 0.0F, 2.0F);
  }

  public static float gammaValue(int value) {
    return FilterValueMapper.mapRange(value, 0.0F, 2.0F);
  }

  public static float vignetteValue(int value) {
    return FilterValueMapper.mapRange(value, 0.0F, 1.0F);
  }

  public static float fadeValue(int value) {
    return FilterValueMapper.mapRange(value, 0.75F, 0.3F);
  }

  /**
   * Position 0 gives from and 100 gives to, with no clamping; fade runs downward, so 0 gives 0.75
   * and 100 gives 0.3.
   */
  public static float mapRange(int value, float from, float to) {
    return value * (to - from) / 100.0F + from;
  }
}
