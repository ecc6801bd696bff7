package com.galnotra.sdk;

import java.util.Map;

/**
 * Like RequestTask, but it also carries a host and a port, which are passed unchanged with the
 * location to the five-argument getAsync.
 */
public class ErrorTask implements Runnable {

  public final String host;
  public final int port;
  public final int requestId;
  public final Map params;
  public final String location;
  public final BaseProtoHandler owner;

  public ErrorTask(BaseProtoHandler owner, Map params, String host, int port, String location, int requestId)
  {
    this.owner = owner;
    this.params = params;
    this.host = host;
    this.port = port;
    this.location = location;
    this.requestId = requestId;
  }

  @Override
  public void run()
  {
    SdkContext.getInstance().getHelper().runWithParams(this.params, new ErrorSender(this));
  }
}
