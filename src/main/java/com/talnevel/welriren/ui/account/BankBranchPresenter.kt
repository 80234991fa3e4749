/*
 * Searches bank branches by a keyword and hands them to the view sorted by the first letter of
 * each bank name's pinyin. onTextResult starts the request through BankCardApi. The listener shows
 * loading when the request subscribes, and hides it on data or on failure; a failure also toasts
 * the error. Data then goes to showBranches, which converts and sorts off the main thread and
 * posts the result back on the UI thread. Names whose pinyin does not start with A–Z are grouped
 * under "#".
 */
package com.talnevel.welriren.ui.account

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.welriren.data.api.BankCardApi
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.response.BankBranchResponse
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.widget.sortlistview.CharacterParser
import com.talnevel.welriren.widget.sortlistview.PinyinComparator
import com.talnevel.welriren.widget.sortlistview.SortItem
import io.reactivex.disposables.Disposable
import java.util.Collections
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 通过银行关键字搜索银行
 * */
class BankBranchPresenter(view: AccountContract.AccountView, activity: UenBaseActivity) :
        BasePresenter<AccountContract.AccountView, UenBaseActivity>(view, activity) , AccountContract.TextCallback {
    /**
     * Built lazily on the first search, from the hosting activity cast to LifecycleProvider; the
     * cast throws at that moment if the activity does not implement it.
     */
    private val bankCardModel: BankCardApi by lazy { BankCardApi(activity as LifecycleProvider<*>) }

    /**
     * 用于对列表进行排序
     */
    private val pinyinComparator : PinyinComparator by lazy {
           // Pinyin comparator for sorting
        PinyinComparator()
    }

    /**
     * 汉字转换成拼音的类
     */
    private val characterParser: CharacterParser by lazy {CharacterParser.getInstance()}



    /**
     * Each call issues a new request with the given text; its outcome arrives only through the
     * listener callbacks below.
     */
    override fun onTextResult(params: String) {
        bankCardModel.getBankBranchList(params,
                object: PosListener<BankBranchResponse> {
            override fun onData(o: BankBranchResponse) {
                view.let {
                    if (it != null) {
                        it.hideLoading()
                    }
                }
                showBranches(o.list)
            }
            override fun onFailure(error: ApiError) {
                view.let {
                    it?.showToast(error.toString())
                    it?.hideLoading()
                }
            }

            // Runs when the request subscribes, so loading is shown before onData or onFailure
            // hides it.
            override fun onStatus(disposable: Disposable) {
                view?.let {
                    it.showLoading()
                }
            }


        })
    }

    /**
     * A null list reaches the view at once as null. A non-null list, including an empty one, is
     * converted and sorted on a background thread, and the view receives it on the UI thread.
     */
    fun showBranches(bankBranchList : List<BankBranchResponse.BranchInfo>?)  {

        if(bankBranchList ==null) {
            view?.showSortedList(null)
        } else {
            doAsync {
                val sortedList = convertToSortModels(bankBranchList,characterParser)
                Collections.sort(sortedList, pinyinComparator)

                uiThread {
                    view?.showSortedList(sortedList)
                }
            }
        }
    }

    /**
     * The sort letter is the first character of the pinyin, in upper case. For example, if
     * toPinyin returns "zhongguo…", the letter is "Z"; a pinyin starting with a digit gets "#".
     * Items keep the input order here, and sorting happens afterwards in showBranches.
     */
    private fun convertToSortModels(list:List<BankBranchResponse.BranchInfo>, parser: CharacterParser): ArrayList<SortItem> {
        val sortedList = ArrayList<SortItem>()
        list.forEach {
            // 汉字转换成拼音
            var pinyin = it.bankName?.let { parser.toPinyin(it) }
            // 取得字符串的首字母大写
            var sortStr = pinyin!!.substring(0, 1).toUpperCase()

            // 正则表达式，判断首字母是否是英文字母
            when(Regex("[A-Z]").containsMatchIn(sortStr)) {
                true -> {
                    sortStr = sortStr.toUpperCase()
                }
                else ->  sortStr = "#"
            }
            // Each item keeps the bank name and bankNo from the response next to its sort letter.
            sortedList.add(SortItem(it.bankName,it.bankNo,sortStr))
        }

        return sortedList
    }
}
