// A small stand-in for FlycoTabLayout's CommonTabLayout: the listener for tab taps.
package com.flyco.tablayout.listener;

/**
 * Told when the user taps a tab: onTabSelect for a tab that was not current, onTabReselect for
 * the current one.
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
