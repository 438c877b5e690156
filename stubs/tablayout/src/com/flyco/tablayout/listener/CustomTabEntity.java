// A small stand-in for FlycoTabLayout's CommonTabLayout: the data of one tab.
package com.flyco.tablayout.listener;

/**
 * One tab: its title and its icon resource ids for the selected and unselected state (0 for no
 * icon).
 */
public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
