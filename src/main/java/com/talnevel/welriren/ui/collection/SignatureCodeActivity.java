/*
 * Collects a handwritten signature, shows it for review, and on confirmation returns it to the
 * caller as a base64 string under KEY_BASE64 in the result intent. initData copies the KEY_AMOUNT
 * extra into tradeAmount, and init writes that field into tvAmount and attaches one shared
 * listener to the reset and confirm buttons. The listener drives a two-state flow held in
 * signMode: in SIGN, confirm needs a paint count of at least 2 before switching to PREVIEW; in
 * PREVIEW, confirm starts compression once, guarded by the submitted flag. Compression runs on an
 * io thread, and its main-thread callbacks recycle both bitmaps and finish with RESULT_OK or
 * RESULT_CANCELED. Every view lookup goes through a lazily built id-to-view cache.
 */
package com.talnevel.welriren.ui.collection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.SignatureView;
import com.talnevel.welriren.utils.view.ViewUtils;
import com.talnevel.utilslib.common.BitmapUtils;
import com.talnevel.utilslib.rx.image.RxBitmapCodec;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.HashMap;

/**
 * 签名页面：签名、预览签名，确认后将签名图片压缩为 base64 返回
 */
public final class SignatureCodeActivity extends UenBaseActivity implements SignatureView.SignatureListener {
    /**
     * Intent extra key under which the launching screen passes the amount text shown above the
     * signature area.
     */
    public static final String KEY_AMOUNT = "key_amount";
    /**
     * Result extra key for the compressed signature; it is put only when compression yields a
     * non-empty string.
     */
    public static final String KEY_BASE64 = "key_base64";
    /**
     * Id-to-view cache used by _$_findCachedViewById; it stays null until the first lookup creates
     * it.
     */
    private HashMap _$_findViewCache;
    /**
     * SIGN shows the drawing surface, amount and prompt; PREVIEW hides them and shows the captured
     * bitmap with a confirmation prompt.
     */
    public enum SignMode {
        SIGN, PREVIEW }
    /**
     * One instance serves both tvReset and tvConfirm; it tells them apart by comparing the clicked
     * view with the cached view for each id.
     */
    private final View.OnClickListener buttonClickListener = new ButtonClickListener();
    /**
     * Written only by applySignMode and read by the click listener to decide what each button
     * does.
     */
    private SignMode signMode = SignMode.SIGN;

    /**
     * Set after compression starts so further confirm taps in PREVIEW start no second run; nothing
     * here sets it back to false.
     */
    private boolean submitted;

    /**
     * Stays null when the intent or the extra is absent.
     */
    private String tradeAmount;

    @Override
    protected int getLayoutId() {
        return R.layout.pos_activity_signature;
    }

    @Override
    protected void initData() {
        Intent intent;

        intent = getIntent();
        if (intent != null) {
            this.tradeAmount = intent.getStringExtra(KEY_AMOUNT);
        }
    }

    @Override
    protected void init() {
        TextView titleView;
        TextView amountView;

        titleView = (TextView) this._$_findCachedViewById(R.id.tvTitleBarCenter);
        titleView.setText("签名");
        amountView = (TextView) this._$_findCachedViewById(R.id.tvAmount);
        amountView.setText(this.tradeAmount);
        ((TextView) _$_findCachedViewById(R.id.tvReset)).setOnClickListener(buttonClickListener);
        ((TextView) _$_findCachedViewById(R.id.tvConfirm)).setOnClickListener(buttonClickListener);
        SignatureView signatureView = (SignatureView) _$_findCachedViewById(R.id.signatureView);
        // Registering this activity lets SignatureView call hideSignaturePrompt.
        signatureView.setSignatureListener(this);
    }

    /**
     * Called by SignatureView; the prompt hidden here is shown again only when applySignMode
     * enters SIGN.
     */
    @Override
    public void hideSignaturePrompt() {
        TextView textView = (TextView) _$_findCachedViewById(R.id.tvSignaturePrompt);
        ViewUtils.hide(textView);
    }

