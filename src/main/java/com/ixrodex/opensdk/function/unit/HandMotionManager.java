package com.ixrodex.opensdk.function.unit;

import com.ixrodex.opensdk.base.BindBaseInterface;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.beans.handmotion.AbsoluteAngleHandMotion;
import com.ixrodex.opensdk.function.beans.handmotion.NoAngleHandMotion;
import com.ixrodex.opensdk.function.beans.handmotion.RelativeAngleHandMotion;
import com.ixrodex.opensdk.utils.GsonUtil;

/**
 * Manage the hand motion
 */
public class HandMotionManager implements BaseManager{

    BindBaseInterface listener;

    /**
     * Every command of this manager goes through this listener, so a null listener fails on the
     * first call.
     */
    public HandMotionManager(BindBaseInterface listener){
        this.listener=listener;
    }

    /**
     * move hand without angle(speed and time)
     * @param noAngleHandMotion
     * @return  operation result
     */
    public OperationResult doNoAngleMotion(NoAngleHandMotion noAngleHandMotion){
        // Each method serializes its bean to JSON and sends it with a fixed command code and 0 as
        // the integer argument. The three motion kinds differ only by code.
        return listener.sendCommand(545,0, GsonUtil.commandToJson(noAngleHandMotion));
    }
    /**
     * rotate hand on relative angle(angle and speed)
     * @param relativeAngleHandMotion
     * @return operation result
     */
    public OperationResult doRelativeAngleMotion(RelativeAngleHandMotion relativeAngleHandMotion){
        return listener.sendCommand(546,0, GsonUtil.commandToJson(relativeAngleHandMotion));

    }
    /**
     * rotate hand on absolute angle(angle speed)
     * @param absoluteAngleHandMotion
     * @return operation result
     */
    public OperationResult doAbsoluteAngleMotion(AbsoluteAngleHandMotion absoluteAngleHandMotion){
        return listener.sendCommand(547,0, GsonUtil.commandToJson(absoluteAngleHandMotion));

    }

}
