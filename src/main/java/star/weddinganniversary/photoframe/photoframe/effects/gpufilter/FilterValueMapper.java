package star.weddinganniversary.photoframe.photoframe.effects.gpufilter;

public class FilterValueMapper {

  public static float brightnessValue(int paramInt) {
    return FilterValueMapper.mapRange(paramInt, -0.2F, 0.2F);
  }

  public static float contrastValue(int paramInt) {
    // Below 50 the slope is half as steep: 25 gives 0.9, 50 gives 1.0.
    if (paramInt < 50) {
      return FilterValueMapper.mapRange(paramInt, 0.8F, 1.2F);
    }
    return FilterValueMapper.mapRange(paramInt, 0.6F, 1.4F);
  }

  public static float saturationValue(int paramInt) {
    return FilterValueMapper.mapRange(paramInt, -0.2F, 0.2F);
  }

  public static float hueValue(int paramInt) {
    return FilterValueMapper.mapRange(paramInt, 0.0F, 360.0F);
  }

  public static float sharpenValue(int paramInt) {
    return FilterValueMapper.mapRange(paramInt, 0.0F, 2.0F);
  }

  public static float gammaValue(int paramInt) {
    return FilterValueMapper.mapRange(paramInt, 0.0F, 2.0F);
  }

  public static float vignetteValue(int paramInt) {
    return FilterValueMapper.mapRange(paramInt, 0.0F, 1.0F);
  }

  public static float fadeValue(int paramInt) {
    // The range runs downward: 0 gives 0.75, 100 gives 0.3.
    return FilterValueMapper.mapRange(paramInt, 0.75F, 0.3F);
  }

  /**
   * Maps a 0..100 value linearly onto from..to, for example 50 with -0.2..0.2 gives 0.0. Input is
   * not clamped, so values outside 0..100 extrapolate.
   */
  public static float mapRange(int paramInt, float paramFloat1, float paramFloat2) {
    return paramInt * (paramFloat2 - paramFloat1) / 100.0F + paramFloat1;
  }
}
