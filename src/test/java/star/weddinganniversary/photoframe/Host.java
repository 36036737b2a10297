/*
 * Static helper that test setups call before building any activity, so the screens see the device
 * state it installs through Robolectric shadows.
 */
package star.weddinganniversary.photoframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Sets the emulated device up like a phone: GLES 2.0 reported, external storage mounted with free space. */
public final class Host {
    /**
     * Used only through its static method.
     */
    private Host() {
    }

    public static void phone() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        // 0x20000 packs major version 2 into the upper 16 bits and minor version 0 into the lower.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs queries on the external storage directory then report 100000 blocks, with 50000
        // free and 50000 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }
}
