/*
 * Fragment base that shows and hides one reusable loading dialog and caches the views found under
 * its root view. The dialog is created on its first show and kept. A show is skipped once the host
 * activity is finishing, and a hide once it is finishing or destroyed. The view cache is emptied
 * in `onDestroyView`, so lookups after a new view is created search the new hierarchy.
 */
package com.talnevel.welriren.ui.base;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talnevel.baselib.base.LazyFragment;
import com.talnevel.welriren.R;
import com.talnevel.welriren.widget.dialog.LoadingDialog;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public abstract class LoadingFragment extends LazyFragment {
    private HashMap viewCache;
    /**
     * Created on the first show with that call's text; later calls reuse it, so text passed on a
     * later call is not applied.
     */
    private LoadingDialog loadingDialog;

    // Fills in the default text for callers that leave it out.
    public static void showLoadingDialogDefault(LoadingFragment fragment, String text, int defaultMask, Object superCall) {
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoadingDialog");
        }
        // Bit 1 of the mask selects the default: mask 1 replaces the passed text with "", while
        // mask 0 keeps it.
        fragment.showLoadingDialog((defaultMask & 1) != 0 ? "" : text);
    }

    /**
     * The form Kotlin callers use, with the default text "" filled in.
     */
    protected final void showLoadingDialog() {
        showLoadingDialogDefault(this, null, 1, null);
    }

    /**
     * Does nothing when the fragment has no activity or the activity is finishing.
     */
    protected final void showLoadingDialog(String text){
        Intrinsics.checkParameterIsNotNull(text,"text");
        FragmentActivity activity=this.getActivity();
        Object dialog;
        if (activity != null) {
            if(!activity.isFinishing()){
                dialog = this.loadingDialog;
                if (dialog == null) {
                    dialog = new LoadingDialog(this.getActivity(), text, R.drawable.anim_dialog_loading, false);
                    this.loadingDialog = (LoadingDialog) dialog;

                }
                dialog = this.loadingDialog;
                // A call made while the dialog is already showing leaves it as it is.
                if(!((LoadingDialog)dialog).isShowing()){
                    dialog= this.loadingDialog;
                    if(null!=dialog){
                        ((LoadingDialog) dialog).show();
                    }

                }

            }
            return ;
        } else{
            return ;
        }
    }



    protected final void dismissLoadingDialog(){
        if(null!=this.getActivity()){
            FragmentActivity activity=this.getActivity();
            if(activity!=null&&activity.isFinishing())
                return;
            // `isDestroyed` exists only from API level 17, so on older versions only the finishing
            // check guards the dismiss.
            if(Build.VERSION.SDK_INT>=17){
                activity=this.getActivity();
                if(activity!=null&&activity.isDestroyed())
                    return;
            }
            // Does nothing if the dialog was never created or is already hidden; the dialog is
            // kept for the next show.
            if(null!=this.loadingDialog){
                LoadingDialog dialog=this.loadingDialog;
                if(null!=dialog&&dialog.isShowing()){
                    dialog=this.loadingDialog;
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }

            }
        }



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
    /**
     * Returns null without caching when the fragment has no view yet, or no longer has one. Found
     * views stay cached until `clearViewCache`, and a null lookup is searched again on the next
     * call.
     */
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }
    public void clearViewCache(){
        if(null!=this.viewCache){
            this.viewCache.clear();
        }
    }

}
