/*
 * Exposes system actions: going home and showing an emotion are sent as numbered commands through
 * the BindBaseInterface. The device ID is instead read locally from settings, using the Context
 * captured at construction.
 */
package com.ixrodex.opensdk.function.unit;

import android.content.Context;

import com.ixrodex.opensdk.base.BindBaseInterface;
import com.ixrodex.opensdk.beans.ErrorCode;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.beans.EmotionsType;
import com.ixrodex.opensdk.setting.Setting;
import com.ixrodex.opensdk.utils.ResUtils;

public class SystemManager implements BaseManager{

    BindBaseInterface listener;
    Context context;
    public SystemManager(BindBaseInterface listener) {
        this.listener = listener;
        context = listener.getContext();
    }

    /**
     * go home
     * @return
     */
    public OperationResult doHomeAction() {
        return listener.sendCommand(258, 0,"");
    }

    /**
     * get device ID
     * @return
     */
    public OperationResult getDeviceId(){
        // Builds the result without sending a command: it is always SUCCESS, with the message
        // looked up by resource name and the ID taken from the "device_id" setting, or "" when
        // that setting is absent.
        return new OperationResult(ErrorCode.SUCCESS, context.getString(ResUtils.getStringId(context, "success_cmd_operation")),
                Setting.getString(context.getContentResolver(), "device_id", ""));
    }

    /**
     * show emotion
     * @param emotion emotion type
     * @return
     */
    public OperationResult showEmotion(EmotionsType emotion) {
        return listener.sendCommand(1091,emotion.data,"");
    }
}
