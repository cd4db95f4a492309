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
  public User currentUser;
  public String password;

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

  public static String getErrorMessage(int paramInt)
  {
    String str;
    switch (paramInt)
    {
    case -100:
      str = GarnetixString.account_f_n_legal + " (" + paramInt + ")";
      break;
    case -101:
      str = GarnetixString.pass_f_n_legal + " (" + paramInt + ")";
      break;
    case -8001:
      str = GarnetixString.alreay_upgrade + " (" + paramInt + ")";
      break;
    case -120:
      str = GarnetixString.bound_email_already + " (" + paramInt + ")";
      break;
    case -116:
      str = GarnetixString.email_format_incorrect + " (" + paramInt + ")";
      break;
    case -118:
      str = GarnetixString.email_not_registered + " (" + paramInt + ")";
      break;
    case -117:
      str = GarnetixString.network_email_has_been_bound + " (" + paramInt + ")";
      break;
    case -28003:
      str = GarnetixString.tp_number_already_bind;
      break;
    case -28002:
      str = GarnetixString.vertify_thiredplatform_error + " (" + paramInt + ")";
      break;
    case -28001:
      str = GarnetixString.tp_token_invalid + " (" + paramInt + ")";
      break;
    case -50002:
      str = GarnetixString.forbidden_login + " (" + paramInt + ")";
      break;
    case -50001:
      str = GarnetixString.forbidden_regist + " (" + paramInt + ")";
      break;
    case -106:
      str = GarnetixString.reigst_error + " (" + paramInt + ")";
      break;
    case -15:
      str = GarnetixString.interfece_unauthorized_access + " (" + paramInt + ")";
      break;
    case -104:
      str = GarnetixString.network_login_password_incorrect + " (" + paramInt + ")";
      break;
    case -5:
      str = GarnetixString.request_parameter_error + " (" + paramInt + ")";
      break;
    case -105:
      str = GarnetixString.canot_regist + " (" + paramInt + ")";
      break;
    case -10:
      str = GarnetixString.client_error + " (" + paramInt + ")";
      break;
    case -8:
      str = GarnetixString.unauthorized_access + " (" + paramInt + ")";
      break;
    case -107:
      str = GarnetixString.network_register_username_exists + " (" + paramInt + ")";
      break;
    case -6:
      str = GarnetixString.client_request_appid_error + " (" + paramInt + ")";
      break;
    case -103:
      str = GarnetixString.account_dispear + " (" + paramInt + ")";
      break;
    case -108:
      str = GarnetixString.account_vertify_error + " (" + paramInt + ")";
      break;
    case -16:
      str = GarnetixString.token_invalid + " (" + paramInt + ")";
      break;
    case -17:
      str = GarnetixString.request_notrecognized + " (" + paramInt + ")";
      break;
    case -30002:
      str = GarnetixString.bind_muchaccount + " (" + paramInt + ")";
      break;
    case -30000:
      str = GarnetixString.notset_twitter_conf + " (" + paramInt + ")";
      break;
    case 1:
      str = GarnetixString.network_not_available + " (" + paramInt + ")";
      break;
    case 2:
      str = GarnetixString.network_timed_out + " (" + paramInt + ")";
      break;
    case -19034:
      str = GarnetixString.pay_verify_order_timed_out + " (" + paramInt + ")";
      break;
    case -19033:
      str = GarnetixString.pay_verify_order_failed + " (" + paramInt + ")";
      break;
    case -19032:
      str = GarnetixString.pay_orderid_not_exists + " (" + paramInt + ")";
      break;
    case -23002:
      str = GarnetixString.pay_timed_out + " (" + paramInt + ")";
      break;
    default:
      str = GarnetixString.network_unknown_error + " (" + paramInt + ")";
    }
    return str;
  }

  public static String encryptPayload(JSONObject paramJSONObject)
  {
    byte[] arrayOfByte1 = EncryptUtil.nativeAES(paramJSONObject.toString());
    byte[] arrayOfByte2 = Base64.encode(arrayOfByte1, 0);
    String str = null;
    try
    {
      str = new String(arrayOfByte2, "UTF-8");
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
    }
    return str;
  }

  public static String md5Hex(String paramString)
  {
    MessageDigest localMessageDigest;
    String out = "";
    try
    {
      localMessageDigest = MessageDigest.getInstance("MD5");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return "";
    }
    try
    {
      byte[] arrayOfByte1 = localMessageDigest.digest(paramString.getBytes("UTF-8"));
      StringBuffer localStringBuffer = new StringBuffer();
      for (int i = 0; i < arrayOfByte1.length; i++)
      {
        int j = 0xFF & arrayOfByte1[i];
        if (j < 16)
          localStringBuffer.append("0");
        localStringBuffer.append(Integer.toHexString(j));
      }
      out = localStringBuffer.toString();
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
    }
    return out;
  }

  public static NetworkClient createClient()
  {
    return new LegacyHttpRequestSender();
  }

  public static boolean isNotBlank(String paramString)
  {
    return paramString != null && !paramString.trim().equals("");
  }

  public final void login(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7)
  {
    new LoginContext();
    String str2 = "garnetix user " + paramString1 + "-" + paramString2 + "-" + md5Hex(paramString3) + "-" + paramString4 + "-" + paramString5 + "-" + paramString6;
    this.password = paramString3;
    UserImpl localUserImpl = new UserImpl(paramString1, paramString2, md5Hex(paramString3), paramString4, paramString5, paramString6, paramString7);
    if (this.currentUser == null)
    {
      this.currentUser = localUserImpl;
      GarnetixController.getInstance().eventBus.post(new UserLoginEvent(0, localUserImpl));
      GarnetixController.getInstance().eventBus.post(new SwitchUserEvent(null, localUserImpl));
    }
    else
    {
      User localUserImpl2 = this.currentUser;
      this.currentUser = localUserImpl;
      GarnetixController.getInstance().eventBus.post(new UserLogoutEvent(0, localUserImpl2));
      GarnetixController.getInstance().eventBus.post(new UserLoginEvent(0, localUserImpl));
      GarnetixController.getInstance().eventBus.post(new SwitchUserEvent(localUserImpl2, localUserImpl));
    }
  }

  public final void logout()
  {
    if (this.currentUser != null)
    {
      User localUserImpl = this.currentUser;
      this.currentUser = null;
      GarnetixController.getInstance().eventBus.post(new UserLogoutEvent(0, localUserImpl));
    }
    else
    {
      GarnetixController.getInstance().eventBus.post(new UserLogoutEvent(1, null));
    }
    GarnetixController.getInstance().accountManager.saveLoginInfo("", "", "");
    List<String> localList = GarnetixController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();
    for (int i = 0; i < localList.size(); i++)
    {
      String str = localList.get(i);
      GarnetixController.getInstance().thirdPlatformManager.getThirdPlatformByName(str).requestLogout();
    }
  }

  public final void upgrade(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7)
  {
    this.password = paramString3;
      final UserImpl localUserImpl = new UserImpl(paramString1, paramString2, md5Hex(paramString3), paramString4, paramString5, paramString6, paramString7);

    GarnetixController.getInstance().eventBus.post(new UserUpgradeEvent(0, localUserImpl));
  }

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

    public UserImpl(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7)
    {
      this.token = paramString3;
      this.userId = paramString1;
      this.displayName = paramString2;
      this.userType = paramString4;
      this.tpName = paramString5;
      this.tpUserId = paramString6;
      this.extraData = paramString7;
    }

    @Override
    public final boolean equals(Object paramObject)
    {
      boolean b = true;
      if (this == paramObject) b = true;
      else if (paramObject == null) b = false;
      else if (getClass() != paramObject.getClass()) b = false;
      else
      {
        UserSession.UserImpl localUserImpl = (UserSession.UserImpl)paramObject;
        if (this.userId == null)
          if (localUserImpl.userId != null)
            b = false;
          else;
        else if (!this.userId.equals(localUserImpl.userId)) b = false;

      }
      return b;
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
      int i = 31;
      int j;
      if (this.userId == null) j = 0;
      else j = this.userId.hashCode();
      i += j;
      return i;
    }
  }

  public static String buildSignedParams(String url, Map<String, String> params)
  {
    boolean testMode = AppConfig.testMode;
    if (GarnetixController.debugMode) {
      params.put("testing", "1");
    }
    JSONObject model = new JSONObject(params);

    Logger.logInfo("params : " + model.toString());

    String dataString = URLEncoder.encode(model.toString());

    String sign = EncryptUtil.encryptString(dataString + GarnetixController.getInstance().appKey);

    boolean isOpenPingBack = url.contains("pingback/open");

    JSONObject jsonParams = new JSONObject();
    try
    {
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
