/*
 * Empty marker interface for presenter types.
 */
package com.cyvevio.client.presenter;

public interface IPresenter {
}
