/*
 * Process-wide static settings for the backend layer: base and service URLs, app Context, user
 * type, XDEBUG session and the shared Gson. Requests read the service URL when they are built, and
 * Params reads the user type at every build, so the setters must run before requests are created.
 * setBaseUrl keeps serviceUrl in step, and the Gson is built on first use with the ConfigItem
 * adapter.
 */
package com.lanmeren.backend;

import android.content.Context;
import android.support.annotation.IntDef;

import com.lanmeren.backend.model.ConfigItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Environment {

  private static final String ENTERPRISE = "https://backend.example";

  private static String baseUrl = ENTERPRISE;
  /**
   * Derived from baseUrl only once here, so later base URL changes must go through setBaseUrl to
   * keep this in step.
   */
  private static String serviceUrl = baseUrl + "/services.php/";

  public static final int TYPE_PASSENGER = 0;
  public static final int TYPE_DRIVE = 1;

  private static Context context;

  private static Gson gson;

  /**
   * Defaults to 0, which is TYPE_PASSENGER, until setUserType is called.
   */
  private static int userType;

  /**
   * A source-only lint marker for int values that must be one of the two type constants.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({TYPE_DRIVE, TYPE_PASSENGER})
  public @interface UserType {

  }

  private static boolean debuggable = false;

  private static String debugSession;

  public static Context getContext() {
    return context;
  }

  public static void setContext(Context context) {
    Environment.context = context;
  }

  public static String getBaseUrl() {
    return baseUrl;
  }

  public static void setBaseUrl(String baseUrl) {
    Environment.baseUrl = baseUrl;
    Environment.serviceUrl = baseUrl + "/services.php/";
  }

  public static String getServiceUrl() {
    return serviceUrl;
  }

  public static String getDriverRegisterDetailUrl() {
    return baseUrl + "/driver-register.php";
  }

  public static int getUserType() {
    return userType;
  }

  public static void setUserType(int userType) {
    Environment.userType = userType;
  }

  public static boolean isDebuggable() {
    return debuggable;
  }

  /**
   * 設定該.XDEBUG_SESSION_START 的值，來做XDEBUG的觀察
   *
   * @param sessionName xdebug var
   */
  public static void setDebuggable(String sessionName) {
    Environment.debugSession = sessionName;
    // Nothing in this class sets debugging back off. After this call, every ServiceRequest built
    // adds the XDEBUG key and BaseRequest logs its params.
    Environment.debuggable = true;
  }

  public static String getDebugSession() {
    return debugSession;
  }

  public static Gson getGson() {
    if (gson == null) {
      gson = new GsonBuilder()
          .registerTypeAdapter(ConfigItem.class, new ConfigItemDeserializer())
          .create();
    }

    return gson;
  }
}
