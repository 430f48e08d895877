package com.talrivex.services;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTestBase {
    @Test
    public void splashShowsVersion() {
        SplashScreen s = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("V1.1 (30)", ((TextView) s.findViewById(R.id.version)).getText().toString());
    }
}
