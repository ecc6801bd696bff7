/*
 * Holds one queued request's owner, params, path, bundle and id. When run, it hands the params and
 * a RequestSender built from itself to the SDK helper's runWithParams.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

public class RequestTask implements Runnable {

  public final Bundle bundle;
  public final Map params;
  public final BaseProtoHandler owner;
  public final int requestId;
  public final String path;

  public RequestTask(BaseProtoHandler owner, Map params, String path, Bundle bundle, int requestId) {
    this.owner = owner;
    this.params = params;
    this.path = path;
    this.bundle = bundle;
    this.requestId = requestId;
  }

  @Override
  public void run() {
    SdkContext.getInstance().getHelper().runWithParams(params, new RequestSender(this));
  }
}
