/*
 * Screen calls to refresh a list and show a message.
 */
package com.zhy.sample.view;

public interface InfoCenterView {
    void refreshList();

    void showMessage(String msg);
}
