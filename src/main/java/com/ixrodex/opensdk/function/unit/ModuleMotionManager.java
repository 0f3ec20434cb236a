package com.ixrodex.opensdk.function.unit;

import com.ixrodex.opensdk.base.BindBaseInterface;
import com.ixrodex.opensdk.beans.OperationResult;

public class ModuleMotionManager implements BaseManager{
    BindBaseInterface listener;

    public static int FI_FOLLOW=3;
    public ModuleMotionManager(BindBaseInterface listener){
        this.listener=listener;
    }
    /**
     * open or close wander
     *
     * @param isOn true open,false close
     * @return operation result
     */
    public OperationResult switchWander(boolean isOn){
        // On and off travel as the integer argument 1 or 0 with an empty payload; switchFollow
        // follows the same pattern.
        return listener.sendCommand(801, isOn?1:0,"");
    }

    /**
     * follow the leader
     * @param isSwitch
     * @return operation result
     */
    public OperationResult switchFollow(boolean isSwitch) {
        return listener.sendCommand(849, isSwitch?1:0, "");
    }

}
