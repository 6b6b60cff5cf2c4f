package com.valreren.galaxy.space.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

    @Test
    public void opensAndStartsTheLockService() {
        Robolectric.buildActivity(MainSettings.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceKeyguard.class.getName(), service.getComponent().getClassName());
    }
}
