package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

/**
 * The looks of the filter screens. NOFILTER leaves the photo as it is, the two overlay kinds blend
 * a texture over it, and every other constant is one entry of the Filter screen, in the group (0 to
 * 9, one per group icon) that lists it.
 */
public enum FilterType {
    NOFILTER(-1),
    OVERLAY_TEXTURE(-1),
    OVERLAY_NOISE(-1),
    GRAY(0), SEPIA(0), NOIR(0),
    WARM(1), COOL(1), GOLDEN(1),
    VIVID(2), POP(2), PASTEL(2),
    FADED(3), MATTE(3), CURVE(3),
    VINTAGE(4), RETRO(4), AGED(4),
    EMBOSS(5), RELIEF(5), SKETCH(5),
    HUE_90(6), HUE_180(6), HUE_270(6),
    BRIGHT(7), DARK(7), HAZE(7),
    LOMO(8), DUSK(8), NIGHT(8),
    GRUNGE(9), DUST(9), PAPER(9);

    public final int group;

    FilterType(int group) {
        this.group = group;
    }
}
