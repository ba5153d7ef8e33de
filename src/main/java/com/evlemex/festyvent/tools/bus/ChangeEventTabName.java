/*
 * Carries a new event tab name, which is set at construction and only read afterwards.
 */
package com.evlemex.festyvent.tools.bus;

public class ChangeEventTabName {
    private String tabName;

    public ChangeEventTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }
}
