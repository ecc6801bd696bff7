/*
 * Runs the HTTP GET for an ErrorTask. It sends the task's host, port, location and params to the
 * five-argument getAsync. The response goes through LoggingResponseCallback to a ResponseListener
 * of the task's owner, and so returns to that owner's handleResult.
 */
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
    String host = task.host;
    int port = task.port;
    String location = task.location;
    Map params = task.params;
    httpClient.getAsync(host, port, location, params,
        new LoggingResponseCallback(
            task.owner.new ResponseListener(task.requestId, params),
            ActionNames.ApiEndpoints.getGatewayPort(),
            ActionNames.ApiEndpoints.api_sdk_api.get(task.requestId), task.params));
  }
}
