/*
 * Real-name identification screen: it collects a name and an ID number, validates them and submits
 * them through the RealNameRequest handler. The orientation at creation picks one of two layouts.
 * Portrait uses plain fields, a close area, a skip link and an inline error tip. Landscape uses
 * state-drawing inputs with text watchers and a notice line. nameEdit and numberEdit are aliased
 * to whichever pair is active, so onClick reads a single pair. The "from" intent extra, re-read on
 * every new intent, sets the close icon and skip visibility, and value 5 hides the close controls
 * and swallows the back key. The error listener is registered only between onResume and onPause.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.ErrorListener;
import com.galnotra.sdk.IdWatcher;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.NameWatcher;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RealNameRequest;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.StateCallback;
import com.galnotra.sdk.base.activity.NotchActivity;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;

/**
 * 实名认证
 */
public class DomesticIdentifyActivity extends NotchActivity implements View.OnClickListener {

    /**
     * The fields from here to closeIcon are set only in the portrait layout; in landscape they
     * stay null except the two aliased edits.
     */
    private RelativeLayout closeLayout;
    private EditText nameEdit;
    private EditText numberEdit;
    private TextView skipText;
    private Button submitButtonPortrait;
    private TextView errorTip;
    private ImageView closeIcon;

    /**
     * Set only in landscape; the null checks in refreshState and onDestroy rely on these staying
     * null in portrait.
     */
    private ContentStateDrawableEditText nameInput;
    private ContentStateDrawableEditText idInput;
    private Button submitButton;
    private TextView noticeText;

    /**
     * Keeps the last "from" value seen. It survives an onNewIntent whose intent lacks the extra.
     */
    private int fromSource = 0;
    private ViewGroup safeArea;
    /**
     * Each watcher and the callback gets this activity. They are created once per instance so
     * onDestroy can remove the same watcher objects it added.
     */
    private final TextWatcher nameWatcher = new NameWatcher(this);
    private final TextWatcher idWatcher = new IdWatcher(this);
    private final ErrorListener stateListener = new StateCallback(this);

    /**
     * These static accessors return the landscape views, and so return null when the portrait
     * layout is showing.
     */
    public static ContentStateDrawableEditText getNameInput(DomesticIdentifyActivity activity) {
        return activity.nameInput;
    }

    public static ContentStateDrawableEditText getIdInput(DomesticIdentifyActivity activity) {
        return activity.idInput;
    }

    public static TextView getNoticeText(DomesticIdentifyActivity activity) {
        return activity.noticeText;
    }

    public static Button getSubmitButton(DomesticIdentifyActivity activity) {
        return activity.submitButton;
    }

    /**
     * Marks each landscape input valid or not as it stands, and hides the notice of an earlier
     * failed submit. The portrait layout has none of these views.
     */
    private void refreshState() {
        if (nameInput == null || idInput == null) {
            return;
        }
        nameInput.setContentValid(DialogFactory.isValidName(nameInput.getText()));
        idInput.setContentValid(DialogFactory.isValidIdNumber(idInput.getText()));
        noticeText.setVisibility(View.INVISIBLE);
    }

    /**
     * Both static entry points run the same refresh.
     */
    public static void updateInputState(DomesticIdentifyActivity activity) {
        activity.refreshState();
    }

