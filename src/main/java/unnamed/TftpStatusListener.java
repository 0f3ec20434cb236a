/*
 * Relays each TFTP status code and its data value to the OTA helper's handleStatus and logs both,
 * using the helper held by the owning TftpServerRunnable.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.TftpServer;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;

final class TftpStatusListener implements TftpServer.TftpListener {

    final TftpServerRunnable parent;

    TftpStatusListener(TftpServerRunnable tftpServerRunnable) {
        this.parent = tftpServerRunnable;
    }

    @Override
    public final void onTftpStatus(int i, int i1) {
        LogUtils.i(OTAUpdateHelper.getTag(), "onTftpStatus status:" + i + " data:" + i1);
        OTAUpdateHelper.handleStatus(parent.helper, i, i1);
    }
}
