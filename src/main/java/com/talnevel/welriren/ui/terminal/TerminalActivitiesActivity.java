/*
 * Lets the user find the activities offered for the current terminal, pick one, submit the change,
 * and then rebind the terminal before opening the terminal info screen. init wires the list
 * adapter and the click listeners, and initData loads the terminal's activities; a search by name
 * replaces that list and preselects its first entry. The network paths share the tails list,
 * selectedTail and the adapter. Each shows a loading dialog in onStatus and dismisses it on data
 * or on failure. A successful change opens a dialog whose close button starts bindTerminal, while
 * a failed change opens the same dialog in fail mode, whose close button only dismisses it.
 */
package com.talnevel.welriren.ui.terminal;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.TerminalActivitiesAdapter;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.TerminalApi;
import com.talnevel.welriren.data.api.TerminalRemoteService;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.ActivityInfoResponse;
import com.talnevel.welriren.data.response.BindTerminalResponse;
import com.talnevel.welriren.data.session.AppHolder;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.view.ViewUtils;
import com.talnevel.welriren.widget.ClearEditText;
import com.talnevel.welriren.widget.dialog.ChangeTerminalActivityDialog;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Also serves as the list's item-click listener, so that a tap on a row moves the single selection
 * through onItemClick.
 */
public final class TerminalActivitiesActivity extends UenBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Backing list handed to the adapter in init. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the same instance and only needs notifyDataSetChanged.
     */
    private ArrayList<ActivityInfoResponse.TrandeTail> tails = new ArrayList<>();
    /**
     * Built on first use, with this activity passed to TerminalRemoteService, and reused for every
     * request afterwards.
     */
    private final Lazy terminalModel$delegate = LazyKt.lazy(new Function0() {
        public Object invoke() {
            return new TerminalRemoteService(TerminalActivitiesActivity.this);
        }
    });
    /**
     * Holds the most recent change-result dialog so that its close callbacks and onDestroy can
     * dismiss it; each result replaces it with a new instance.
     */
    private ChangeTerminalActivityDialog changeDialog;
    private TerminalActivitiesAdapter adapter;
    /**
     * Created lazily by getCachedView and keyed by view id.
     */
    private HashMap viewCache;
    /**
     * Entry whose activity number is sent on submit and whose shorthand appears in the result
     * dialogs. It is null until a search result or a tap selects one.
     */
    private ActivityInfoResponse.TrandeTail selectedTail;
    /**
     * Property metadata for the terminalModel delegate; nothing in this class reads it directly.
     */
    private static final KProperty[] propertyDelegates = new KProperty[] {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TerminalActivitiesActivity.class), "terminalModel", "getTerminalModel()Lcom/talnevel/welriren/data/model/ITerminalModel;"))};
    public static final TerminalActivitiesActivity.Companion Companion = new TerminalActivitiesActivity.Companion((DefaultConstructorMarker)null);

    @Override
    protected void init() {
        // Runs before initData, so the adapter exists by the time any load result calls
        // notifyDataSetChanged on it.
        TextView titleView = (TextView)this.getCachedView((R.id.tvTitleBarCenter));
        titleView.setText("变更活动");
        ImageView rightIcon = (ImageView)this.getCachedView((R.id.ivTitleBarRight));
        ViewUtils.hide(rightIcon);
        // The adapter wraps the same tails instance that the load, search and click handlers
        // mutate.
        this.adapter = new TerminalActivitiesAdapter(this.tails);
        RecyclerView activityList = (RecyclerView)this.getCachedView((R.id.rvActivityList));
        activityList.setAdapter(this.adapter);
        TerminalActivitiesAdapter currentAdapter = this.adapter;
        if(currentAdapter != null) {
            currentAdapter.setOnItemClickListener(this);
        }

        // The button and search listeners are attached only after the adapter is in place.
        this.bindClickListeners();
    }

    private final void bindClickListeners() {
        ((Button)this.getCachedView((R.id.btnBindTerminalActivity))).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Builds the submit request from the shop id, the activity code and the selected
                // activity number. Each value may be null here; when nothing is selected, null is
                // passed as the activity number.
                ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
                ShopSession shopSession = ShopSession.INSTANCE;
                String shopId = shopSession != null ? shopSession.getShopId() : null;
                AppHolder appHolder = AppHolder.INSTANCE;
                String termNo = appHolder != null ? appHolder.getActivityCode() : null;
                ActivityInfoResponse.TrandeTail selectedActivity = TerminalActivitiesActivity.this.selectedTail;
                String body = paramService.queryActivity(shopId, termNo, selectedActivity != null ? selectedActivity.getActivityNo() : null);
                // The response is only cast to String and not inspected: any data means success
                // and shows the success dialog, while an ApiError shows the fail dialog.
                TerminalActivitiesActivity.this.getTerminalModel().submitTerminalText(body, (new PosListener() {
                    @Override
                    public void onData(Object data) {
                        this.onChanged((String)data);
                    }

                    @Override
                    public void onStatus(Disposable d) {
                        UenBaseActivity.showLoadingDialogDefault(TerminalActivitiesActivity.this, null, false, 3, null);
                    }

                    public void onChanged(String t) {
                        TerminalActivitiesActivity.this.dismissLoadingDialog();
                        // The loading dialog is dismissed first, so the result dialog is not
                        // covered by it.
                        TerminalActivitiesActivity.this.showChangeSuccessDialogInstance();
                    }

                    @Override
                    public void onFailure(ApiError throwable) {
                        TerminalActivitiesActivity.this.dismissLoadingDialog();
                        TerminalActivitiesActivity.this.showChangeFailDialogInstance();
                    }
                }));
            }
        });
        ((TextView)this.getCachedView((R.id.tvSearch))).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ClearEditText terminalInput = (ClearEditText)TerminalActivitiesActivity.this.getCachedView((R.id.etTerminal));
                Editable text = ((EditText)terminalInput).getText();
                // Strips every space, not only the outer ones; for example "  Spring  Sale "
                // becomes "Spring  Sale" after the trim, then "SpringSale".
                String activityName = StringsKt.replace(StringsKt.trim(text).toString(), " ", "", false);
                TerminalActivitiesActivity.this.searchActivitiesByName(activityName);
            }
        });
    }

    /**
     * Replaces the list with the terminal's activities that match the given name. Blank input only
     * shows a toast and hides the content area, and nothing is sent in that case.
     */
    private final void searchActivitiesByName(String name) {
        // The length check covers the empty string, and isBlank also rejects input made only of
        // whitespace.
        if(((CharSequence)name).length() != 0 && !StringsKt.isBlank(name)) {
            LinearLayout content = (LinearLayout)this.getCachedView((R.id.llContent));
            // The content area stays hidden while the query runs and is shown again only when
            // results arrive.
            ViewUtils.hide(content);
            String termNo = AppHolder.INSTANCE.getActivityCode();
            // Without an activity code no request is sent, and the content area stays hidden.
            if(termNo != null) {
                String body = UenParamServiceProvider.INSTANCE.getParamService().queryDeviceShorthand(ShopSession.INSTANCE.getShopId(), termNo, name);
                this.getTerminalModel().fetchActivityInfo(body, (new PosListener() {
                    @Override
                    public void onData(Object data) {
                        this.onSuccess((ActivityInfoResponse)data);
                    }

                    @Override
                    public void onStatus(Disposable d) {
                        UenBaseActivity.showLoadingDialogDefault(TerminalActivitiesActivity.this, null, false, 3, null);
                    }

                    public void onSuccess(ActivityInfoResponse t) {
                        TerminalActivitiesActivity.this.dismissLoadingDialog();
                        Collection<ActivityInfoResponse.TrandeTail> found = t.getTrandeTails();
                        // An empty or null result leaves the old tails untouched but hidden, and
                        // only a toast is shown.
                        if(found != null && !found.isEmpty()) {
                            LinearLayout contentLayout = (LinearLayout)TerminalActivitiesActivity.this.getCachedView((R.id.llContent));
                            if(contentLayout != null) {
                                ViewUtils.show(contentLayout);
                            }

                            List<ActivityInfoResponse.TrandeTail> result = t.getTrandeTails();
                            if(result != null) {
                                TerminalActivitiesActivity.this.tails.clear();
                                TerminalActivitiesActivity.this.tails.addAll(result);
                                // The first search result is preselected
                                ActivityInfoResponse.TrandeTail first = TerminalActivitiesActivity.this.tails.get(0);
                                // The previous selection flags in tails are cleared along with the
                                // list, so after this step only index 0 is marked, and
                                // selectedTail matches it. The set call writes back the same
                                // object.
                                first.setSelected(true);
                                TerminalActivitiesActivity.this.tails.set(0, first);
                                TerminalActivitiesActivity.this.selectedTail = first;
                                TerminalActivitiesAdapter currentAdapter = TerminalActivitiesActivity.this.adapter;
                                if(currentAdapter != null) {
                                    currentAdapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            Toast toast = Toast.makeText(TerminalActivitiesActivity.this, "改机具没有的搜索的活动", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    @Override
                    public void onFailure(ApiError throwable) {
                        TerminalActivitiesActivity.this.dismissLoadingDialog();
                    }
                }));
            }

        } else {
            // Also reached for whitespace-only input, since the empty and blank checks share this
            // branch.
            Toast toast = Toast.makeText(this, "请输入活动名称", Toast.LENGTH_SHORT);
            toast.show();
            LinearLayout content = (LinearLayout)this.getCachedView((R.id.llContent));
            ViewUtils.hide(content);
        }
    }

    @Override
    protected void initData() {
        // Loads the activities once per creation; it does not preselect anything, so selectedTail
        // stays null until a tap.
        this.loadActivities();
    }

    /**
     * Fetches the terminal's current activity list and copies it into tails. A null list or a
     * failure leaves tails unchanged, and a missing activity code skips the request entirely.
     */
    private final void loadActivities() {
        if(AppHolder.INSTANCE.getActivityCode() != null) {
            String body = UenParamServiceProvider.INSTANCE.getParamService().queryDeviceStatus(ShopSession.INSTANCE.getShopId(), AppHolder.INSTANCE.getActivityCode());
            this.getTerminalModel().fetchActivityInfo(body, (new PosListener() {
                @Override
                public void onData(Object data) {
                    this.onSuccess((ActivityInfoResponse)data);
                }

                @Override
                public void onStatus(Disposable d) {
                    UenBaseActivity.showLoadingDialogDefault(TerminalActivitiesActivity.this, null, false, 3, null);
                }

                public void onSuccess(ActivityInfoResponse t) {
                    TerminalActivitiesActivity.this.dismissLoadingDialog();
                    List<ActivityInfoResponse.TrandeTail> result = t.getTrandeTails();
                    if(result != null) {
                        TerminalActivitiesActivity.this.tails.clear();
                        TerminalActivitiesActivity.this.tails.addAll(result);
                        TerminalActivitiesAdapter currentAdapter = TerminalActivitiesActivity.this.adapter;
                        if(currentAdapter != null) {
                            currentAdapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onFailure(ApiError throwable) {
                    TerminalActivitiesActivity.this.dismissLoadingDialog();
                }
            }));
        }

    }

    private final void showChangeSuccessDialogInstance() {
        // A fresh dialog is created on every success, so the close listener always refers to the
        // current instance through changeDialog.
        this.changeDialog = ChangeTerminalActivityDialog.Companion.newInstance();
        ChangeTerminalActivityDialog dialog = this.changeDialog;
        if(dialog != null) {
            StringBuilder message = (new StringBuilder()).append("变更活动为");
            ActivityInfoResponse.TrandeTail tail = this.selectedTail;
            dialog.setMessage(message.append(tail != null ? tail.getShorthand() : null).append("成功").toString());
        }

        dialog = this.changeDialog;
        if(dialog != null) {
            // Both result dialogs use the same fragment tag.
            dialog.show(this.getSupportFragmentManager(), "TicketDialog");
        }

        dialog = this.changeDialog;
        if(dialog != null) {
            // Non-cancelable, so the dialog leaves the screen only through its close button, which
            // for a success continues into binding.
            dialog.setCancelable(false);
        }

        dialog = this.changeDialog;
        if(dialog != null) {
            Function0 onClose = new Function0() {
                public Object invoke() {
                    this.dismissDialogAndBind();
                    return Unit.INSTANCE;
                }

                public final void dismissDialogAndBind() {
                    ChangeTerminalActivityDialog current = TerminalActivitiesActivity.this.changeDialog;
                    if(current != null) {
                        current.dismiss();
                    }

                    // Binding starts only after the user closes the success dialog, not when the
                    // change itself succeeds.
                    TerminalActivitiesActivity.this.bindTerminal();
                }
            };
            dialog.setOnCloseClickListener(onClose);
        }

    }

    /**
     * Same construction as the success dialog, but with fail mode set and a close action that only
     * dismisses the dialog. The user stays on the list to pick or submit again.
     */
    private final void showChangeFailDialogInstance() {
        this.changeDialog = ChangeTerminalActivityDialog.Companion.newInstance();
        ChangeTerminalActivityDialog dialog = this.changeDialog;
        if(dialog != null) {
            StringBuilder message = (new StringBuilder()).append("变更活动为");
            ActivityInfoResponse.TrandeTail tail = this.selectedTail;
            dialog.setMessage(message.append(tail != null ? tail.getShorthand() : null).append("失败").toString());
        }

        dialog = this.changeDialog;
        if(dialog != null) {
            // Set before show, so the dialog is already in fail mode when it first appears.
            dialog.setFail(true);
        }

        dialog = this.changeDialog;
        if(dialog != null) {
            dialog.show(this.getSupportFragmentManager(), "TicketDialog");
        }

        dialog = this.changeDialog;
        if(dialog != null) {
            dialog.setCancelable(false);
        }

        dialog = this.changeDialog;
        if(dialog != null) {
            Function0 onClose = new Function0() {
                public Object invoke() {
                    this.dismissDialog();
                    return Unit.INSTANCE;
                }

                public final void dismissDialog() {
                    ChangeTerminalActivityDialog current = TerminalActivitiesActivity.this.changeDialog;
                    if(current != null) {
                        current.dismiss();
                    }

                }
            };
            dialog.setOnCloseClickListener(onClose);
        }

    }

    /**
     * Binds the terminal to the current user and shop, and on success stores the returned terminal
     * type and Bluetooth support in AppHolder. It then returns RESULT_OK and opens the terminal
     * info screen.
     */
    private final void bindTerminal() {
		ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
		String phoneNumber = UserSession.INSTANCE.getPhoneNumber();
		// A missing phone number, activity code or shop id throws a NullPointerException before
		// any request is built. The trade flag alone falls back to an empty string.
		if(phoneNumber == null) {
			Intrinsics.throwNpe();
		}

		String terminalId = AppHolder.INSTANCE.getActivityCode();
		if(terminalId == null) {
			Intrinsics.throwNpe();
		}

		String shopId = ShopSession.INSTANCE.getShopId();
		if(shopId == null) {
			Intrinsics.throwNpe();
		}

		String tradeFlag = UserSession.INSTANCE.getTradeFlag();
		// The fixed first argument and the empty third argument are passed as they are to
		// submitRecommendation.
		String body = paramService.submitRecommendation("199010", phoneNumber, "", terminalId, shopId, tradeFlag == null ? "" : tradeFlag);
		this.getTerminalModel().bindTerminal(body, (new PosListener() {
			@Override
			public void onData(Object data) {
				this.onSuccess((BindTerminalResponse)data);
			}

			@Override
			public void onStatus(Disposable d) {
				// Unlike the other requests, this loading dialog carries a message that the change
				// succeeded and binding is in progress.
				UenBaseActivity.showLoadingDialogDefault(TerminalActivitiesActivity.this, "变更活动成功, 正在绑定设备...", false, 2, null);
			}

			public void onSuccess(BindTerminalResponse t) {
				TerminalActivitiesActivity.this.dismissLoadingDialog();
				// Bluetooth support is stored first, and then updateActivity records the returned
				// terminal type together with the activity code.
				AppHolder.INSTANCE.setBtSupport(t.getBtSupport());
				AppHolder holder = AppHolder.INSTANCE;
				String termType = t.getTermType();
				String currentTerminalId = AppHolder.INSTANCE.getActivityCode();
				if(currentTerminalId == null) {
					Intrinsics.throwNpe();
				}

				holder.updateActivity(termType, currentTerminalId);
				AppHolder sameHolder = AppHolder.INSTANCE;
				String terminalIdToStore = AppHolder.INSTANCE.getActivityCode();
				if(terminalIdToStore == null) {
					Intrinsics.throwNpe();
				}

				// Writes back the activity code that was just read, so the stored value is the
				// same as before the call.
				sameHolder.setActivityCode(terminalIdToStore);
				// -1 is Activity.RESULT_OK, which tells the caller that the binding succeeded.
				TerminalActivitiesActivity.this.setResult(-1);
				Toast toast = Toast.makeText(TerminalActivitiesActivity.this, "绑定机具成功", Toast.LENGTH_SHORT);
				toast.show();
				AnkoInternals.internalStartActivity(TerminalActivitiesActivity.this, MyTerminalInfoActivity.class, new Pair[0]);
				// Closes this screen so that Back from the info screen does not return to the
				// activity list.
				TerminalActivitiesActivity.this.finish();
			}

			@Override
			public void onFailure(ApiError throwable) {
				TerminalActivitiesActivity.this.dismissLoadingDialog();
				String msg = throwable.getMsg();
				// Failures without a message are not reported beyond dismissing the loading
				// dialog.
				if(msg != null) {
					ViewUtils.showToast("绑定机具失败:" + msg);
				}

			}
		}));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.terminal_activity_modify_activity;
    }

    @Override
    protected void onDestroy() {
        // Any result dialog still showing is dismissed before the activity is torn down.
        ChangeTerminalActivityDialog dialog = this.changeDialog;
        if(dialog != null) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Iterator iterator = ((Iterable)this.tails).iterator();

        for(int index = 0; iterator.hasNext(); ++index) {
            Object item = iterator.next();
            // The index can go negative only after overflowing past Integer.MAX_VALUE, and in that
            // case an exception is thrown.
            if(index < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            ActivityInfoResponse.TrandeTail tail = (ActivityInfoResponse.TrandeTail)item;
            tail.setSelected(Boolean.valueOf(index == position));
        }

        // Finds the first entry whose selected flag is exactly true; null or false entries are
        // skipped.
        Iterator selectedIterator = ((Iterable)this.tails).iterator();

        Object selected;
        while(true) {
            if(selectedIterator.hasNext()) {
                Object element = selectedIterator.next();
                ActivityInfoResponse.TrandeTail it = (ActivityInfoResponse.TrandeTail)element;
                if(!Intrinsics.areEqual(it.getSelected(), Boolean.valueOf(true))) {
                    continue;
                }

                selected = element;
                break;
            }

            // Reached when no entry is selected, for example when the position is outside the
            // list, and this leaves selectedTail null.
            selected = null;
            break;
        }

        this.selectedTail = (ActivityInfoResponse.TrandeTail)selected;
        // Refreshes through the adapter that delivered the click, which is the same adapter bound
        // in init.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The lazy value is created once, on first use, with this activity as its lifecycle provider.
     */
    private final TerminalApi getTerminalModel() {
        return (TerminalApi)this.terminalModel$delegate.getValue();
    }

    // Looks views up once and keeps them by id
    @Override
    public View getCachedView(int id) {
        // The map is created on first lookup, so lookups made before init still work.
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A missing view is cached as null and looked up again on the next call, since only a
        // non-null cached view skips findViewById.
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Has no members beyond its constructors and serves only as the static Companion holder.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
