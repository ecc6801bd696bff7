package com.galnotra.sdk;

import java.util.Map;

public class RequestSender implements Runnable {

  public final RequestTask task;

  public RequestSender(RequestTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    HttpClient httpClient = SdkContext.getInstance().getHttpsEngine();
    String path = task.path;
    Map params = task.params;
    // The listener belongs to the owning handler, so responses return to its handleResult.
    // LoggingResponseCallback looks up the path again from requestId.
    httpClient.getAsync(path, params, task.bundle,
        new LoggingResponseCallback(
            task.owner.new ResponseListener(task.requestId, params),
            ActionNames.ApiEndpoints.getGatewayPort(),
            ActionNames.ApiEndpoints.api_sdk_api.get(task.requestId), task.params));
  }
}
