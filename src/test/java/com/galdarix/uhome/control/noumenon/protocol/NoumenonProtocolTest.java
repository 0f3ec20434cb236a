/*
 * Sends a connection request for device HEATER while no kernel is started in this test. It checks
 * that NativeRequester still returns a ConnectionResponse whose error number is the id of
 * ERR_USDK_DEVICE_NOT_CONNECT.
 */
package com.galdarix.uhome.control.noumenon.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.service.NativeRequester;
import com.galdarix.uhome.control.noumenon.protocol.request.ConnectionRequest;
import com.galdarix.uhome.control.noumenon.protocol.response.ConnectionResponse;
import com.galdarix.uhome.control.noumenon.servicve.NativeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How requests to the noumenon kernel are written and its answers read. */
@RunWith(RobolectricTestRunner.class)
public class NoumenonProtocolTest {

    @Test
    public void aRequestTheKernelDoesNotAnswerStillGetsAnAnswerCarryingTheError() {
        // NativeService and the protocol types are set up, in this order, before the first send.
        NativeService.getInstance();
        ProtocolInitializer.init();
        ConnectionRequest request = new ConnectionRequest();
        request.setDevId("HEATER");
        request.setType(0);
        request.setFrom(3);
        // send returns the typed response and not null, even though nothing on the other side
        // replied.
        Object answer = NativeRequester.getInstance().send(request, 1);
        assertTrue(answer instanceof ConnectionResponse);
        assertEquals(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT.getErrorId(), ((ConnectionResponse) answer).getErrNo());
    }
}
