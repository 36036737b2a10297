/*
 * Robolectric tests, with native graphics, of the filter pipeline. They check how GPUFilterRes
 * finds a bitmap for each source type and that a failing background filter calls back with
 * nothing. They also check that FilterListManager lists overlay textures, that an overlay filter
 * holds its own texture and frees it on release, and that the grouped look list agrees with
 * FilterProcessor. Every test calls Host.phone() and takes the test application as context in
 * setUp before it runs.
 */
package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import star.weddinganniversary.photoframe.Host;
import star.weddinganniversary.photoframe.photoframe.filter.MyFilter;
import star.weddinganniversary.photoframe.photoframe.filter.filterparent.ItemFilterParent;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.filter.FilterChain;
import star.weddinganniversary.photoframe.photoframe.gpufilter.ToneCurveFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterRulesTest {
    /**
     * Application context set in setUp and passed to every list, factory and worker under test.
     */
    private Context context;

    @Before
    public void setUp() {
        Host.phone();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a resource with the test application as context, a source type and an asset name, so
     * that each test can change one field to probe one loading rule.
     */
    private static GPUFilterRes res(FilterSource.SourceType type, String asset) {
        GPUFilterRes res = new GPUFilterRes();
        res.setContext(RuntimeEnvironment.getApplication());
        res.setSourceType(type);
        res.setAssetName(asset);
        return res;
    }

    @Test
    public void sourceTypesLoadFromTheirOwnPlace() {
        // An ASSERT source reads the named file from assets; the sample texture is 128 px wide,
        // and a name with no file gives null rather than throwing.
        Bitmap asset = res(FilterSource.SourceType.ASSERT, "overlay/texture/vintage_1.jpg").loadBitmap();
        assertEquals(128, asset.getWidth());
        assertNull(res(FilterSource.SourceType.ASSERT, "overlay/texture/vintage_99.jpg").loadBitmap());

        GPUFilterRes resource = res(FilterSource.SourceType.RES, "any");
        resource.setResId(star.weddinganniversary.photoframe.R.drawable.ic_compare);
        assertEquals(96, resource.loadBitmap().getWidth());
        // With the name cleared the RES source still loads, so for RES the drawable id alone
        // decides.
        resource.setAssetName(null);
        assertEquals(96, resource.loadBitmap().getWidth());

        GPUFilterRes filtered = res(FilterSource.SourceType.FILTERED, "any");
        filtered.bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        // FILTERED returns the very bitmap already held in the field, the same object, not a copy.
        assertSame(filtered.bitmap, filtered.loadBitmap());
        // without an asset name nothing loads, unless by resource id
        assertNull(res(FilterSource.SourceType.FILTERED, null).loadBitmap());
        // without a context there are no resources to load from
        GPUFilterRes noContext = res(FilterSource.SourceType.ASSERT, "overlay/texture/vintage_1.jpg");
        noContext.setContext(null);
        assertNull(noContext.loadBitmap());
    }

    @Test
    public void aFailedFilterDeliversNothing() throws Exception {
        // A thread-safe list, because the callback may run on the worker's thread or the main
        // thread.
        List<Bitmap> delivered = new java.util.concurrent.CopyOnWriteArrayList<>();
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // a source that is not a GPUFilterRes: the worker cannot filter with it
        AsyncSizeProcess.runProcess(context, photo, new FilterSource() {
        }, null, null, delivered::add);
        // Gives the worker time to finish, then drains the main looper so that any result posted
        // there would reach the list before the check.
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(delivered.isEmpty());
    }

    @Test
    public void overlayKindsListTheirTextures() {
        // Kind 5 lists the texture overlays: 14 items, and the last, index 13, is vintage_14.jpg.
        FilterListManager textures = new FilterListManager(context, 5);
        assertEquals(14, textures.getCount());
        GPUFilterRes last = (GPUFilterRes) textures.getItem(13);
        assertEquals("overlay/texture/vintage_14.jpg", last.getAssetName());
        assertEquals(FilterType.OVERLAY_TEXTURE, last.getFilterType());

        // Kind 6 lists 24 noise overlays.
        FilterListManager noise = new FilterListManager(context, 6);
        assertEquals(24, noise.getCount());
        GPUFilterRes first = (GPUFilterRes) noise.getItem(0);
        assertEquals(FilterType.OVERLAY_NOISE, first.getFilterType());
        // every item's texture is there, and each call gives a new bitmap for a filter to own
        for (int i = 0; i < noise.getCount(); i++) {
            assertNotNull(((GPUFilterRes) noise.getItem(i)).getFilterBitmap());
        }
        // Two calls on one item give different objects, which matters because releaseFilter
        // recycles the texture a filter holds.
        assertNotSame(first.getFilterBitmap(), first.getFilterBitmap());

        // Kind 4 gives an empty list, not an error.
        assertEquals(0, new FilterListManager(context, 4).getCount());
    }

    @Test
    public void overlayFilterBlendsTheTexture() {
        GPUFilterRes item = (GPUFilterRes) new FilterListManager(context, 5).getItem(2);
        // An overlay item becomes an alpha-blend filter whose second input is the item's texture.
        GPUImageFilter filter = GPUFilter.createFilterWithBitmap(context, item.getFilterType(), item.getFilterBitmap());
        assertTrue(filter instanceof GPUImageAlphaBlendFilter);
        Bitmap texture = ((GPUImageTwoInputFilter) filter).getBitmap();
        // The factory builds a new filter on every call rather than handing back one it built
        // earlier.
        assertNotSame(filter, GPUFilterFactory.createFilterForType(context, item.getFilterType()));
        // releasing the filter frees its texture
        GPUFilter.releaseFilter(filter);
        assertTrue(texture.isRecycled());
    }

    @Test
    public void everyLookIsListedInOneGroupWithItsIcon() {
        // Ten groups; for each index, FilterProcessor must list as many looks as the group has
        // children, and its first entry must carry that group number and load its icon.
        List<ItemFilterParent> parents = MyFilter.createFilterList(context);
        assertEquals(10, parents.size());
        int looks = 0;
        for (int g = 0; g < parents.size(); g++) {
            FilterProcessor processor = new FilterProcessor(context, g, "");
            assertTrue(processor.getCount() > 0);
            assertEquals(processor.getCount(), parents.get(g).getChildren().size());
            GPUFilterRes entry = (GPUFilterRes) processor.getRes(0);
            assertEquals(g, entry.getFilterType().group);
            assertNotNull(entry.loadBitmap());
            looks += processor.getCount();
        }
        // Three FilterType constants belong to no group, so the looks summed over all groups must
        // equal the number of values less three.
        assertEquals(FilterType.values().length - 3, looks);
    }

    @Test
    public void assetLooksFindTheirAssets() {
        // CURVE, FADED and AGED each build a FilterChain whose first filter is fed from an asset:
        // a tone curve, a tone-curve bitmap, or a soft-light texture.
        List<GPUImageFilter> curve = ((FilterChain) GPUFilterFactory.createFilterForType(context, FilterType.CURVE)).getFilters();
        assertTrue(curve.get(0) instanceof GPUImageToneCurveFilter);
        List<GPUImageFilter> faded = ((FilterChain) GPUFilterFactory.createFilterForType(context, FilterType.FADED)).getFilters();
        assertNotNull(((ToneCurveFilter) faded.get(0)).getBitmap());
        List<GPUImageFilter> aged = ((FilterChain) GPUFilterFactory.createFilterForType(context, FilterType.AGED)).getFilters();
        assertNotNull(((GPUImageSoftLightBlendFilter) aged.get(0)).getBitmap());
        // a missing asset leaves the photo as it is
        assertEquals(GPUImageFilter.class, FilterFactory.createFilter(context, "filter/none.png").getClass());
    }
}