    /**
     * Records the mode, then shows or hides the amount row, both prompts, the preview image and
     * the drawing surface, and relabels both buttons. Entering SIGN also resets the drawing, so
     * going back from preview starts a fresh signature. Entering PREVIEW only hides the
     * SignatureView, so its bitmap stays readable for updatePreviewImage and compressAndUpload.
     */
    private final void applySignMode(SignMode mode) {
        SignatureView signatureView;
        TextView signaturePrompt;
        TextView resetButton;
        ImageView signaturePreview;
        LinearLayout amountLayout;
        TextView confirmButton;
        TextView confirmPrompt;

        this.signMode = mode;
        if (mode == SignMode.SIGN) {
            amountLayout = (LinearLayout) _$_findCachedViewById(R.id.llAmount);
            ViewUtils.show(amountLayout);
            confirmPrompt = (TextView) _$_findCachedViewById(R.id.tvConfirmPrompt);
            ViewUtils.hide(confirmPrompt);
            signaturePrompt = (TextView) _$_findCachedViewById(R.id.tvSignaturePrompt);
            ViewUtils.show(signaturePrompt);
            signaturePreview = (ImageView) _$_findCachedViewById(R.id.ivSignaturePreview);
            ViewUtils.hide(signaturePreview);
            signatureView = (SignatureView) _$_findCachedViewById(R.id.signatureView);
            ViewUtils.show(signatureView);
            resetButton = (TextView) _$_findCachedViewById(R.id.tvReset);
            resetButton.setText("重新签名");
            confirmButton = (TextView) _$_findCachedViewById(R.id.tvConfirm);
            confirmButton.setText("确认签名");
            ((SignatureView) _$_findCachedViewById(R.id.signatureView)).reset();
        } else {
            amountLayout = (LinearLayout) _$_findCachedViewById(R.id.llAmount);
            ViewUtils.hide(amountLayout);
            confirmPrompt = (TextView) _$_findCachedViewById(R.id.tvConfirmPrompt);
            ViewUtils.show(confirmPrompt);
            signaturePreview = (ImageView) _$_findCachedViewById(R.id.ivSignaturePreview);
            ViewUtils.show(signaturePreview);
            signatureView = (SignatureView) _$_findCachedViewById(R.id.signatureView);
            ViewUtils.hide(signatureView);
            resetButton = (TextView) _$_findCachedViewById(R.id.tvReset);
            resetButton.setText("返回重签");
            confirmButton = (TextView) _$_findCachedViewById(R.id.tvConfirm);
            confirmButton.setText("确认无误");
        }
    }

