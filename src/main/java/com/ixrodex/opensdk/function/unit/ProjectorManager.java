package com.ixrodex.opensdk.function.unit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;

import com.ixrodex.opensdk.base.BindBaseInterface;
import com.ixrodex.opensdk.beans.ErrorCode;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.utils.ResUtils;

/**
 * manager function of projection
 *
 */
public class ProjectorManager implements BaseManager{
    BindBaseInterface listener;
    OnProjectorListener projectorListener;
    Context context;
    ContentResolver contentResolver;
    public static int MIRROR_CLOSE=0;//off image reverse function
    public static int MIRROR_LR=1;//left and right inversions
    public static int MIRROR_UD=2;//Up and down reverse
    public static int MIRROR_ALL=3;//Up and down, the left and right reverse

    public static int MODE_WALL=1;//wall mode
    public static int MODE_CEILING=2;//ceiling mode



    /**
     * All projector settings are written to this content provider rather than sent as commands;
     * only queryStatus uses the command channel.
     */
    Uri uri=Uri.parse("content://com.qh.ContactProjector");


    public ProjectorManager(BindBaseInterface listener){
        this.listener=listener;
        context=this.listener.getContext();
        contentResolver=context.getContentResolver();

    }



    /**
     * switch projector
     * @param isOpen
     * @return op_result
     */
    public OperationResult switchProjector(boolean isOpen){
        // Each setter writes a single column with update and ignores the row count, so the result
        // is SUCCESS whether or not the provider applied the change.
        ContentValues contentValues=new ContentValues();
        contentValues.put("status", isOpen?1:0 );
        contentResolver.update(uri,contentValues,null,null);

      return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }

    /**
     * set switch projector listener
     * @param listener
     */
    public void setOnProjectorListener(OnProjectorListener listener){
        // The parameter named listener shadows the command field. It is stored in
        // projectorListener, replacing any earlier one, and null removes it.
        this.projectorListener = listener;
    }



    /**
     * vertical and horizontal
     * @param mode
     * @return op_result
     */
    public OperationResult setMirror(int mode) {
        // The mode is not checked; the expected values are MIRROR_CLOSE to MIRROR_ALL (0 to 3).
        ContentValues contentValues=new ContentValues();
        contentValues.put("mirror",mode);
        contentResolver.update(uri,contentValues,null,null);
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }

    /**
     * it can  adjust horizontal trapezoid
     * @param value
     * @return op_result
     */
    public OperationResult setTrapezoidH(int value){
        // No range check is made on value, here or in the other display setters.
        ContentValues contentValues=new ContentValues();
        contentValues.put("horizontal",value);
        contentResolver.update(uri,contentValues,null,null);
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }
    /**
     * it can  adjust vertical trapezoid
     * @param value
     * @return op_result
     */
    public OperationResult setTrapezoidV(int value){
        ContentValues contentValues=new ContentValues();
        contentValues.put("vertical",value);
        contentResolver.update(uri,contentValues,null,null);
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }
    /**
     * set display contrast
     * @param value
     * @return op_result
     */
    public OperationResult setContrast(int value){
        ContentValues contentValues=new ContentValues();
        contentValues.put("contrast",value);
        contentResolver.update(uri,contentValues,null,null);
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }
    /**
     * set display brightness
     * @param value
     * @return op_result
     */
    public OperationResult setBright(int value){
        ContentValues contentValues=new ContentValues();
        contentValues.put("bright",value);
        contentResolver.update(uri,contentValues,null,null);
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }

    /**
     * set display chromaticity
     * @param value
     * @return op_result
     */
    public OperationResult setColor(int value){
        ContentValues contentValues=new ContentValues();
        contentValues.put("chromaticity",value);
        contentResolver.update(uri,contentValues,null,null);
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }

    /**
     * set display saturation
     * @param value
     * @return op_result
     */
    public OperationResult setSaturation(int value){
        ContentValues contentValues=new ContentValues();
        contentValues.put("saturation",value);
        contentResolver.update(uri,contentValues,null,null);
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }

    /**
     * set display acuity
     * @param value
     * @return op_result
     */
    public OperationResult setAcuity(int value){
        ContentValues contentValues=new ContentValues();
        // The column is named "sharpness", not acuity. Column names must match the provider's
        // keys, as with "chromaticity" and "model".
        contentValues.put("sharpness",value);
        contentResolver.update(uri,contentValues,null,null);
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }

    /**
     * set the projector mode(wall&ceiling)
     * @param mode
     * @return op_result
     */
    public OperationResult setMode(int mode){
        ContentValues contentValues=new ContentValues();
        contentValues.put("model",mode);
        contentResolver.update(uri,contentValues,null,null);
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }

    /**
     * query the projector status
     * @return op_result
     */
    public OperationResult queryStatus(){
        // The on/off state is delivered to onReturnSwitchStatus, which passes it to the registered
        // OnProjectorListener.
        return listener.sendCommand(779,0,"");
    }

    /**
     * receive result of projector status(on and off)
     * @param state
     */
    @Keep
    protected void onReturnSwitchStatus(Integer state){
        if (projectorListener!=null){
            // state is unboxed for the comparison, so a null state throws. Any value other than 1
            // is reported as closed.
            projectorListener.returnSwitchStatus(state==1);
        }
    }

    /**
     * Implement this to receive the projector on/off state, and register it with
     * setOnProjectorListener.
     */
    public interface OnProjectorListener{
        void returnSwitchStatus(boolean isOpen);
    }
}
