package com.ixrodex.opensdk.function.unit;

import com.ixrodex.opensdk.base.BindBaseInterface;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.beans.headmotion.AbsoluteAngleHeadMotion;
import com.ixrodex.opensdk.function.beans.headmotion.LocateAbsoluteAngleHeadMotion;
import com.ixrodex.opensdk.function.beans.headmotion.LocateRelativeAngleHeadMotion;
import com.ixrodex.opensdk.function.beans.headmotion.NoAngleHeadMotion;
import com.ixrodex.opensdk.function.beans.headmotion.RelativeAngleHeadMotion;
import com.ixrodex.opensdk.utils.GsonUtil;

/**
 * Manage the head motion
 */
public class HeadMotionManager implements BaseManager{

    BindBaseInterface listener;

    public HeadMotionManager(BindBaseInterface listener){
        // All head commands are sent through this listener.
        this.listener=listener;
    }

    /**
     * make the head move without angle
     * @param noAngleHeadMotion
     * @return operation result
     */
    public OperationResult doNoAngleMotion(NoAngleHeadMotion noAngleHeadMotion){
        // Each call serializes its bean to JSON and sends it with a fixed command code and 0 as
        // the integer argument. The codes are not in method order (absolute angle uses 513,
        // relative 518), so a new method cannot take its code from its position.
        return listener.sendCommand(517,0, GsonUtil.commandToJson(noAngleHeadMotion));

    }

    /**
     * move the head in relative angle(horizontal and vertical angle and speed)
     * @param relativeAngleHeadMotion
     * @return operation result
     */
    public OperationResult doRelativeAngleMotion(RelativeAngleHeadMotion relativeAngleHeadMotion){
        return listener.sendCommand(518,0, GsonUtil.commandToJson(relativeAngleHeadMotion));

    }

    /**
     * move the head in absolute angle(horizontal and vertical angle and speed)
     * @param absoluteAngleHeadMotion
     * @return operation result
     */
    public OperationResult doAbsoluteAngleMotion(AbsoluteAngleHeadMotion absoluteAngleHeadMotion){
        return listener.sendCommand(513,0, GsonUtil.commandToJson(absoluteAngleHeadMotion));
    }

    /**
     * the head lock at the center with horizontal angle
     * @return operation result
     */
    public OperationResult dohorizontalCenterLockMotion(){
        // The center lock carries no bean, only the command code and an empty payload.
        return listener.sendCommand(514,0, "");
    }

    /**
     * Locate motion in absolute angle(vertical angle)
     *
     * @param locateAbsoluteAngleHeadMotion
     * @return operation result
     */
    public OperationResult doAbsoluteLocateMotion(LocateAbsoluteAngleHeadMotion locateAbsoluteAngleHeadMotion){
        // The locate motions use 515 and 516, between the center lock and the no-angle motion.
        return listener.sendCommand(515,0, GsonUtil.commandToJson(locateAbsoluteAngleHeadMotion));
    }
    /**
     * Locate motion in relative angle(vertical angle)
     *
     * @param locateRelativeAngleHeadMotion
     * @return operation result
     */
    public OperationResult doRelativeLocateMotion(LocateRelativeAngleHeadMotion locateRelativeAngleHeadMotion){
        return listener.sendCommand(516,0, GsonUtil.commandToJson(locateRelativeAngleHeadMotion));
    }


}
