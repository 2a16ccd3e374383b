package com.evbedex.photoeditor;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppHost.prepareDevice();
    }

    @Test
    public void startShowsHomeWithItsIntroClip() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(home.findViewById(R.id.create));
        assertNotNull(home.findViewById(R.id.myCreation));
        assertEquals("android.resource://com.evbedex.photoeditor/" + R.raw.finall,
                shadowOf(home.videoPlayer).getVideoURIString());
        // no ad fills: the Audience Network banner gives way to the AdMob one, which gives way to
        // the placeholder
        assertEquals(View.GONE, home.findViewById(R.id.admain).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.contrainer).getVisibility());
    }
}
