/*
 * Robolectric test that builds ExistenceCheckSpec from JSON and checks how a JSON null inside
 * existence_classes affects isExistent.
 */
package com.applovin.impl.mediation.debugger.list;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExistenceCheckSpecTest
{
    private static boolean existent(String json) throws Exception
    {
        // The second constructor argument is null in every case.
        return new ExistenceCheckSpec( new JSONObject( json ), null ).isExistent();
    }

    @Test
    public void aJsonNullInTheClassListIsNoClass() throws Exception
    {
        // A null next to a class name still reports true, so the null entry is skipped rather than
        // failing the check; null alone reports false.
        assertTrue( existent( "{\"name\":\"X\",\"existence_classes\":[null,\"com.unity3d.ads.UnityAds\"]}" ) );
        assertFalse( existent( "{\"name\":\"X\",\"existence_classes\":[null]}" ) );
    }
}
