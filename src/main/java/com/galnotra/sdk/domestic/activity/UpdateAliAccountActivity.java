/*
 * Form for binding an Alipay account from a name and an account number. Text watchers mark each
 * field valid or invalid as the user types. The submit click checks both values through
 * PayErrorHandler, shows a loading dialog and sends the bind request through AlipayAccountRequest.
 * requestCallback, registered only while the activity is resumed, hides the dialog and either
 * reports the error or broadcasts a type 15 result with the name and account before it finishes.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.AlipayAccountRequest;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RequestCallback;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;

import java.util.Map;

public class UpdateAliAccountActivity extends BaseDialogActivity implements View.OnClickListener {

  public ContentStateDrawableEditText nameText;

  public ContentStateDrawableEditText accountText;

  public Button submitButton;

  public final TextWatcher nameWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Runs after every edit, so the field's valid state always follows the current text as
      // judged by isValidName.
      nameText.setContentValid(DialogFactory.isValidName(s) ? true : false);
    }

  };

  public final TextWatcher accountWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      accountText.setContentValid(DialogFactory.isValidAccount(s) ? true : false);
    }

  };

  /**
   * Registered in onResume and unregistered in onPause, so it gets results only while the form is
   * in front.
   */
  public final RequestCallback requestCallback = new RequestCallback(
      new int[]{301}) {

    @Override
    public void onRequestFailed(int requestType, int errorCode,
        Map<String, String> params) {
      hideDialog();
      PayErrorHandler.handleError(UpdateAliAccountActivity.this, errorCode);
    }
    
    @Override
    public void onRequestSucceeded(int requestType, int errorCode, Map<String, String> params) {
      hideDialog();

      Intent intent =
          new Intent(ActionNames.SessionStorage.getSdkDirName(UpdateAliAccountActivity.this));
      intent.putExtra("type", 15);
      // Null params still produce the type 15 broadcast, just without the name and account extras.
      if (null != params) {
        intent.putExtra("name", params.get("name"));
        intent.putExtra("account", params.get("alipay_account"));
      }
      intent.setPackage(UpdateAliAccountActivity.this.getPackageName());
      sendBroadcast(intent);

      UpdateAliAccountActivity.this.finish();
    }
    
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.lilith_sdk_domestic_update_ali_account_layout);
    setTitleResId(R.string.lilith_sdk_domestic_update_ali_title);

    nameText = (ContentStateDrawableEditText) findViewById(R.id.name_text);
    accountText = (ContentStateDrawableEditText) findViewById(R.id.account_text);
    submitButton = (Button) findViewById(R.id.submit_btn);

    nameText.addTextChangedListener(nameWatcher);
    accountText.addTextChangedListener(accountWatcher);
    // Clicks go through a DebouncedClickListener wrapping this activity, which then reaches
    // onClick.
    submitButton.setOnClickListener(new DebouncedClickListener(this));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    nameText.removeTextChangedListener(nameWatcher);
    accountText.removeTextChangedListener(accountWatcher);
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterCallback(requestCallback);
  }

  @Override
  public void onResume() {
    super.onResume();
    registerCallback(requestCallback, 0);
  }

  @Override
  public void onClick(View v) {
    if (v == submitButton) {
      final EditText focus;
      final String name = nameText.getText().toString();
      // The name is checked before the account, and the first field that fails receives focus; for
      // example, a valid name with an invalid account focuses accountText.
      if (PayErrorHandler.checkName(this, name)) {
        final String account = accountText.getText().toString();
        if (PayErrorHandler.validateAccount(this, account)) {
          showDialog(getString(R.string.lilith_sdk_domestic_loading));
           ((AlipayAccountRequest) SdkContext.getInstance()
                   .getHandler(9)).bindAlipayAccount(name, account);
          // Returns so that focus is not moved while the request is pending.
          return;
        } else {
          focus = accountText;
        }
      } else {
         focus = nameText;
      }
      focus.requestFocus();
    }

  }

}
