/*
 * Tracks the signed-in user and announces login, logout, switch and upgrade changes on the
 * controller's event bus, alongside static helpers for building requests. login, logout and
 * upgrade replace or clear currentUser and loginToken, and they post events in a fixed order so
 * listeners see the old user leave before the new one arrives. buildSignedParams turns a parameter
 * map into a signed JSON body and encrypts it through encryptPayload unless the URL is an open
 * pingback. getBaseUrl and getAlternateBaseUrl pick hosts from AppConfig and the controller's
 * debug flag, and getErrorMessage maps server or network codes to display text.
 */
package com.garnetix.engine.controller;

import android.util.Base64;

import com.garnetix.core.LoginContext;
import com.garnetix.entity.User;
import com.garnetix.event.SwitchUserEvent;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserLogoutEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.network.LegacyHttpRequestSender;
import com.garnetix.network.NetworkClient;
import com.garnetix.utils.EncryptUtil;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession
{
  /**
   * Null while nobody is signed in; login sets it and logout clears it, while upgrade leaves it
   * unchanged.
   */
  public User currentUser;
  /**
   * Raw token from the last login or upgrade, while the user object stores only its MD5 hex;
   * logout does not clear it.
   */
  public String loginToken;

  public static String getBaseUrl()
  {
    if (AppConfig.sandbox.booleanValue()) {
      return getAlternateBaseUrl();
    }
    return GarnetixController.debugMode ? "https://test." + AppConfig.domain : new StringBuilder("https://api.").append(AppConfig.domain).toString();
  }

  public static String getAlternateBaseUrl()
  {
    return GarnetixController.debugMode ? "https://testb." + AppConfig.domain : new StringBuilder("https://apib.").append(AppConfig.domain).toString();
  }

  /**
   * Each known code maps to a message with the code appended in parentheses, so -104 gives the
   * password-incorrect text followed by " (-104)"; unrecognised codes fall through to the
   * unknown-error text.
   */
  public static String getErrorMessage(int errorCode)
  {
    String str;
    switch (errorCode)
    {
    case -100:
      str = GarnetixString.account_f_n_legal + " (" + errorCode + ")";
      break;
    case -101:
      str = GarnetixString.pass_f_n_legal + " (" + errorCode + ")";
      break;
    case -8001:
      str = GarnetixString.alreay_upgrade + " (" + errorCode + ")";
      break;
    case -120:
      str = GarnetixString.bound_email_already + " (" + errorCode + ")";
      break;
    case -116:
      str = GarnetixString.email_format_incorrect + " (" + errorCode + ")";
      break;
    case -118:
      str = GarnetixString.email_not_registered + " (" + errorCode + ")";
      break;
    case -117:
      str = GarnetixString.network_email_has_been_bound + " (" + errorCode + ")";
      break;
    case -28003:
      // This case alone omits the code suffix.
      str = GarnetixString.tp_number_already_bind;
      break;
    case -28002:
      str = GarnetixString.vertify_thiredplatform_error + " (" + errorCode + ")";
      break;
    case -28001:
      str = GarnetixString.tp_token_invalid + " (" + errorCode + ")";
      break;
    case -50002:
      str = GarnetixString.forbidden_login + " (" + errorCode + ")";
      break;
    case -50001:
      str = GarnetixString.forbidden_regist + " (" + errorCode + ")";
      break;
    case -106:
      str = GarnetixString.reigst_error + " (" + errorCode + ")";
      break;
    case -15:
      str = GarnetixString.interfece_unauthorized_access + " (" + errorCode + ")";
      break;
    case -104:
      str = GarnetixString.network_login_password_incorrect + " (" + errorCode + ")";
      break;
    case -5:
      str = GarnetixString.request_parameter_error + " (" + errorCode + ")";
      break;
    case -105:
      str = GarnetixString.canot_regist + " (" + errorCode + ")";
      break;
    case -10:
      str = GarnetixString.client_error + " (" + errorCode + ")";
      break;
    case -8:
      str = GarnetixString.unauthorized_access + " (" + errorCode + ")";
      break;
    case -107:
      str = GarnetixString.network_register_username_exists + " (" + errorCode + ")";
      break;
    case -6:
      str = GarnetixString.client_request_appid_error + " (" + errorCode + ")";
      break;
    case -103:
      str = GarnetixString.account_dispear + " (" + errorCode + ")";
      break;
    case -108:
      str = GarnetixString.account_vertify_error + " (" + errorCode + ")";
      break;
    case -16:
      str = GarnetixString.token_invalid + " (" + errorCode + ")";
      break;
    case -17:
      str = GarnetixString.request_notrecognized + " (" + errorCode + ")";
      break;
    case -30002:
      str = GarnetixString.bind_muchaccount + " (" + errorCode + ")";
      break;
    case -30000:
      str = GarnetixString.notset_twitter_conf + " (" + errorCode + ")";
      break;
    case 1:
      str = GarnetixString.network_not_available + " (" + errorCode + ")";
      break;
    case 2:
      str = GarnetixString.network_timed_out + " (" + errorCode + ")";
      break;
    case -19034:
      str = GarnetixString.pay_verify_order_timed_out + " (" + errorCode + ")";
      break;
    case -19033:
      str = GarnetixString.pay_verify_order_failed + " (" + errorCode + ")";
      break;
    case -19032:
      str = GarnetixString.pay_orderid_not_exists + " (" + errorCode + ")";
      break;
    case -23002:
      str = GarnetixString.pay_timed_out + " (" + errorCode + ")";
      break;
    default:
      str = GarnetixString.network_unknown_error + " (" + errorCode + ")";
    }
    return str;
  }

  /**
   * Encrypts the JSON text through EncryptUtil, then Base64-encodes it with Base64.DEFAULT, which
   * wraps lines; the result stays null only if UTF-8 decoding is refused.
   */
  public static String encryptPayload(JSONObject payload)
  {
    byte[] encrypted = EncryptUtil.nativeAES(payload.toString());
    byte[] encoded = Base64.encode(encrypted, Base64.DEFAULT);
    String str = null;
    try
    {
      str = new String(encoded, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
    }
    return str;
  }

  /**
   * Returns the lowercase hex MD5 of the text's UTF-8 bytes, or an empty string if MD5 is
   * unavailable or encoding fails.
   */
  public static String md5Hex(String text)
  {
    MessageDigest digest;
    String out = "";
    try
    {
      digest = MessageDigest.getInstance("MD5");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
    try
    {
      byte[] hash = digest.digest(text.getBytes("UTF-8"));
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < hash.length; i++)
      {
        // Masking turns negative bytes into 0 to 255, and values below 16 get a leading zero so
        // every byte yields two digits, e.g. 10 becomes "0a" rather than "a".
        int value = 0xFF & hash[i];
        if (value < 16)
          hex.append("0");
        hex.append(Integer.toHexString(value));
      }
      out = hex.toString();
    }
    catch (UnsupportedEncodingException e)
    {
    }
    return out;
  }

  /**
   * Every call returns a new sender instance.
   */
  public static NetworkClient createClient()
  {
    return new LegacyHttpRequestSender();
  }

  /**
   * False for null, empty or whitespace-only text.
   */
  public static boolean isNotBlank(String text)
  {
    return text != null && !text.trim().equals("");
  }

  /**
   * The stored user carries the MD5 of the token, not the token itself.
   */
  public final void login(String userId, String displayName, String token, String userType, String tpName, String tpUserId, String extraData)
  {
    new LoginContext();
    this.loginToken = token;
    UserImpl user = new UserImpl(userId, displayName, md5Hex(token), userType, tpName, tpUserId, extraData);
    // A first login posts login, then a switch from null; replacing a user posts logout of the old
    // one, login of the new one, then the switch, with currentUser already updated before any
    // event is sent.
    if (this.currentUser == null)
    {
      this.currentUser = user;
      GarnetixController.getInstance().eventBus.post(new UserLoginEvent(0, user));
      GarnetixController.getInstance().eventBus.post(new SwitchUserEvent(null, user));
    }
    else
    {
      User previousUser = this.currentUser;
      this.currentUser = user;
      GarnetixController.getInstance().eventBus.post(new UserLogoutEvent(0, previousUser));
      GarnetixController.getInstance().eventBus.post(new UserLoginEvent(0, user));
      GarnetixController.getInstance().eventBus.post(new SwitchUserEvent(previousUser, user));
    }
  }

  /**
   * With a user present the logout event carries code 0 and that user; otherwise it carries code 1
   * and null.
   */
  public final void logout()
  {
    if (this.currentUser != null)
    {
      User user = this.currentUser;
      this.currentUser = null;
      GarnetixController.getInstance().eventBus.post(new UserLogoutEvent(0, user));
    }
    else
    {
      GarnetixController.getInstance().eventBus.post(new UserLogoutEvent(1, null));
    }
    // These steps run in both cases: saved credentials are blanked and every enabled third
    // platform is asked to log out.
    GarnetixController.getInstance().accountManager.saveLoginInfo("", "", "");
    List<String> platformNames = GarnetixController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();
    for (int i = 0; i < platformNames.size(); i++)
    {
      String platformName = platformNames.get(i);
      GarnetixController.getInstance().thirdPlatformManager.getThirdPlatformByName(platformName).requestLogout();
    }
  }

  /**
   * Unlike login, only the token is replaced and an upgrade event is posted; currentUser keeps its
   * previous value.
   */
  public final void upgrade(String userId, String displayName, String token, String userType, String tpName, String tpUserId, String extraData)
  {
    this.loginToken = token;
      final UserImpl user = new UserImpl(userId, displayName, md5Hex(token), userType, tpName, tpUserId, extraData);

    GarnetixController.getInstance().eventBus.post(new UserUpgradeEvent(0, user));
  }

  /**
   * User value built from login data, whose identity rests on userId alone.
   */
  public final class UserImpl
    implements User
  {
    private String displayName;
    private String extraData;
    private String token;
    private String tpName;
    private String tpUserId;
    private String userId;
    private String userType;

    public UserImpl(String userId, String displayName, String token, String userType, String tpName, String tpUserId, String extraData)
    {
      this.token = token;
      this.userId = userId;
      this.displayName = displayName;
      this.userType = userType;
      this.tpName = tpName;
      this.tpUserId = tpUserId;
      this.extraData = extraData;
    }

    @Override
    public final boolean equals(Object other)
    {
      // Two instances are equal when both userIds are null or the strings match; every other field
      // is ignored.
      boolean equal = true;
      if (this == other) equal = true;
      else if (other == null) equal = false;
      else if (getClass() != other.getClass()) equal = false;
      else
      {
        UserSession.UserImpl otherUser = (UserSession.UserImpl)other;
        if (this.userId == null)
          if (otherUser.userId != null)
            equal = false;
          else;
        else if (!this.userId.equals(otherUser.userId)) equal = false;

      }
      return equal;
    }

    @Override
    public final String getDisplayName()
    {
      return this.displayName;
    }

    @Override
    public final String getExtraData()
    {
      return this.extraData;
    }

    @Override
    public final String getThirdPlatfromUserId()
    {
      return this.tpUserId;
    }

    @Override
    public final String getThirdPlatformName()
    {
      return this.tpName;
    }

    @Override
    public final String getToken()
    {
      return this.token;
    }

    @Override
    public final String getUserId()
    {
      return this.userId;
    }

    @Override
    public final String getUserType()
    {
      return this.userType;
    }

    @Override
    public final int hashCode()
    {
      // Agrees with equals by hashing only userId: 31 plus its hash, or 31 when it is null.
      int hash = 31;
      int idHash;
      if (this.userId == null) idHash = 0;
      else idHash = this.userId.hashCode();
      hash += idHash;
      return hash;
    }
  }

  /**
   * The parameters are JSON-encoded, then URL-encoded, and signed over that encoded text with the
   * app key appended.
   */
  public static String buildSignedParams(String url, Map<String, String> params)
  {
    boolean testMode = AppConfig.testMode;
    // This adds the testing flag to the caller's own map, so the change stays visible after the
    // call returns.
    if (GarnetixController.debugMode) {
      params.put("testing", "1");
    }
    JSONObject model = new JSONObject(params);

    Logger.logInfo("params : " + model.toString());

    String dataString = URLEncoder.encode(model.toString());

    String sign = EncryptUtil.encryptString(dataString + GarnetixController.getInstance().appKey);

    // Open pingback requests send the unencoded JSON as data and return the wrapper as plain JSON;
    // all others send the URL-encoded text and return the wrapper encrypted via encryptPayload.
    boolean isOpenPingBack = url.contains("pingback/open");

    JSONObject jsonParams = new JSONObject();
    try
    {
      // The signature always covers the URL-encoded text, even when the pingback branch sends the
      // raw JSON.
      jsonParams.put("sign", sign);
      if (isOpenPingBack)
        jsonParams.put("data", model.toString());
      else
        jsonParams.put("data", dataString);

    }
    catch (JSONException e)
    {
    }
    String result = "";
    if (isOpenPingBack)
      result = jsonParams.toString();
    else {
      result = encryptPayload(jsonParams);
    }
    return result;
  }

}
