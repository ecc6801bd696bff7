/*
 * Builds the SDK's feature modules from integer type codes and groups them into login and payment
 * sets. createManager maps each code to a module. Some modules are built directly, while the store
 * and login integrations are loaded by class name through reflection and come back null when
 * loading or construction fails. getLoginManagers and getPayManagers fetch each listed type
 * through get and keep only non-null modules. createAll calls onCreate on every non-null module
 * for codes 0 through TYPE_LAST.
 */
package com.galnotra.sdk;

import java.util.ArrayList;
import java.util.List;

public class ManagerFactory extends BaseCenter<BaseModule> {

  public static final String TAG = "ManagerCenter";

  /**
   * createAll loops from 0 through TYPE_LAST inclusive, so a new type above 15 must raise this
   * value or it is never created.
   */
  public static final int TYPE_LAST = 15;

  public static final int TYPE_PRIMARY = 0;


  public static final int TYPE_SECONDARY = 0;

  public static final int TYPE_GOOGLE_PAY = 1;

  public static final int TYPE_GENERIC = 2;

  public static final int TYPE_PLAY_PHONE_PAY = 3;

  public static final int TYPE_FACEBOOK_LOGIN = 4;

  public static final int TYPE_MYCARD_PAY = 5;

  public static final int TYPE_GOOGLE_GAMES_LOGIN = 6;

  public static final int TYPE_PROXY = 7;

  public static final int TYPE_SAMSUNG_PAY = 8;

  public static final int TYPE_MODULE = 9;

  public static final int TYPE_ABUSE_PREVENTION = 10;

  public static final int TYPE_VIP_RED_POINT = 11;

  public static final int TYPE_EVENT = 13;

  public static final int TYPE_DEVICE = 15;

  // 支持的付费平台
  public static int[] payTypes = {
      TYPE_GOOGLE_PAY,
      TYPE_PLAY_PHONE_PAY,
      TYPE_MYCARD_PAY,
      TYPE_SAMSUNG_PAY,
  };

  // 支持的三方登录平台
  public static int[] loginTypes = {
      TYPE_FACEBOOK_LOGIN,
  };

  /**
   * Codes 12 and 14, and any other code without a case, give null. The four cases without try
   * blocks let constructor exceptions propagate instead of returning null.
   */
  @Override public BaseModule createManager(int type) {
    switch (type) {
      case TYPE_PRIMARY:
        try {
          return new UserManager();
        } catch (Exception e) {
          return null;
        }

      case TYPE_GOOGLE_PAY:
        try {
          // Loading by name keeps the class from being referenced at compile time. A
          // ClassNotFoundException, an instantiation error or a failed cast all end in null.
          return (BaseModule) Class.forName(
              "com.galnotra.sdk.base.strategy.pay.google.GooglePayManager").newInstance();
        } catch (Exception e) {
          return null;
        }

      case TYPE_GENERIC:
        try {
          return new EulaVersionChecker();
        } catch (Exception e) {
          return null;
        }

      case TYPE_PLAY_PHONE_PAY:
        try {
          return (BaseModule) Class.forName(
              "com.galnotra.sdk.base.strategy.pay.playphone.PlayPhonePayManager").newInstance();
        } catch (Exception e) {
          return null;
        }

      case TYPE_FACEBOOK_LOGIN:
        try {
          return (BaseModule) Class.forName(
              "com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager").newInstance();
        } catch (Exception e) {
          return null;
        }

      case TYPE_MYCARD_PAY:
        try {
          return (BaseModule) Class.forName(
              "com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayManager").newInstance();
        } catch (Exception e) {
          return null;
        }

      case TYPE_GOOGLE_GAMES_LOGIN:
        try {
          return (BaseModule) Class.forName(
              "com.galnotra.sdk.base.strategy.login.google_games.GoogleGamesLoginManager")
              .newInstance();
        } catch (Exception e) {
          return null;
        }

      case TYPE_PROXY:
        try {
          return (BaseModule) Class.forName(
              "com.galnotra.sdk.fj").newInstance();
        } catch (Exception e) {
          return null;
        }

        case TYPE_SAMSUNG_PAY:
          try {
            return (BaseModule) Class.forName(
                "com.galnotra.sdk.base.strategy.pay.samsung.SamsungPayManager")
                .newInstance();
          } catch (Exception e) {
            return null;
          }

      case TYPE_MODULE:
        try {
          return (BaseModule) Class.forName("com.galnotra.sdk.yh")
              .newInstance();
        } catch (Exception e) {
          return null;
        }

      case TYPE_ABUSE_PREVENTION:
        return new AbusePreventionManager();

      case TYPE_VIP_RED_POINT:
        return new VipRedPointManager();

      case TYPE_EVENT:
        return new EventManager();

      case TYPE_DEVICE:
        return new DeviceManager();

      default:
        return null;
    }
  }

  /**
   * Returns a new list on each call. A null or empty loginTypes gives an empty list, never null.
   */
  public List<BaseModule> getLoginManagers() {
    List<BaseModule> managers = new ArrayList<>();
    if (loginTypes != null && loginTypes.length > 0) {
      for (int type : loginTypes) {
        BaseModule manager = get(type);
        if (manager != null) {
          managers.add(manager);    // 将模块加入到集合中
        }
      }
    }
    return managers;
  }

  public List<BaseModule> getPayManagers() {
    List<BaseModule> managers = new ArrayList<>();
    if (payTypes != null && payTypes.length > 0) {
      for (int type : payTypes) {
        BaseModule manager = get(type);
        if (manager != null) {
          managers.add(manager);
        }
      }
    }
    return managers;
  }

  /**
   * onCreate runs in ascending code order, so the TYPE_PRIMARY module starts first. Codes with no
   * module, such as 12 and 14, are skipped by the null check.
   */
  public void createAll() {
    int i;
    for (i = 0; i <= TYPE_LAST; i++) {
      BaseModule module=get(i);
      if (module != null) {
        module.onCreate();
      }
    }
  }
}
