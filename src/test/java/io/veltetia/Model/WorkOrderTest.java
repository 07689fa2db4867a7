/*
 * Checks that a work order marked with setServiceReportOk still reports it after being written by
 * getJsonString and parsed back by parseFromJsonObject.
 */
package io.veltetia.Model;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {

    @Test
    public void serviceReportDoneSurvivesTheServerRoundTrip() throws Exception {
        WorkOrder sent = new WorkOrder(5001, "Lezzet Lokantası", WorkOrder.STATE_PAUSED, "", null, "2025-06-02", "1765000000");
        sent.setServiceReportOk();

        WorkOrder received = new WorkOrder().parseFromJsonObject(new JSONObject(sent.getJsonString()));

        assertTrue(received.isServiceReportOk());
    }
}
