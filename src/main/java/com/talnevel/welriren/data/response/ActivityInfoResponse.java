/*
 * Reads a list of activity entries from a response and keeps a local selection flag on each entry.
 * Simple XML fills trandeTails from the TRANDETAILS wrapper and creates one TrandeTail per entry,
 * with optional string fields. The XML never touches selected.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class ActivityInfoResponse extends EposProtocol {

    /**
     * Not inline, so entries sit inside a TRANDETAILS element. The list is null when that element
     * is absent, so callers need a null check before iterating.
     */
    @ElementList(name = "TRANDETAILS", required = false)
    private List<TrandeTail> trandeTails;

    public final List<TrandeTail> getTrandeTails() {
        return trandeTails;
    }

    public final void setTrandeTails(List<TrandeTail> trandeTails) {
        this.trandeTails = trandeTails;
    }

    /**
     * Non-strict, so extra elements in an entry are skipped. The entry's root name and its first
     * child element are both ACTIVITYNO.
     */
    @Root(name = "ACTIVITYNO",strict = false)
    public static final class TrandeTail {

        @Element(name = "ACTIVITYNO", required = false)
        private String activityNo;
        @Element(name = "CHANGEACTIVITY", required = false)
        private String changeActivity;
        @Element(name = "ACTIVITYTYPE", required = false)
        private String activityType;
        /**
         * The deposit amount is raw text, and any parsing is left to the caller.
         */
        @Element(name = "DEPOSITAMOUNT", required = false)
        private String depositAmount;
        @Element(name = "ACTIVITYNAME", required = false)
        private String activityName;
        @Element(name = "DESCRIBE", required = false)
        private String describe;
        @Element(name = "SHORTHAND", required = false)
        private String shorthand;

        /**
         * Has no Simple annotation, so it is never read from or written to XML, and it starts
         * false for each parsed entry. It is a boxed Boolean, so after setSelected(null),
         * getSelected returns null.
         */
        private Boolean selected = false;

        public final String getActivityNo() {
            return activityNo;
        }

        public final void setActivityNo(String activityNo) {
            this.activityNo = activityNo;
        }

        public final String getChangeActivity() {
            return changeActivity;
        }

        public final void setChangeActivity(String changeActivity) {
            this.changeActivity = changeActivity;
        }

        public final String getShorthand() {
            return shorthand;
        }

        public final void setShorthand(String shorthand) {
            this.shorthand = shorthand;
        }

        public final String getActivityType() {
            return activityType;
        }

        public final void setActivityType(String activityType) {
            this.activityType = activityType;
        }

        public final String getDepositAmount() {
            return depositAmount;
        }

        public final void setDepositAmount(String depositAmount) {
            this.depositAmount = depositAmount;
        }

        public final String getActivityName() {
            return activityName;
        }

        public final void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public final String getDescribe() {
            return describe;
        }

        public final void setDescribe(String describe) {
            this.describe = describe;
        }

        public final Boolean getSelected() {
            return selected;
        }

        public final void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }
}
