/*
 * Starts MainActivity against the stub backend and checks that it opens at the pickup stage: the
 * pickup action-bar title, the map-pin address label, the navigation drawer and the map fragment's
 * view.
 */
package com.quadero.keke_g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.quadero.keke_g.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The app starts as the README starts it: MainActivity at the pickup stage. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensThePickupStage() {
        // Sets up the stub backend before the activity's start-up requests run.
        TestServer.get();
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during start-up before the screen is checked.
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.ab_pickupLoc), activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.tv_AddressOfMapPin),
                ((TextView) activity.findViewById(R.id.totitle)).getText().toString());
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.mapView).getView());
    }
}
