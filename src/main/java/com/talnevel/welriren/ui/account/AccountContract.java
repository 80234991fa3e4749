/*
 * Groups the callbacks the account screens use: a view that receives a sorted item list, and a
 * callback that receives one text result.
 */
package com.talnevel.welriren.ui.account;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.widget.sortlistview.SortItem;

import java.util.ArrayList;

public interface AccountContract {

    public interface AccountView extends BaseView {
        public void showSortedList(ArrayList<SortItem> res);
    }

    public interface TextCallback {
        public void onTextResult(String res);
    }

}
