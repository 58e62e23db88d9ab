/*
 * Interface a screen implements to show and hide its loading indicator.
 */
package com.dallavan.opbaselib.framework.mvc.view;

/**
 * A screen that shows while a request bound to it runs.
 */
public interface MvcView {

    void showLoading();

    void hideLoading();
}
