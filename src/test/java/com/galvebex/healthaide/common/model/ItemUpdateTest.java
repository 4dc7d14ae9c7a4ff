/*
 * Checks how ItemUpdate.parser reads an update reply: updateStatus 1 sets hasUpdate and copies
 * updateExplain and updateUrl into updateContent and apkUrl, while status 2 leaves hasUpdate
 * false.
 */
package com.galvebex.healthaide.common.model;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ItemUpdateTest {

    @Test
    public void onlyStatusOneIsAnUpdate() throws Exception {
        ItemUpdate update = ItemUpdate.parser(new JSONObject(
                "{\"updateStatus\":1,\"updateExplain\":\"修复问题\",\"updateUrl\":\"http://127.0.0.1/app.apk\"}"));
        assertTrue(update.hasUpdate);
        assertEquals("修复问题", update.updateContent);
        assertEquals("http://127.0.0.1/app.apk", update.apkUrl);

        // Only updateStatus is given here, and parsing must still succeed without the other
        // fields.
        assertFalse(ItemUpdate.parser(new JSONObject("{\"updateStatus\":2}")).hasUpdate);
    }
}
