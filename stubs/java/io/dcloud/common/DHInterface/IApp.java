// Stand-in for DCloud's 5+ runtime (not served): the running web app.
package io.dcloud.common.DHInterface;

public interface IApp {
}
