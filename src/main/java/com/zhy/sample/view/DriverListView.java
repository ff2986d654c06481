/*
 * Screen calls to refresh a list, show messages and end indicators.
 */
package com.zhy.sample.view;

public interface DriverListView {
    void refreshList();

    void showMessage(String msg);

    void hideLoading();

    void stopRefreshing();
}
