package com.galdarix.uhome.control.noumenon.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.service.NativeRequester;
import com.galdarix.uhome.control.base.json.OperArgs;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.noumenon.protocol.request.ConnectionRequest;
import com.galdarix.uhome.control.noumenon.protocol.request.ExecOperationRequest;
import com.galdarix.uhome.control.noumenon.protocol.response.ConnectionResponse;
import com.galdarix.uhome.control.noumenon.protocol.response.ReadAttributeResponse;
import com.galdarix.uhome.control.noumenon.servicve.NativeService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** How requests to the noumenon kernel are written and its answers read. */
@RunWith(RobolectricTestRunner.class)
public class NoumenonProtocolTest {

    @Test
    public void anOperationRequestCarriesTheSubDeviceAddressAndItsArguments() throws Exception {
        ExecOperationRequest request = new ExecOperationRequest();
        request.setDevId("HEATER");
        request.setOp("startHeating");
        OperArgs mode = new OperArgs();
        mode.setName("mode");
        mode.setValue("heat");
        request.setArgs(new ArrayList<>(Arrays.asList(mode)));
        request.setLen(1);
        SubDev sub = new SubDev();
        sub.setType(1);
        sub.setIds(new ArrayList<>(Arrays.asList(2)));
        request.setSubDev(new ArrayList<>(Arrays.asList(sub)));
        request.setTimeout(10);
        request.setFrom(3);

        JSONObject json = request.toJson();
        assertEquals("op", json.getString("cmd"));
        assertEquals("HEATER", json.getString("devId"));
        assertEquals(3, json.getInt("from"));
        assertEquals(10, json.getInt("timeout"));
        assertEquals("[{\"type\":1,\"ids\":[2]}]", json.getJSONArray("subDev").toString());
        assertEquals("startHeating", json.getString("name"));
        assertEquals("[{\"name\":\"mode\",\"value\":\"heat\"}]", json.getJSONArray("args").toString());
        assertEquals(1, json.getInt("len"));
    }

    @Test
    public void answersGiveTheirCodeValueAndReason() throws Exception {
        ReadAttributeResponse ok = new ReadAttributeResponse(new JSONObject("{\"ret\":0,\"value\":\"21\"}"));
        assertEquals(0, ok.getErrNo());
        assertEquals("21", ok.getValue());
        ReadAttributeResponse refused = new ReadAttributeResponse(new JSONObject("{\"ret\":-30010,\"reason\":\"no attribute x\"}"));
        assertEquals(ErrorConst.RET_USDK_INVALID_COMMAND, ErrorConst.fromCode(refused.getErrNo()));
        assertNull(refused.getValue());
        assertEquals("no attribute x", refused.getReason());
        assertEquals(ErrorConst.ERR_INTERNAL.getErrorId(), new ReadAttributeResponse(new JSONObject()).getErrNo());
    }

    @Test
    public void aRequestTheKernelDoesNotAnswerStillGetsAnAnswerCarryingTheError() {
        NativeService.getInstance();
        ProtocolInitializer.init();
        ConnectionRequest request = new ConnectionRequest();
        request.setDevId("HEATER");
        request.setType(0);
        request.setFrom(3);
        Object answer = NativeRequester.getInstance().send(request, 1);
        assertTrue(answer instanceof ConnectionResponse);
        assertEquals(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT.getErrorId(), ((ConnectionResponse) answer).getErrNo());
    }
}
