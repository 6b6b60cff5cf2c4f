package com.valreren.galaxy.space.lock.screen;

import static com.valreren.galaxy.space.lock.screen.TestSupport.app;
import static com.valreren.galaxy.space.lock.screen.TestSupport.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final LockSettings settings = Robolectric.buildActivity(LockSettings.class).setup().get();

    /** Clicks the preference's row in the settings list, as a user does. */
    private void click(String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void theHomeLockCheckBoxTurnsTheHomeLockOffAndOn() {
        assertTrue(LockSettings.isHomeLockEnabled(app()));
        click("key_enable_home_lock");
        assertFalse(LockSettings.isHomeLockEnabled(app()));
        click("key_enable_home_lock");
        assertTrue(LockSettings.isHomeLockEnabled(app()));
    }
}
