/*
 * Checks that the network operator code decides the map flavour. onNetwork sets the operator on
 * the shadow TelephonyManager and clears MapManager's cached singleton, so getInstance builds a
 * new one that reads the new code. For each code the test checks oversea mode, the map flag ("g"
 * or "b") and which MapNearAPActivity class the map intent opens.
 */
package com.quararex.wifilocating.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {

    private static MapManager onNetwork(String operator) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
        // Without clearing the static "instance" field, getInstance would return the first
        // MapManager for every operator.
        Field instance = MapManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return MapManager.getInstance();
    }

    @Test
    public void theNetworkChoosesTheMapFlavourOfTheMapTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MapManager abroad = onNetwork("310260");
        assertTrue(abroad.isOverseaMode());
        assertEquals("g", abroad.getMapFlag());
        assertEquals(com.quararex.wifilocating.map.gmap.MapNearAPActivity.class.getName(),
                abroad.createMapIntent(app).getComponent().getClassName());

        MapManager mainland = onNetwork("46001");
        assertFalse(mainland.isOverseaMode());
        assertEquals("b", mainland.getMapFlag());
        assertEquals(com.quararex.wifilocating.map.bmap.MapNearAPActivity.class.getName(),
                mainland.createMapIntent(app).getComponent().getClassName());

        // No network operator known (no signal): counted as mainland.
        assertFalse(onNetwork("").isOverseaMode());
    }
}
