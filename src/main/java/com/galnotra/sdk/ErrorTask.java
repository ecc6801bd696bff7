package com.galnotra.sdk;

import java.util.Map;

/**
 * Like RequestTask, but it also carries a method code and a body, which are passed unchanged to
 * the four-argument getAsync.
 */
public class ErrorTask implements Runnable {

  public final String path;
  public final int method;
  public final int requestId;
  public final Map params;
  public final String body;
  public final BaseProtoHandler owner;

  public ErrorTask(BaseProtoHandler owner, Map params, String path, int method, String body, int requestId)
  {
    this.owner = owner;
    this.params = params;
    this.path = path;
    this.method = method;
    this.body = body;
    this.requestId = requestId;
  }

  @Override
  public void run()
  {
    SdkContext.getInstance().getHelper().runWithParams(this.params, new ErrorSender(this));
  }
}
