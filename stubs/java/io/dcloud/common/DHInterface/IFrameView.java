// Stand-in for DCloud's 5+ runtime (not served): the frame that holds a page.
package io.dcloud.common.DHInterface;

public interface IFrameView {
    IApp obtainApp();
}
