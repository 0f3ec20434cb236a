/*
 * Sends wheel movement requests. Each of the three methods serializes its motion bean to JSON with
 * GsonUtil.commandToJson and passes it to BindBaseInterface.sendCommand under its own command
 * number (529, 530 or 531), always with 0 as the second argument. The returned OperationResult is
 * whatever sendCommand gives back, and no state is kept besides the listener.
 */
package com.ixrodex.opensdk.function.unit;

import com.ixrodex.opensdk.base.BindBaseInterface;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.beans.wheelmotion.DistanceWheelMotion;
import com.ixrodex.opensdk.function.beans.wheelmotion.NoAngleWheelMotion;
import com.ixrodex.opensdk.function.beans.wheelmotion.RelativeAngleWheelMotion;
import com.ixrodex.opensdk.utils.GsonUtil;

public class WheelMotionManager implements BaseManager{

    BindBaseInterface listener;
    public WheelMotionManager(BindBaseInterface listener) {
        this.listener = listener;
    }

    /**
     * Robot to any angle in the sport
     * @param noAngleWheelMotion
     * @return
     */
    public OperationResult doNoAngleMotion(NoAngleWheelMotion noAngleWheelMotion) {
        return listener.sendCommand(529,0, GsonUtil.commandToJson(noAngleWheelMotion));
    }

    /**
     * Robot relative angle motion
     * @param relativeAngleWheelMotion
     * @return
     */
    public OperationResult doRelativeAngleMotion(RelativeAngleWheelMotion relativeAngleWheelMotion){
        return listener.sendCommand(530,0, GsonUtil.commandToJson(relativeAngleWheelMotion));
    }

    /**
     * Robot moving distance
     * @param distanceWheelMotion
     * @return
     */
    public OperationResult doDistanceMotion(DistanceWheelMotion distanceWheelMotion){
        return listener.sendCommand(531,0, GsonUtil.commandToJson(distanceWheelMotion));
    }

}
