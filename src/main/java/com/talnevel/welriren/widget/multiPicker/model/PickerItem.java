/*
 * Immutable value for one picker entry; MultiPicker shows its name in the list and tabs and
 * matches entries by id.
 */
package com.talnevel.welriren.widget.multiPicker.model;

/**
 * One entry of a picker level: an industry (MCC) node with its level and parent.
 */
public class PickerItem {
    /**
     * Compared with equals to mark the current pick; a null id is never shown as selected.
     */
    private final String id;
    private final String name;
    private final String lvl;
    private final String parentId;
    private final String mcc;

    public PickerItem(String id, String name, String lvl, String parentId, String mcc) {
        this.id = id;
        this.name = name;
        this.lvl = lvl;
        this.parentId = parentId;
        this.mcc = mcc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLvl() {
        return lvl;
    }

    public String getParentId() {
        return parentId;
    }

    public String getMcc() {
        return mcc;
    }
}
