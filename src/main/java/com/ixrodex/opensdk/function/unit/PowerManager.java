/*
 * Reports the battery level and battery status from stored settings, and sends the charge command
 * to the bound interface. The two getters do not send any command: they read "battery_quantity"
 * and "battery_statue" through Setting.getString, passing "0" and "1" as the default values, and
 * always report SUCCESS.
 */
package com.ixrodex.opensdk.function.unit;

import android.content.Context;

import com.ixrodex.opensdk.base.BindBaseInterface;
import com.ixrodex.opensdk.beans.ErrorCode;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.setting.Setting;
import com.ixrodex.opensdk.utils.ResUtils;

/**
 * Power manager
 */
public class PowerManager implements BaseManager{

    BindBaseInterface listener;
    Context context;
    /**
     * Status codes run from 1 to 3; the status getter's default "1" matches STATUS_NORMAL.
     */
    public static int STATUS_NORMAL=1;
    public static int STATUS_CHARGE_PILE=2;
    public static int STATUS_CHARGE_LINE=3;


    public PowerManager(BindBaseInterface listener){
        this.listener=listener;
        context=listener.getContext();
    }


    /**
     * get power
     *
     * @return OperationResult
     */

    public OperationResult getBatteryValue(){
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")), Setting.getString(listener.getContext().getContentResolver(),"battery_quantity","0"));
    }

    /**
     * get power status
     *
     * @return OperationResult
     */
    public OperationResult getBatteryStatus(){
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")), Setting.getString(listener.getContext().getContentResolver(),"battery_statue","1"));

    }

    /**
     * control charging
     * @param isRecharge: true 充电,false 不充电
     *
     * @return operation result
     */
    public OperationResult switchCharge(boolean isRecharge){
        // Command 785 carries 1 to start charging and 0 to stop, with no payload.
        return listener.sendCommand(785,isRecharge?1:0,"");
    }

}
