/*
 * Registers a sub-device with a gateway off the main thread and reports the outcome. The
 * background step calls the gateway adapter's addSubDevice with the stored id and info, and turns
 * any failure into an Error. onPostExecute then either hands that Error to the config's listener
 * or, on success, posts message 2 to the config's handler after 5 seconds to start querying for
 * the new node. The adapter, listener, handler and log tag are all reached through
 * GatewaySubDeviceConfig's static accessors on the shared config.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewaySubDeviceConfig;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class AddSubDeviceTask extends AsyncTask<Void, Void, Error> {

    final GatewaySubDeviceConfig config;
    final String subDeviceId;
    final String subDeviceInfo;

    public AddSubDeviceTask(GatewaySubDeviceConfig config, String subDeviceId, String subDeviceInfo) {
        this.config = config;
        this.subDeviceId = subDeviceId;
        this.subDeviceInfo = subDeviceInfo;
    }

    @Override
    protected Error doInBackground(Void[] objects) {
        // Whatever addSubDevice2 returns, null meaning success, becomes the argument of
        // onPostExecute.
        return addSubDevice2();
    }

    @Override
    protected void onPostExecute(Error error) {
        super.onPostExecute(error);

        if (error != null) {
            // Only the code and message of the Error are carried over, and the third argument is
            // null.
            MSmartErrorMessage errorMessage = new MSmartErrorMessage(error.getCode(), error.getMessage(), null);
            GatewaySubDeviceConfig.getListener(config).onError(errorMessage);
        } else {
            // start polling the sub device list
            GatewaySubDeviceConfig.getHandler(config).sendEmptyMessageDelayed(2, 5000);
        }
    }

    /**
     * Returns null on success and an Error with code -1 on any failure, so onPostExecute can
     * branch on null alone.
     */
    private Error addSubDevice2() {
        try {
            GatewaySLKAdapter adapter = GatewaySubDeviceConfig.getAdapter(config);
            GatewaySLKAdapter.PostResult result = adapter.addSubDevice(subDeviceId, subDeviceInfo);
            if (!result.isSuccess()) {
                LogUtils.e(GatewaySubDeviceConfig.getTag(config),
                        String.format("addSubDevice failed:%s",
                                result.getError()));

                // If getError() itself returned null, toString would throw, and the catch below
                // would still return an Error carrying the exception text.
                return new Error(-1, result.getError().toString());
            } else {
                LogUtils.i(GatewaySubDeviceConfig.getTag(config),
                        String.format("addSubDevice success:%s",
                                result.getRawData()));

            }
        } catch (Exception e) {
            // An exception is printed and returned as an Error, which onPostExecute reports to the
            // listener.
            e.printStackTrace();
            return new Error(-1, e.toString());
        }

        return null;
    }
}
