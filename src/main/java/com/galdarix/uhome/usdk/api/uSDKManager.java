/*
 * Runs the SDK lifecycle from a single lazily created instance. init stores the Application and
 * prepares SDKInfo and SearchManager. startSDK needs init first; it sets STATE_STARTING, registers
 * event listeners and starts three services that report back through callbacks. It then waits up
 * to seven seconds for all three results before settling on STATE_STARTED or going back to
 * STATE_UNSTART. stopSDK releases the dispatcher and environment, stops the same services, waits
 * for their results, destroys the device manager and resets the state. The callback overloads run
 * these synchronous calls on an SdkAsyncTask, and initLog sets the global log level.
 */
package com.galdarix.uhome.usdk.api;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.galdarix.library.common.log.LogUtil;
import com.galdarix.library.common.service.LogService;
import com.galdarix.library.common.task.SdkAsyncTask;
import com.galdarix.library.common.util.AppEnvUtil;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ICallback;
import com.galdarix.uhome.base.api.SDKInfo;
import com.galdarix.uhome.config.api.ConfigManager;
import com.galdarix.uhome.profile.api.ProfileManager;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;

import java.util.ArrayList;

public class uSDKManager {

    /**
     * Null until init receives an Application; startSDK treats null as init never having been
     * called.
     */
    private Application application;

    /**
     * Changed only through setState; read by isStarted and getSDKState.
     */
    private uSDKState state = uSDKState.STATE_UNSTART; // 默认是不启动的

    // 启动/停止时需要等待回调的服务个数
    private static int expectedServiceCount = 3;

    private IuSDKManagerListener managerListener;

    /**
     * Private, so the holder below creates the only instance.
     */
    private uSDKManager () {

    }



    /**
     * INSTANCE is built when this holder class first initializes, which happens on the first
     * getSingleInstance call, and class initialization runs only once.
     */
    private static class SingletonHolder {
        private static uSDKManager INSTANCE = new uSDKManager();
    }

    static {
        // Loads the native library when uSDKManager itself initializes; if the library cannot be
        // loaded, the class fails to initialize and no method here can be used.
        System.loadLibrary ( "all-in-one" );
    }


    public static uSDKManager getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Only an Application passes the instanceof test, so an Activity context or null gives
     * ERR_USDK_INVALID_PARAM without changing any state.
     */
    public uSDKErrorConst init( Context context ) {
        uSDKErrorConst err;

        if ( !( context instanceof Application ) ){
            LogUtil.error( "uSDK init error, the context is not application Context!" );
            err = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            LogUtil.sdkVersion = SDKInfo.getInstance ().getVersion ();
            // Every successful init resets the log level to debug, replacing any level set earlier
            // by initLog.
            LogUtil.level = uSDKLogLevelConst.USDK_LOG_DEBUG.getLevelId ();
            LogUtil.debug ( "sdk start init,version is %s", getuSDKVersion () );
            application = (Application)context;

            SDKInfo.getInstance ().init ( application );
            SearchManager.getInstance ().init ( context );
            err = uSDKErrorConst.RET_USDK_OK;
        }

        return err;
    }

    protected Context getContext() {
        return application;
    }

    public String getuSDKVersion() {
        return SDKInfo.getInstance ().getVersion ();
    }

    public String getuReleaseDate() {
        return SDKInfo.getInstance ().getReleaseDate ();
    }

