/*
 * Checks how parserBaseResponse splits a reply: an array under data fills list and leaves data
 * empty, an object fills data and leaves list empty, notify is present but empty, and a body that
 * is not JSON throws JSONException.
 */
package com.galvebex.healthaide.fitness.model;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ItemResponseBaseTest {

    @Test
    public void missingPartsAreEmptyAndOnlyJsonExceptionIsThrown() throws Exception {
        // No message field is given here, and the parse still succeeds.
        ItemResponseBase rows = ItemResponseBase.parserBaseResponse("{\"cn\":0,\"data\":[{\"id\":1},{\"id\":2}]}");
        assertEquals(2, rows.list.length());
        assertEquals(0, rows.data.length());
        assertFalse(rows.notify.has("type"));

        ItemResponseBase object = ItemResponseBase.parserBaseResponse("{\"cn\":4,\"message\":\"无\",\"data\":{\"isEnabled\":1}}");
        assertEquals(4, object.cn);
        assertEquals(1, object.data.getInt("isEnabled"));
        assertEquals(0, object.list.length());

        try {
            ItemResponseBase.parserBaseResponse("<html>502 Bad Gateway</html>");
            fail();
        } catch (JSONException expected) {
            // callers catch only JSONException
        }
    }
}
