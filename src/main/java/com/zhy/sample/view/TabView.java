/*
 * Shows or hides each of three tabs on its own.
 */
package com.zhy.sample.view;

public interface TabView {
    void setFirstTabVisible(boolean visible);

    void setSecondTabVisible(boolean visible);

    void setThirdTabVisible(boolean visible);
}