    /**
     * Synchronized on this instance, so it never overlaps stopSDK or another startSDK; it works
     * from the Application stored by init, not from its argument.
     */
    synchronized public uSDKErrorConst startSDK( Context context ) {
        uSDKErrorConst result;

        if ( application == null ) {
            LogUtil.error ( "uSDK start error, not call init" );
            result = uSDKErrorConst.ERR_USDK_NOT_CALL_INIT;
        } else if ( getSDKState () == uSDKState.STATE_STARTED ) {
            result = uSDKErrorConst.RET_USDK_OK;
        } else {
            setState ( uSDKState.STATE_STARTING );// 设定状态为正在启动中
            AppEnvUtil.init ( application );
            // These listeners are added on each start that gets this far; stopSDK releases the
            // dispatcher.
            DeviceEventDispatcher.getInstance ().addListener ( uSDKNotificationCenter.defaultCenter ().getBusinessNotifier () );
            DeviceEventDispatcher.getInstance ().addListener ( new AsyncCallbackNotifier () );

            // Holds one entry per service callback, so its size is the count of services that have
            // answered.
            final ArrayList<ErrorConst> errorConsts = new ArrayList<ErrorConst>();

            final Object lock = new Object();
            //开启服务SearchService
            SearchManager.getInstance ().startSearchService ( new ICallback () {

                @Override
                public void onCallback( ErrorConst errorConst ) {

                    LogUtil.debug ( "start usdk startSearchService : " + errorConst );

                    errorConsts.add ( errorConst );

                    // Only the callback that brings the count to exactly three notifies; earlier
                    // ones just record their result.
                    if ( errorConsts.size () == expectedServiceCount ){
                        synchronized ( lock ){
                            lock.notifyAll ();
                        }
                    }
                }
            } );


            //开启服务SmartLinkConfigService
            ConfigManager.getInstance ().startSmartLinkConfigService( new ICallback () {

                @Override
                public void onCallback( ErrorConst errorConst ) {
                    LogUtil.debug ( "start usdk startSmartLinkConfigService : " + errorConst );
                    errorConsts.add ( errorConst );

                    if ( errorConsts.size () == expectedServiceCount ) {
                        synchronized ( lock ){
                            lock.notifyAll ();
                        }
                    }
                }
            } );


            //开启服务SoftApConfigService
            ConfigManager.getInstance ().startSoftApConfigService( new ICallback () {

                @Override
                public void onCallback( ErrorConst errorConst ) {
                    LogUtil.debug ( "start usdk startSoftApConfigService : " + errorConst );
                    errorConsts.add ( errorConst );

                    if ( errorConsts.size () == expectedServiceCount ){
                        synchronized ( lock ){
                            lock.notifyAll ();
                        }
                    }
                }
            } );


            // Called only so the device manager singleton exists before the wait; stopSDK later
            // destroys it.
            uSDKDeviceManager.getSingleInstance ();

            synchronized ( lock ) {
                try {
                    // The wait is capped at 7 seconds. On timeout or interrupt, the outcome is
                    // decided by how many results have arrived. Services that already answered
                    // have notified before this wait, so it is skipped then.
                    if ( errorConsts.size () < expectedServiceCount ) lock.wait ( 7000 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace ();
                }
            }

            // Fewer than three results after the wait means a timeout: for example, two callbacks
            // within seven seconds give size 2 and ERR_USDK_TIMEOUT.
            if ( errorConsts.size () >= expectedServiceCount ) {
                result = uSDKErrorConst.RET_USDK_OK;

                // The first non-OK result in arrival order decides the outcome, mapped by error
                // id. For example, OK from search followed by ERR_USDK_START_FAILED from SmartLink
                // returns ERR_USDK_START_FAILED and resets the state to STATE_UNSTART.
                for ( ErrorConst l : errorConsts ) {
                    if ( l != ErrorConst.RET_USDK_OK ) {
                        LogUtil.error ( "start usdk fail error : " + l.toString () );
                        result = uSDKErrorConst.getErrorConstById ( l.getErrorId () );
                        handleStartFailure( result );

                        return result;
                    }
                }

                LogUtil.debug ( "start usdk success" );

                onStarted();
            } else {
                LogUtil.error( "start usdk fail error ,errorConsts.size() =  " + errorConsts.size () );
                result = uSDKErrorConst.ERR_USDK_TIMEOUT;
                handleStartFailure( result );
            }
        }

        return result;
    }

    protected boolean isStarted() {
        return uSDKState.STATE_STARTED == getSDKState ();
    }

    /**
     * Runs the synchronous startSDK in doInBackground and hands its result to the callback in
     * onPostExecute; a null callback only logs.
     */
    public void startSDK( final IuSDKCallback callback ) {
        new SdkAsyncTask<Void , Void, uSDKErrorConst> () {
            @Override
            protected uSDKErrorConst doInBackground( Void... params ) {
                // The cast picks the Context overload; a bare null would match both startSDK
                // signatures and not compile.
                return startSDK ( (Context)null);
            }

            @Override
            protected void onPostExecute(final uSDKErrorConst error ) {
                if ( callback != null ) {
                    callback.onCallback( error );
                } else {
                    LogUtil.info (  "startSDK callback is null" );
                }
            }
        }.execute( new Void[0] );
    }

    /**
     * Sets STATE_STARTED, so later startSDK calls return OK at once and stopSDK goes through the
     * full stop.
     */
    private void onStarted() {
        setState( uSDKState.STATE_STARTED );
        LogUtil.debug ( "uSDK start ok, version is " + getuSDKVersion () +
                ",Release date is "  + SDKInfo.getInstance ().getReleaseDate () +
                ", ClientId is " + getClientId( application ));
    }

    /**
     * Returning to STATE_UNSTART lets the next startSDK run the full start again instead of
     * returning OK early.
     */
    private void handleStartFailure( uSDKErrorConst errorConst ) {
        setState( uSDKState.STATE_UNSTART );

        LogUtil.debug ( "uSDK start failed, result is " + errorConst );
    }


    /**
     * Shares this instance's monitor with startSDK; any state other than STATE_STARTED counts as
     * not started and returns OK with nothing stopped.
     */
    synchronized public uSDKErrorConst stopSDK() {
        LogUtil.debug ( "stop sdk now!" );
        uSDKErrorConst result;

        if ( !getSingleInstance ().isStarted () ) {
            LogUtil.error ( "sdk is not start so stopSDK OK!!" );
            result = uSDKErrorConst.RET_USDK_OK;
        } else {
            DeviceEventDispatcher.getInstance ().release ();
            AppEnvUtil.release ();

            final ArrayList<ErrorConst> errorConsts = new ArrayList<ErrorConst>();

            final Object lock = new Object();

            // One callback serves all three stop calls; it only records results and never
            // notifies, so the waiter thread below polls the list instead.
            final ICallback stopCallback = new ICallback () {
                @Override
                public void onCallback( ErrorConst errorConst ) {
                    if ( errorConst != ErrorConst.RET_USDK_OK ) {
                        LogUtil.error ( "stopService fail error : " + errorConst.toString () );
                    }

                    errorConsts.add ( errorConst );
                }
            };


            //关闭服务SearchService
            SearchManager.getInstance ().stopSearchService ( stopCallback );

            //停止SmartLink配置服务
            ConfigManager.getInstance ().stopSmartLinkConfigService ( stopCallback );

            //停止SoftAp配置服务
            ConfigManager.getInstance ().stopSoftApConfigService ( stopCallback );

            // 轮询等待各服务的停止回调，最多约5秒后唤醒等待线程
            Runnable waiter = new Runnable () {
                @Override
                public void run() {
                    // Checks every 200 ms and ends when three results are in or when i reaches 25
                    // (25 × 200 = 5000 ms), then notifies either way.
                    for ( int i = 0; errorConsts.size () < expectedServiceCount && ( i * 200 ) < 5000; i ++ ) {
                        LogUtil.debug ( "stop sdk while..." );
                        try {
                            Thread.sleep ( 200 );
                        } catch ( InterruptedException e ) {
                            e.printStackTrace ();
                        }
                    }
                    LogUtil.debug ( "stop sdk notify..." );
                    synchronized ( lock ) {
                        lock.notifyAll ();
                    }
                }
            };

            // Started before this thread takes the lock; if its notify comes before the wait
            // begins, the 7000 ms cap still ends the wait.
            new Thread ( waiter ).start ();

            synchronized ( lock ){
                try {
                    LogUtil.debug ( "stop sdk wait..." );
                    if ( errorConsts.size () < expectedServiceCount ) lock.wait ( 7000 );
                    LogUtil.debug ( "stop sdk wait end" );
                } catch ( InterruptedException e ) {
                    e.printStackTrace ();
                }
            }

            // The device manager is destroyed and the state returns to STATE_UNSTART whatever the
            // services reported, so a later startSDK sets everything up again.
            uSDKDeviceManager.getSingleInstance ().destroy ();
            setState( uSDKState.STATE_UNSTART );

            // A failure or a timeout is still returned to the caller.
            if ( errorConsts.size () >= expectedServiceCount ){
                result = uSDKErrorConst.RET_USDK_OK;

                // As in startSDK, the first non-OK result in arrival order is returned, converted
                // by error id.
                for ( ErrorConst el : errorConsts ){
                    if ( el != ErrorConst.RET_USDK_OK ) {
                        result = uSDKErrorConst.getErrorConstById ( el.getErrorId () );

                        return result;
                    }
                }
            } else {
                result = uSDKErrorConst.ERR_USDK_TIMEOUT;
            }
        }

        return result;
    }

    /**
     * Same pattern as the async startSDK: stopSDK runs in doInBackground and the result reaches
     * the callback in onPostExecute.
     */
    public void stopSDK( final IuSDKCallback callback ) {
        new SdkAsyncTask<Void, Void, uSDKErrorConst>() {

            @Override
            protected uSDKErrorConst doInBackground( Void... params ) {
                return stopSDK ();
            }

            @Override
            protected void onPostExecute(final uSDKErrorConst error ) {
                if ( callback != null ) {
                    callback.onCallback( error );
                } else {
                    LogUtil.info ( "stopSDK callback is null" );
                }
            }
        }.execute( new Void[0] );
    }


    /**
     * Logs every transition before storing it.
     */
    protected void setState( uSDKState state ) {
        LogUtil.debug ( "setState to :" + state.name () );
        this.state = state;
    }


    public uSDKState getSDKState() {
        return state;
    }

    /**
     * Calls applyLogConfig on the caller's thread, so a call from the main thread returns
     * ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD.
     */
    public uSDKErrorConst initLog( final uSDKLogLevelConst level , final boolean persistable ) {
        return applyLogConfig ( level , persistable );
    }


    public void initLog( uSDKLogLevelConst usdkLogLevel, boolean persist, final IuSDKCallback callback ) {
        final uSDKLogLevelConst level = usdkLogLevel;
        final boolean persistable = persist;
        new SdkAsyncTask<Void, Void, uSDKErrorConst>() {
            @Override
            protected uSDKErrorConst doInBackground( Void... params ) {
                // applyLogConfig runs inside doInBackground, and its result goes to the callback
                // in onPostExecute.
                return applyLogConfig (level,persistable);
            }

            @Override
            protected void onPostExecute(final uSDKErrorConst error ) {
                if ( callback != null ) {
                    callback.onCallback( error );
                } else {
                    LogUtil.warn ( "initLog callback is null,so give up callback" );
                }
            }
        }.execute( new Void[0] ) ;
    }


    private uSDKErrorConst applyLogConfig( uSDKLogLevelConst usdkLogLevel, boolean persist ) {
        uSDKErrorConst error;

        // Checked before the null level, so a main-thread call with a null level reports the
        // main-thread error; Looper.myLooper is null on a thread without a looper, which passes
        // this test.
        if ( Looper.myLooper ()
                == Looper.getMainLooper ()) {
            LogUtil.error ( "InitLog error, this thread is UI Thread!" );
            error = uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else if ( usdkLogLevel == null ) {
            LogUtil.error ( "InitLog error,level must not be null" );
            error = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            // LogUtil's static level and persist flag change before LogService is asked, so they
            // keep the new values even when setLogLevel reports an error; the returned id is
            // mapped, and unknown ids become ERR_INTERNAL.
            LogUtil.level = usdkLogLevel.getLevelId ();
            LogUtil.persist = persist;
            error = uSDKErrorConst.getErrorConstById( LogService.getInstance ().setLogLevel ( LogUtil.level ) );
        }

        return error;
    }


    public String getClientId( Context context ) {
        return SDKInfo.getInstance ().getClientId ( context );
    }


    public void setManagerListener( IuSDKManagerListener lis ) {
        managerListener = lis;
    }

    public IuSDKManagerListener getManagerListener() {
        return managerListener;
    }


    public String getAndroidVersion() {
        LogUtil.debug ( "AndroidVersion : " + android.os.Build.VERSION.RELEASE );
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        LogUtil.debug ( "DeviceModel : " + android.os.Build.MODEL );
        return Build.MODEL;
    }

    /**
     * Converts ProfileManager's ErrorConst result into this SDK's enum by error id; an id with no
     * match becomes ERR_INTERNAL.
     */
    public uSDKErrorConst setProfileServiceUrl( String url ){
        return uSDKErrorConst.getErrorConstById( ProfileManager.getInstance ().setProfileServiceUrl ( url ).getErrorId () );
    }
}
