/*
 * Sends hardware commands out and passes hardware events back. Outgoing calls give the bound
 * BindBaseInterface a command number, an integer argument and a JSON or empty payload, and return
 * its OperationResult. Incoming callbacks, marked @Keep so code shrinking does not remove or
 * rename them, read a listener from listenerMap under a fixed key and forward the event only when
 * a listener of that kind is registered.
 */
package com.ixrodex.opensdk.function.unit;

import android.support.annotation.Keep;
import android.support.v4.util.ArrayMap;

import com.ixrodex.opensdk.base.BindBaseInterface;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.beans.LED;
import com.ixrodex.opensdk.function.unit.interfaces.hardware.HardWareListener;
import com.ixrodex.opensdk.function.unit.interfaces.hardware.PIRListener;
import com.ixrodex.opensdk.function.unit.interfaces.hardware.TouchSensorListener;
import com.ixrodex.opensdk.function.unit.interfaces.hardware.VoiceLocateListener;
import com.ixrodex.opensdk.mcu.beans.QueryPIRCommand;
import com.ixrodex.opensdk.mcu.beans.QueryTouchSwitch;
import com.ixrodex.opensdk.utils.GsonUtil;

public class HardWareManager implements BaseManager{
    /**
     * Holds at most one listener per key ("touch", "voiceLocate" or "pir"); registering another of
     * the same kind replaces the earlier one.
     */
    ArrayMap<String,HardWareListener> listenerMap=new ArrayMap<String,HardWareListener>();
    BindBaseInterface listener;
    public HardWareManager(BindBaseInterface listener){
        this.listener=listener;
    }
    /**
     * open or close white lamp
     * @param isSwitch: true open,false close
     * @return  operation result
     */
    public OperationResult switchWhiteLight(boolean isSwitch){
        // Command 266 takes the switch state as its integer argument, 1 for on and 0 for off, with
        // no payload.
        return listener.sendCommand(266,isSwitch?1:0,"");
    }

    /**
     * set the LED display icon position of the counter dot matrix screen
     * @param led LED bean
     * @return operation result
     */
    public OperationResult setLED(LED led){
        // GsonUtil serializes the LED bean to JSON, and that JSON is the payload of command 276.
        return listener.sendCommand(276,0, GsonUtil.commandToJson(led));
    }

    /**
     * The instanceof checks run in the order touch, voice-locate, PIR, so a listener implementing
     * several of these interfaces is stored only under the first matching key. A listener matching
     * none of them is ignored.
     */
    public void setOnHareWareListener(HardWareListener hareWareListener){
        if (hareWareListener instanceof TouchSensorListener){
            listenerMap.put("touch",hareWareListener);
        } else if (hareWareListener instanceof VoiceLocateListener){
            listenerMap.put("voiceLocate",hareWareListener);
        } else if (hareWareListener instanceof PIRListener){
            listenerMap.put("pir",hareWareListener);
        }
    }

    /**
     * forward a touch event to the touch listener
     * @param queryTouchSwitchCommand
     */
    @Keep
    protected void onTouch(QueryTouchSwitch queryTouchSwitchCommand){
        TouchSensorListener touchSensorListener=(TouchSensorListener)listenerMap.get("touch");
        if (touchSensorListener!=null){
            // Only touchInformation equal to 1 is passed on; any other value is dropped, and
            // touchTurnal reaches the listener unchanged.
            if (queryTouchSwitchCommand.touchInformation==1){
                touchSensorListener.onTouch(queryTouchSwitchCommand.touchTurnal);
            }
        }
    }
    /**
     * Forwards a voice-location angle to the registered VoiceLocateListener; if none is
     * registered, the angle is dropped.
     */
    @Keep
    protected void onVoiceLocate(Integer voiceLocateAngle){

        VoiceLocateListener voiceLocateListener=(VoiceLocateListener)listenerMap.get("voiceLocate");
        if (voiceLocateListener!=null){
            voiceLocateListener.voiceLocateResult(voiceLocateAngle);
        }
    }
    @Keep
    protected void onPIRCheckResult(QueryPIRCommand command){
        PIRListener pirListener=(PIRListener)listenerMap.get("pir");
        if (pirListener!=null){
            // A pir_status of 1 becomes true and any other value false; pir_type is forwarded
            // unchanged.
            pirListener.onPIRCheckResult(command.pir_status==1,command.pir_type);
        }
    }

}