    public static void updateSubmitState(DomesticIdentifyActivity activity) {
        activity.refreshState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen once here, while applyFromSource and onClick test the current
        // configuration through isPortrait.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_domestic_identify_portrait);
            this.setNotchPadding(new Rect(0, 0, 0, 0));
            closeLayout = findViewById(R.id.rl_domestic_identify_close);
            closeLayout.setOnClickListener(new DebouncedClickListener(this));
            safeArea = findViewById(R.id.ll_domestic_identify_safe);
            super.setupNotchContent(safeArea, R.color.lilith_portrait_bg_color_3);
            nameEdit = findViewById(R.id.et_domestic_identify_name);
            numberEdit = findViewById(R.id.et_domestic_identify_number);
            skipText = findViewById(R.id.tv_domestic_identify_skip);
            errorTip = findViewById(R.id.tv_domestic_identify_err_tip);
            submitButtonPortrait = findViewById(R.id.btn_domestic_identify_submit);

            skipText.setOnClickListener(new DebouncedClickListener(this));

            submitButtonPortrait.setOnClickListener(new DebouncedClickListener(this));
            closeIcon = findViewById(R.id.iv_domestic_identify_close);
            errorTip.setVisibility(View.GONE);
        } else {
            setContentView(R.layout.lilith_sdk_domestic_identify_layout);
            setTitleRes(R.string.lilith_sdk_domestic_identify_title);
            nameInput = findViewById(R.id.name_text);
            idInput = findViewById(R.id.id_text);
            submitButton = findViewById(R.id.submit_btn);
            noticeText = findViewById(R.id.notice_text);
            noticeText.setVisibility(View.INVISIBLE);
            // Submit starts enabled, and validation happens on click.
            submitButton.setEnabled(true);

            nameInput.addTextChangedListener(nameWatcher);
            idInput.addTextChangedListener(idWatcher);
            submitButton.setOnClickListener(new DebouncedClickListener(this));
            // The landscape inputs double as the generic edit fields, so onClick can read text the
            // same way in both layouts.
            nameEdit = nameInput;
            numberEdit = idInput;
        }

        applyFromSource(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // activity 被复用时
        applyFromSource(intent);
    }

    private void applyFromSource(Intent intent) {
        // When the extra is absent, the previous value stays; it starts at 0.
        if (intent.hasExtra("from")) {
            fromSource = intent.getIntExtra("from", 0);
        }

        if (isPortrait()) {
            // Sources 1 and 3 get the close icon and no skip link. Every other source gets the
            // back icon and a visible skip link.
            if (fromSource == 3 || fromSource == 1) {
                skipText.setVisibility(View.GONE);
                closeIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.lilith_sdk_domestic_icon_close));
            } else {
                skipText.setVisibility(View.VISIBLE);
                closeIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.lilith_sdk_domestic_icon_back));
            }
        }

        // For source 5, portrait hides its own close area and skip link. Landscape, where
        // closeLayout is null, hides the base class close control instead.
        if (fromSource == 5) {
            if (closeLayout != null) {
                closeLayout.setVisibility(View.GONE);
                skipText.setVisibility(View.GONE);
            } else {
                super.setCloseVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerCallback(stateListener, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterCallback(stateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the landscape layout added watchers, so only it removes them.
        if (nameInput != null && idInput != null) {
            nameInput.removeTextChangedListener(nameWatcher);
            idInput.removeTextChangedListener(idWatcher);
        }
    }

    @Override
    public void onClick(View view) {
        // Close and skip both simply finish. In landscape these views are null and never match.
        if (view == closeLayout || view == skipText) {
            finish();
        } else if (view == submitButton || view == submitButtonPortrait) {
            String name = nameEdit.getText().toString();
            String number = numberEdit.getText().toString();

            // Portrait checks the name with PayErrorHandler and the ID format with
            // isValidIdNumber, showing the inline tip on a bad ID. Landscape checks the name only.
            // Both layouts then pass through checkIdNumber.
            if (isPortrait()) {
                errorTip.setVisibility(View.GONE);
                if (!PayErrorHandler.checkName(this, name)) {
                    return;
                }
                if (!DialogFactory.isValidIdNumber(number)) {
                    errorTip.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                if (!PayErrorHandler.checkName(this, name)) {
                    return;
                }
            }

            if (!PayErrorHandler.checkIdNumber(this, number)) {
                return;
            }

            // The loading indicator is shown before the request is sent; it is not hidden in this
            // class.
            String message = getString(R.string.lilith_sdk_domestic_loading);
            showLoading(message);
            // Handler 8 is cast to RealNameRequest.
            RealNameRequest service = (RealNameRequest) SdkContext.getInstance().getHandler(8);
            service.identify(name, number);

        }
    }

    /**
     * Any orientation other than landscape, including undefined, counts as portrait.
     * isPortraitLayout uses the same test.
     */
    @Override
    public boolean isPortrait() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isPortraitLayout() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When opened from source 5, the back key is consumed and does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.fromSource == 5) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
