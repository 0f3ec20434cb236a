/*
 * Holds the display state of one settings row: its name, an optional value, and flags for a switch
 * row, a row that opens more settings, the selected state and the enabled state. The name and the
 * two kind flags are fixed at construction, while the value and the selected and enabled states
 * can change later.
 */
package com.cysatro.cloudsee.bean;

/**
 * One row of a settings list: a name with either a value (isNext: opens more) or a switch.
 */
public class SettingBean {

    private String name;
    private String value;
    private boolean isSwitch;
    private boolean isNext;
    private boolean isSelect;
    /**
     * Rows start enabled and unselected.
     */
    private boolean isEnable = true;

    public SettingBean(String name, String value, boolean isSwitch, boolean isNext) {
        this.name = name;
        this.value = value;
        this.isSwitch = isSwitch;
        this.isNext = isNext;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public boolean isNext() {
        return isNext;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }
}
