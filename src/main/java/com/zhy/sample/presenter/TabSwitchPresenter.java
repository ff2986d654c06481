/*
 * Switches among three tabs on a TabView by first hiding all of them and then making the requested
 * one visible, so each call leaves exactly one tab shown.
 */
package com.zhy.sample.presenter;

import com.zhy.sample.view.TabView;

public class TabSwitchPresenter {
    private TabView view;

    public TabSwitchPresenter(TabView view){
        this.view = view;
    }

    public void showFirstTab(){
        this.hideAllTabs();
        view.setFirstTabVisible(true);
    }

    public void showSecondTab(){
        this.hideAllTabs();
        view.setSecondTabVisible(true);
    }

    public void showThirdTab(){
        this.hideAllTabs();
        view.setThirdTabVisible(true);
    }

    /**
     * Hiding all three first makes the result independent of which tab was visible before.
     */
    private void hideAllTabs(){
        view.setFirstTabVisible(false);
        view.setSecondTabVisible(false);
        view.setThirdTabVisible(false);
    }
}
