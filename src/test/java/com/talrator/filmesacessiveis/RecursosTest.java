/*
 * Confirms under Robolectric that the generated R ids resolve to real entries in the app's
 * resources. The logo drawable and the launcher mipmap map back to their type and name and load as
 * drawables, and the app uses the launcher icon and the label Audiocine.
 */
package com.talrator.filmesacessiveis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecursosTest {
    @Test
    public void idsDoRResolvemNoAplicativo() {
        Context app = RuntimeEnvironment.getApplication();
        Resources recursos = app.getResources();
        assertEquals("drawable/logo_rt", recursos.getResourceTypeName(R.drawable.logo_rt)
                + "/" + recursos.getResourceEntryName(R.drawable.logo_rt));
        assertEquals("mipmap/ic_launcher", recursos.getResourceTypeName(R.mipmap.ic_launcher)
                + "/" + recursos.getResourceEntryName(R.mipmap.ic_launcher));
        assertNotNull(recursos.getDrawable(R.drawable.logo_rt, null));
        assertNotNull(recursos.getDrawable(R.mipmap.ic_launcher, null));
        // Application info comes from the manifest, so these two checks tie its icon and label to
        // the resources above.
        ApplicationInfo info = app.getApplicationInfo();
        assertEquals(R.mipmap.ic_launcher, info.icon);
        assertEquals("Audiocine", info.loadLabel(app.getPackageManager()).toString());
    }
}