    /**
     * Reads the bitmap from the now hidden SignatureView; if that returns null, the preview keeps
     * whatever image it had before.
     */
    private final void updatePreviewImage() {
        SignatureView signatureView;
        Bitmap bitmap;
        ImageView imageView;
        signatureView = (SignatureView) _$_findCachedViewById(R.id.signatureView);
        bitmap = signatureView.getSignatureBitmap();
        if (bitmap != null) {
            imageView = (ImageView) _$_findCachedViewById(R.id.ivSignaturePreview);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Needs the drawing still present in SignatureView, which holds in PREVIEW because only
     * entering SIGN resets it.
     */
    @SuppressLint({"CheckResult"})
    private final void compressAndUpload() {
        SignatureView signatureView;

        signatureView = (SignatureView) _$_findCachedViewById(R.id.signatureView);
        Bitmap originalBitmap = signatureView.getSignatureBitmap();
        // Canvas can draw only into a mutable bitmap, so a mutable ARGB_8888 copy is made while
        // the original stays the source drawn on top.
        Bitmap opaqueBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // 在白色背景上重新绘制签名后再压缩为 JPEG
        Canvas canvas = new Canvas(opaqueBitmap);
        // Opaque white drawn over the copy covers every pixel, so the copy's own content is wiped;
        // the strokes then come only from originalBitmap drawn at the origin.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(originalBitmap, 0.0F, 0.0F, (Paint) null);
        // These JPEG bytes are what the codec shrinks; the two bitmaps stay alive until one of the
        // callbacks below recycles them.
        byte[] imageBytes = BitmapUtils.toBytes(opaqueBitmap, Bitmap.CompressFormat.JPEG);
        // 80 is the size limit, in KB, passed to compressToBase64. The subscription is tied to
        // the DESTROY lifecycle event, so neither callback runs after the activity is destroyed.
        RxBitmapCodec.getInstance().compressToBase64(imageBytes, 80).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new io.reactivex.functions.Consumer() {
            // The activity finishes on every path, so both bitmaps are recycled first. A null or
            // empty string, which TextUtils.isEmpty treats the same, is handled like an error:
            // toast, RESULT_CANCELED, finish.
            public final void onCompressed(String base64) {
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }
                if (opaqueBitmap != null && !opaqueBitmap.isRecycled()) {
                    opaqueBitmap.recycle();
                }
                if (!TextUtils.isEmpty(base64)) {
                    Intent intent = new Intent();
                    intent.putExtra(SignatureCodeActivity.KEY_BASE64, base64);
                    SignatureCodeActivity.this.setResult(Activity.RESULT_OK, intent);
                    SignatureCodeActivity.this.finish();
                    return;
                }
                Toast.makeText(SignatureCodeActivity.this, "压缩图片失败", Toast.LENGTH_LONG).show();
                SignatureCodeActivity.this.setResult(Activity.RESULT_CANCELED);
                SignatureCodeActivity.this.finish();
            }

            @Override
            public void accept(Object t) {
                onCompressed((String) t);
            }
        }, new io.reactivex.functions.Consumer() {
            // Same ending as the empty-result case, so the caller never receives KEY_BASE64 after
            // a failure.
            public final void onCompressError(Throwable throwable) {
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }
                if (opaqueBitmap != null && !opaqueBitmap.isRecycled()) {
                    opaqueBitmap.recycle();
                }
                Toast.makeText(SignatureCodeActivity.this, "压缩图片失败", Toast.LENGTH_LONG).show();
                SignatureCodeActivity.this.setResult(Activity.RESULT_CANCELED);
                SignatureCodeActivity.this.finish();
            }

            @Override
            public void accept(Object t) {
                onCompressError((Throwable) t);
            }
        });
    }

    /**
     * The click handler sets this right after compressAndUpload returns; callbacks are delivered
     * on the main thread, so none can run before the flag is true.
     */
    public final void setSubmitted(boolean flag) {
        this.submitted = flag;
    }

    public final boolean isSubmitted() {
        return this.submitted;
    }

    /**
     * Caches each view by its boxed id after the first findViewById. A null result is stored too,
     * but get then returns null, so that id is looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    /**
     * Only instance of Companion, whose sole member is its private constructor.
     */
    public static final Companion Companion = new Companion();

    /**
     * Reset in SIGN clears the drawing in place, and in PREVIEW returns to SIGN, which also clears
     * it. A view that is neither button is ignored.
     */
    public final class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView textView;

            textView = (TextView) _$_findCachedViewById(R.id.tvReset);
            if (v == textView) {
                if (signMode == SignMode.SIGN) {
                    ((SignatureView) _$_findCachedViewById(R.id.signatureView)).reset();
                } else {
                    applySignMode(SignMode.SIGN);
                }
            } else {
                TextView confirmView = (TextView) _$_findCachedViewById(R.id.tvConfirm);
                if (v == confirmView) {
                    if (signMode == SignMode.SIGN) {
                        SignatureView signatureView;

                        signatureView = (SignatureView) _$_findCachedViewById(R.id.signatureView);
                        Toast toast;

                        // Example: a paint count of 1 shows the toast and stays in SIGN, while 2
                        // or more moves on.
                        if (signatureView.getPaintCount() < 2) {
                            toast = Toast.makeText(SignatureCodeActivity.this, "签名笔画太少，请返回重新签名", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // PREVIEW does not reset the drawing, so the bitmap read next is the
                            // one just drawn.
                            applySignMode(SignMode.PREVIEW);
                            updatePreviewImage();
                        }
                    } else if (!isSubmitted()) {
                        compressAndUpload();
                        setSubmitted(true);
                    }
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
