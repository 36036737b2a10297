/*
 * One Robolectric test of FrameActivity. The frame list should hold one item per entry of
 * Constant.arrPortraitFrames. Tapping item 2 should store 2 in Constant.framePosition, start
 * EditActivity and finish the list screen.
 */
package star.weddinganniversary.photoframe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import star.weddinganniversary.photoframe.Host;
import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.utilslist.Constant;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {
    @Before
    public void setUp() {
        Host.phone();
    }

    @Test
    public void tappedFrameIsRememberedAndOpensTheEditor() {
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
        RecyclerView frames = activity.findViewById(R.id.recycler_view_potrait);
        // Idling lets the RecyclerView lay out; before that, findViewHolderForAdapterPosition
        // finds no holder.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constant.arrPortraitFrames.length, frames.getAdapter().getItemCount());

        frames.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertEquals(2, Constant.framePosition);
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
