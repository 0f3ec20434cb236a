// Stand-in for DCloud's 5+ runtime (not served): the runtime core and its status listener.
package io.dcloud.common.DHInterface;

public interface ICore {
    interface ICoreStatusListener {
        void onCoreReady(ICore core);

        void onCoreInitEnd(ICore core);
    }
}
