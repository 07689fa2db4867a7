/*
 * Passes four JSON answers to SyncHelper.checkResponse and checks the array it returns. Slot 0
 * holds the success flag, slot 1 the error text and slot 2 the data.
 */
package io.veltetia.Network.Helper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncHelperTest {

    /**
     * Built with all-null arguments; checkResponse is the only method the test calls.
     */
    private final SyncHelper mHelper = new SyncHelperMeds(null, null, null, null, null);

    @Test
    public void checkResponseRefusesBadAnswers() throws Exception {
        Object[] noFields = mHelper.checkResponse(new JSONObject("{}"), true);
        assertEquals(false, noFields[0]);
        assertEquals("json parse error", noFields[1]);

        // With true as the second argument, an object in data is refused, while the last case
        // shows an array is accepted.
        Object[] objectForArray = mHelper.checkResponse(new JSONObject("{success:true, error:\"\", data:{}}"), true);
        assertEquals(false, objectForArray[0]);

        Object[] refused = mHelper.checkResponse(new JSONObject("{success:false, error:\"logout\", data:[]}"), true);
        assertEquals(false, refused[0]);
        assertEquals("logout", refused[1]);

        Object[] ok = mHelper.checkResponse(new JSONObject("{success:true, error:\"\", data:[1]}"), true);
        assertEquals(true, ok[0]);
        assertTrue(ok[2] instanceof JSONArray);
    }
}
