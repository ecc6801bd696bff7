package com.galnotra.sdk;

import java.util.Map;

public class ErrorSender implements Runnable {

  public final ErrorTask task;

  public ErrorSender(ErrorTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    HttpClient httpClient = SdkContext.getInstance().getHttpsEngine();
    String path = task.path;
    int method = task.method;
    String body = task.body;
    Map params = task.params;
    // The response is routed through the owner's ResponseListener, so errors and successes reach
    // the same handleResult as ordinary requests.
    httpClient.getAsync(path, method, body, params,
        new HttpRequest2(
            task.owner.new ResponseListener(task.requestId, params),
            ActionNames.ApiEndpoints.getGatewayPort(),
            ActionNames.ApiEndpoints.api_sdk_api.get(task.requestId), task.params));
  }
}
