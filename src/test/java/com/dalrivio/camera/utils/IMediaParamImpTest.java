/*
 * Checks two behaviours of IMediaParamImp. Writing it to a Parcel and reading it back through
 * CREATOR must restore the category and index given to the constructor and the values set
 * afterwards. reset must clear the toning values while the category and the filter config stay.
 */
package com.dalrivio.camera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.vecore.models.VisualFilterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The filter and toning settings that the filter panels keep and that travel in parcels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IMediaParamImpTest {

    @Test
    public void aParcelBringsBackTheVersionedAndTheLegacyFields() {
        // The filter config is null here, so the round trip is judged only on the category, the
        // index and the values set below.
        IMediaParamImp param = new IMediaParamImp("12", 3, null);
        param.setResourceId("res-7");
        param.setExposure(0.4f);
        param.setTemperature(0.2f);
        param.setBrightness(0.6f);
        param.setVignetteId(5);

        Parcel parcel = Parcel.obtain();
        param.writeToParcel(parcel, 0);
        // The read starts where the write ended unless the position is put back to 0, so without
        // this CREATOR would read past the data.
        parcel.setDataPosition(0);
        IMediaParamImp read = IMediaParamImp.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("res-7", read.getResourceId());
        assertEquals("12", read.getCategory());
        assertEquals(3, read.getIndex());
        assertEquals(0.4f, read.getExposure(), 0f);
        assertEquals(0.2f, read.getTemperature(), 0f);
        assertEquals(0.6f, read.getBrightness(), 0f);
        assertEquals(5, read.getVignetteId());
    }

    @Test
    public void resetClearsTheToningButKeepsTheChosenFilter() {
        VisualFilterConfig filter = new VisualFilterConfig(0);
        IMediaParamImp param = new IMediaParamImp("12", 3, filter);
        param.setBrightness(0.6f);
        param.setFade(0.3f);
        param.setVignetteId(5);
        param.setRgb(new VisualFilterConfig.RGB());

        param.reset();

        // Brightness is cleared to NaN, not 0, so the check uses Float.isNaN; an equality check
        // against NaN would always fail.
        assertTrue(Float.isNaN(param.getBrightness()));
        // Fade, unlike brightness, is cleared to 0.
        assertEquals(0f, param.getFade(), 0f);
        assertEquals(IMediaParamImp.NO_VIGNETTEDID, param.getVignetteId());
        assertNull(param.getRgb());
        assertEquals("12", param.getCategory());
        // The same config passed to the constructor is still returned after reset.
        assertEquals(filter, param.getFilterConfig());
    }
}
