/*
 * Three lifecycle states of a service: not started, starting, started.
 */
package com.galdarix.uhome.base.api;

public enum ServiceState {
    STATE_UNSTART, STATE_STARTING, STATE_STARTED
}
