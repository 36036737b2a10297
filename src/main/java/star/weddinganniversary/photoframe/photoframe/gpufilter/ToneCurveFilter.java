/*
 * Builds a two-input GPU filter that remaps each color channel through a curve image, blends that
 * result with the source by an overlay rule, and pulls every channel toward mid-grey. The curve
 * image is read along its first row: each channel value picks the column, and the red, green and
 * blue outputs come from the matching components there. The caller supplies that image as the
 * second input, and the mix level is fixed at 1 once the filter is initialized.
 */
package star.weddinganniversary.photoframe.photoframe.gpufilter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * With mixturePercent 1 and an opaque pixel, layer1 is exactly the curve color, and each channel
 * follows an overlay rule: below half brightness the result is 2 times curve times source, so
 * source 0.25 with curve 0.5 gives 0.25; at or above half it is 1 - 2(1 - source)(1 - curve). The
 * final step maps x to (x - 0.5) * 0.8 + 0.5, so black ends at 0.1 and white at 0.9.
 */
public class ToneCurveFilter extends GPUImageTwoInputFilter {
    // Applies the tone curve, overlays the result on the original and lowers the contrast
    public static final String SHADER_SOURCE = " varying highp vec2 textureCoordinate;\n" + " uniform sampler2D inputImageTexture;\n" + " uniform sampler2D inputImageTexture2;\n" + " uniform lowp float mixturePercent;\n" + "\n" + " void main()\n" + " {\n" + "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" + "     lowp float redCurveValue = texture2D(inputImageTexture2, vec2(textureColor.r, 0.0)).r;\n" + "     lowp float greenCurveValue = texture2D(inputImageTexture2, vec2(textureColor.g, 0.0)).g;\n" + "     lowp float blueCurveValue = texture2D(inputImageTexture2, vec2(textureColor.b, 0.0)).b;\n" + "\n" + "     lowp vec4 textureColor2 = vec4(redCurveValue,greenCurveValue,blueCurveValue,textureColor.a);\n" + "     lowp vec4 layer1 = vec4(mix(textureColor.rgb, textureColor2.rgb, textureColor2.a*mixturePercent), textureColor.a);\n" + "     \n" + "     mediump float ra;\n" + "     if (2.0 * textureColor.r < textureColor.a) {\n" + "         ra = 2.0 * layer1.r * textureColor.r + layer1.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - layer1.a);\n" + "     } else {\n" + "         ra = layer1.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (layer1.a - layer1.r) + layer1.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - layer1.a);\n" + "     }\n" + "     \n" + "     mediump float ga;\n" + "     if (2.0 * textureColor.g < textureColor.a) {\n" + "         ga = 2.0 * layer1.g * textureColor.g + layer1.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - layer1.a);\n" + "     } else {\n" + "         ga = layer1.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (layer1.a - layer1.g) + layer1.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - layer1.a);\n" + "     }\n" + "     \n" + "     mediump float ba;\n" + "     if (2.0 * textureColor.b < textureColor.a) {\n" + "         ba = 2.0 * layer1.b * textureColor.b + layer1.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - layer1.a);\n" + "     } else {\n" + "         ba = layer1.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (layer1.a - layer1.b) + layer1.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - layer1.a);\n" + "     }\n" + "     \n" + "     lowp vec4 textureColor3 = vec4(ra, ga, ba, 1.0);\n" + "     lowp vec4 layer2 = vec4(mix(textureColor.rgb, textureColor3.rgb, textureColor3.a*mixturePercent), textureColor.a);\n" + "     gl_FragColor = vec4(((layer2.rgb - vec3(0.5)) * 0.8 + vec3(0.5)), layer2.w);\n" + " }";

    /**
     * No curve image is set here; the caller provides it through the inherited setBitmap.
     */
    public ToneCurveFilter() {
        // SHADER_SOURCE samples the curve image as its second input and expects mixturePercent in
        // the 0 to 1 range.
        super(SHADER_SOURCE);
    }

    /**
     * The curve is applied in full.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        // The location is looked up by the uniform's name, so renaming mixturePercent in
        // SHADER_SOURCE must be matched here; the value 1 makes both mix steps take the curve and
        // overlay colors in full.
        setFloat(GLES20.glGetUniformLocation(getProgram(), "mixturePercent"), 1.0f);
    }
}
