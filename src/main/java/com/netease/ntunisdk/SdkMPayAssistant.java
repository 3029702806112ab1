/*
 * Acts as a channel plugin with no real account or payment work: init reports success at once, and
 * login stores fixed placeholder UIN and SESSION values before reporting success. Its
 * extend-function dispatcher routes four methodIds used for channel-ban handling. checkBanSwitch
 * decides from properties or a marker file whether banning is on. getChannelMigrateConfig fetches
 * a ban config over HTTP and publishes its fields as SdkMgr properties. banByServerClientLog and
 * handleBannedCallBack write client logs. handleBannedCallBack also reports the raw text that
 * getChannelMigrateConfig caches in channelBanConfig, which stays null until a response has
 * arrived.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.function.ExtendResponse;
import com.netease.ntunisdk.base.model.JsonContext;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkMPayAssistant extends SdkBase {

  final static private String TAG = "UniSDK SdkMPayAssistant";
  final static private String CHANNEL = "mpay_assistant";
  final static private String VERSION = "1.0.0";

  /**
   * Bound to the main looper so the HTTP config callback can post its extend-function reply onto
   * the main thread.
   */
  private Handler handler;

  // SDK 构造函数
  public SdkMPayAssistant(Context ctx) {
    super(ctx);
    handler = new Handler(Looper.getMainLooper());

    // 功能开关控制
    // 透传模式免支付功能
    setFeature("INNER_MODE_NO_PAY",true);
    // 透传免支付转发二渠道的功能
    setFeature("INNER_MODE_SECOND_CHANNEL",true);
  }

  // 覆盖初始化函数，直接回调初始化完成。
  @Override public void init(OnFinishInitListener cbk) {
    UniSdkUtils.i(TAG,"init");
    // Finishes init synchronously with code 0; a null listener just skips the callback.
    if( null != cbk ) cbk.finishInit(0);
  }

  // InnerMode为true必须覆盖该函数实现登录
  // Must be overridden to implement login
  @Override public void login() {
    // 返回相关参数
    // Return related parameters
    setPropStr("UIN", "SdkMPayAssistantUid");
    setPropStr("SESSION", "SdkMPayAssistantSession");
    setPropInt("LOGIN_STAT", 1);
    loginDone(0);
  }

  // InnerMode为true必须覆盖该函数获取登录session
  // Must be overridden to get login session
  @Override public String getLoginSession() {
    // Before login the session reads as the literal "not_login", while getLoginUid returns an
    // empty string in the same state.
    if (hasLogin()) {
      return getPropStr("SESSION");
    }else{
      return "not_login";
    }
  }

  @Override public String getLoginUid() {
    if (hasLogin()) {
      return getPropStr("UIN");
    }else{
      return "";
    }
  }

  @Override
  public String getChannel() {
    return CHANNEL;
  }

  @Override
  public String getSDKVersion() {
    return VERSION;
  }

  @Override
  protected String getUniSDKVersion() {
    // The UniSDK version reported is the same "1.0.0" as the SDK version.
    return getSDKVersion();
  }

  /**
   * Order check does nothing, and no order result is reported from here.
   */
  @Override public void checkOrder(OrderInfo data) {
  }

  // 通用扩展函数
  @Override
  public void extendFunc(String funcInfo){
    UniSdkUtils.d(TAG,"extendFunc:" + funcInfo);
    // Wraps the raw string in a JsonContext whose listener forwards each reply string to
    // extendFuncCall, then hands it to the JsonContext overload below.
    extendFunc(new JsonContext(funcInfo, new OnExtendFuncListener() {
      @Override
      public void onExtendFuncCall(String rjson) {
        extendFuncCall(rjson);
      }
    }));
  }

  @Override public void extendFunc(JsonContext jcb)
  {
    UniSdkUtils.d(TAG,"extendFunc:" + jcb);

    JSONObject rtn = new JSONObject();
    // Declared outside the try so the catch can still tell whether the call named a channel.
    String channel = "";

    try{
      // 渠道判断：指定了其他渠道则不处理
      JSONObject jinfo = jcb.json;
      String func = jinfo.optString("methodId");
      channel = jinfo.optString("channel");
      // A call aimed at another channel returns silently, while an empty channel means any plugin
      // may handle it. For example "huawei" returns here, but "" or "MPAY_ASSISTANT" (matched
      // case-insensitively) goes on.
      if(!TextUtils.isEmpty(channel) && !this.getChannel().equalsIgnoreCase(channel)){
        return;
      }
      UniSdkUtils.d(TAG,"extendFunc:" + func);

      // 检查开关是否打开
      if("checkBanSwitch".equalsIgnoreCase(func)) {
        checkBanSwitch(jcb);
        return;
      }
      // 判断是否需要渠道迁移
      if("getChannelMigrateConfig".equalsIgnoreCase(func)) {
        getChannelMigrateConfig(jcb);
        return;
      }
      // 打点记录认证数据
      if("banByServerClientLog".equalsIgnoreCase(func)) {
        banByServerClientLog(jcb);
        return;
      }
      // 处理认证回调
      if("handleBannedCallBack".equalsIgnoreCase(func)) {
        handleBannedCallBack(jcb);
        return;
      }

      // 指定了本渠道但方法未知时回调错误
      if(!TextUtils.isEmpty(channel)){
        ExtendResponse.onCallNoMethodIdError(jcb);
        return;
      }

    }catch (Exception e){
      UniSdkUtils.d(TAG,"extendFunc Exception:" + e.getMessage());
      // 指定了渠道时回调未知错误
      if(!TextUtils.isEmpty(channel)){
        ExtendResponse.onCallUnknownError(jcb);
      }
    }
  }

  /**
   * 渠道封禁回调处理
   * @param jcb
   */
  public void handleBannedCallBack(JsonContext jcb) {
    JSONObject logJson = new JSONObject();
    try {
      logJson.putOpt("step", "onHandleBannedCallBack");
      logJson.putOpt("func", "handleBannedCallBack");
      logJson.putOpt("isInit", jcb.json.optBoolean("isInit"));
      // CHANNEL_IS_BAN counts as banned only when it equals 1, so the -1 default (never fetched)
      // logs false. Fields put before an exception are still saved below.
      logJson.putOpt("isBanByServer", 1 == SdkMgr.getInst().getPropInt("CHANNEL_IS_BAN", -1));
      logJson.putOpt("result", channelBanConfig);
    } catch (Exception e) {
      UniSdkUtils.d(TAG, "handleBannedCallBack client log failed:" + e.getMessage());
    }
    // 保存封禁日志
    this.saveClientLog(null, logJson.toString());

    try {
      // Pushes the cached config to the game as a separate onBanConfigResult message through
      // extendFuncCall, apart from the success reply to the original call.
      JSONObject payload = new JSONObject();
      payload.put("methodId", "onBanConfigResult");
      payload.put("result", channelBanConfig);
      extendFuncCall(payload.toString());
    } catch (Exception e) {
      UniSdkUtils.d(TAG, "handleBannedCallBack onBanConfigResult failed: " + e.getMessage());
    }
    // Success is replied even if logging or the push failed, since both failures are only logged.
    ExtendResponse.onCallSuccess(jcb);
  }

  /**
   * 处理封禁日志打点
   * @param jcb
   */
  public void banByServerClientLog(JsonContext jcb) {
    JSONObject logJson = new JSONObject();
    OrderInfo orderInfo = null;
    try {
      logJson.putOpt("step", "banByServer");
      String func = jcb.json.optString("func");
      if(!TextUtils.isEmpty(func)){
        logJson.putOpt("func", func);
      }
      String channel = jcb.json.optString("banChannel");
      if(!TextUtils.isEmpty(channel)){
        logJson.putOpt("banChannel", channel);
      }

      // The first extraData item is cast to OrderInfo. Any other type throws here, is caught
      // below, and the log is then saved with a null order.
      if (null != jcb.extraData && jcb.extraData.length > 0) {
        orderInfo = (OrderInfo)jcb.extraData[0];
      }
    } catch (Exception e) {
      UniSdkUtils.d(TAG, "banByServerClientLog client log failed:" + e.getMessage());
    }
    this.saveClientLog(orderInfo, logJson.toString());
    // Replies success whether or not the log fields could be filled.
    ExtendResponse.onCallSuccess(jcb);
  }

  /**
   * Requests the channel migrate/ban config asynchronously. The reply to jcb comes only from the
   * HTTP callback, or at once with code 1 if building or queuing the request throws.
   */
  public void getChannelMigrateConfig(JsonContext jcb) {
    try {
      // 判断是否测试环境
      boolean isTest = this.isGasEnvTest();
      
      // app_mode is "1" for the test environment and "2" otherwise, e.g. a GAS3 URL containing
      // "test" sends app_mode=1.
      // CHANNEL_CONFIG_HOST points the request at another channel-config server.
      Uri uri = Uri.parse(SdkMgr.getInst().getPropStr("CHANNEL_CONFIG_HOST", "https://protocol.unisdk.netease.com")).buildUpon()
        .path("/api/other/file/channel_migrate_ban.cfg")
        .appendQueryParameter("platform", "a")
        .appendQueryParameter("app_mode", isTest ? "1" : "2")
        .appendQueryParameter("game_id", SdkMgr.getInst().getPropStr("JF_GAMEID"))
        .appendQueryParameter("app_channel", SdkMgr.getInst().getChannel())
        .build();

      final String configUrl = uri.toString();
      UniSdkUtils.d(TAG, "Channel config URL: " + configUrl);

      // The "PAY" queue is initialised with this plugin's context on every call, before the
      // request item is added to it.
      HTTPQueue.getInstance("PAY").init(myCtx, null);
  	  HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
  	  item.method = "GET";
  	  // Socket and connection timeouts are both 3000 ms.
  	  item.soTimeout = 3000;
      item.connectionTimeout = 3000;
      item.url = configUrl;
      item.callback = new HTTPCallback(){
        @Override
        public boolean processResult(String result, String errmsg){

          try {
            UniSdkUtils.d(TAG, "Channel config response: " + result);
            // The raw response is cached before parsing, so handleBannedCallBack later reports it
            // even when it fails to parse as JSON.
            SdkMPayAssistant.this.channelBanConfig = result;

            JSONObject resultJson = new JSONObject(result);

            // is_ban becomes an int flag: 1 for true, and 0 for false or missing. The other fields
            // default to empty strings.
            int isBan = resultJson.optBoolean("is_ban", false) ? 1 : 0;
            String guideUrl = resultJson.optString("guide_url", "");
            String extraData = resultJson.optString("extra_data", "");
            String banChannels = "";
            JSONObject unisdkExtra = resultJson.optJSONObject("unisdk_extra");
            if (unisdkExtra != null && unisdkExtra.has("ban_channel_list")) {
              JSONArray banChannelList = unisdkExtra.optJSONArray("ban_channel_list");
              if (banChannelList != null) {
                List<String> channelList = new ArrayList<>();
                for (int i = 0; i < banChannelList.length(); i++) {
                  channelList.add(banChannelList.getString(i));
                }
                // Entries are joined with commas, so ["huawei","oppo"] becomes "huawei,oppo". A
                // missing or non-array ban_channel_list leaves the stored value empty.
                banChannels = String.join(",", channelList);
              }
            }

            UniSdkUtils.d(TAG, "Channel config - is_ban: " + (isBan != 0) + ", guide_url: " + guideUrl);

            // Publishes the parsed fields as SdkMgr properties; handleBannedCallBack reads
            // CHANNEL_IS_BAN back from here. CHANNEL_MIGRATE_UNISDK_EXTRA is left as it was when
            // unisdk_extra is absent.
            SdkMgr.getInst().setPropInt("CHANNEL_IS_BAN", isBan);
            SdkMgr.getInst().setPropStr("CHANNEL_GUIDE_URL", guideUrl);
            SdkMgr.getInst().setPropStr("CHANNEL_MIGRATE_EXTRA_DATA", extraData);
            if (unisdkExtra != null) {
              SdkMgr.getInst().setPropStr("CHANNEL_MIGRATE_UNISDK_EXTRA", unisdkExtra.toString());
            }
            SdkMgr.getInst().setPropStr("CHANNEL_BAN_LIST", banChannels);

            // When the running channel is "huawei", the same three values are also mirrored into
            // HW_-prefixed properties.
            if (null != SdkMgr.getInst() && "huawei".equals(SdkMgr.getInst().getChannel())) {
              SdkMgr.getInst().setPropInt("HW_IS_BAN", isBan);
              SdkMgr.getInst().setPropStr("HW_GUIDE_URL", guideUrl);
              SdkMgr.getInst().setPropStr("HW_EXTRA_DATA", extraData);
            }

          } catch (Exception e) {
            UniSdkUtils.d(TAG, "Parse channel config response failed: " + e.getMessage());
            e.printStackTrace();

            // On a parse failure the properties are reset to not banned and empty, so values from
            // an earlier fetch do not linger.
            SdkMgr.getInst().setPropInt("CHANNEL_IS_BAN", 0);
            SdkMgr.getInst().setPropStr("CHANNEL_GUIDE_URL", "");
            SdkMgr.getInst().setPropStr("CHANNEL_MIGRATE_EXTRA_DATA", "");
            SdkMgr.getInst().setPropStr("CHANNEL_MIGRATE_UNISDK_EXTRA", "");
            SdkMgr.getInst().setPropStr("CHANNEL_BAN_LIST", "");

            if (null != SdkMgr.getInst() && "huawei".equals(SdkMgr.getInst().getChannel())) {
              SdkMgr.getInst().setPropInt("HW_IS_BAN", 0);
              SdkMgr.getInst().setPropStr("HW_GUIDE_URL", "");
              SdkMgr.getInst().setPropStr("HW_EXTRA_DATA", "");
            }
          }

          // 在主线程中执行回调
          handler.post(new Runnable() {
            @Override
            public void run() {
              ExtendResponse.onCallSuccess(ExtendResponse.formatErrorResult(jcb,0,"success", "result", result));
            }
          });

            return false;
        }
      };
  	  HTTPQueue.getInstance("PAY").addItem(item);
    } catch (Exception e) {
      UniSdkUtils.d(TAG, "Request channel config failed: " + e.getMessage());
      e.printStackTrace();
      // Errors while building or queuing the request still go out through onCallSuccess, but with
      // code 1 and the exception message.
      ExtendResponse.onCallSuccess(ExtendResponse.formatErrorResult(jcb,1,e.getMessage()));
    }
  }

  // 主动登出函数，此处为空实现。
  @Override public void logout() {
  }

  // 覆盖 openManager 函数，此处为空实现。
  @Override public void openManager() {
  }

  // 覆盖 upLoadUserInfo 函数，此处为空实现。
  @Override public void upLoadUserInfo() {
  }

  /**
   * Treats the environment as test only when UNISDK_JF_GAS3_URL contains the substring "test". An
   * empty or unset URL counts as not test.
   */
  public boolean isGasEnvTest() {
    final String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL", "");
    if (TextUtils.isEmpty(gas3Url)) {
      UniSdkUtils.d(TAG, "isGasEnvTest: gas3Url empty, skip check.");
      return false;
    }
    return gas3Url.contains("test");
  }

  /**
   * Last raw config response, written by the getChannelMigrateConfig callback and read by
   * handleBannedCallBack. It is null until the first response.
   */
  private String channelBanConfig;


  /**
   * 检查开关是否打开
   * @param jcb
   */
  public void checkBanSwitch(JsonContext jcb) {
    // Banning is on if any of three sources says so: ENABLE_CHANNEL_BAN is 1, or a per-channel
    // flag such as ENABLE_HUAWEI_BAN (for channel "huawei") is 1, or the marker file exists. The
    // || chain stops at the first true, so the file is checked only when both flags are off.
    boolean isOpen = false;
    try {
      if(null != SdkMgr.getInst()) {
        isOpen = (
            (1 == SdkMgr.getInst().getPropInt("ENABLE_CHANNEL_BAN", 0))
                // 自动判断渠道
            || (1 == SdkMgr.getInst().getPropInt(
                "ENABLE_" + SdkMgr.getInst().getChannel().toUpperCase(Locale.ROOT) + "_BAN", 0))
                // 文件判断
            || this.checkSwitchFileExists()
        );
      }
      // Written into the request JSON so the success reply carries isOpen. An exception before the
      // assignment leaves isOpen false, which is still stored and replied with success.
      jcb.json.put("isOpen", isOpen);
    } catch (Exception e) {
      UniSdkUtils.e(TAG, "checkBanSwitch exception: " + e.getMessage());
    }

    if(null != SdkMgr.getInst()) {
      // The outcome is also kept as CHANNEL_BAN_SWITCH_OPEN, 1 or 0.
      SdkMgr.getInst().setPropInt("CHANNEL_BAN_SWITCH_OPEN", isOpen ? 1 : 0);
    }
    ExtendResponse.onCallSuccess(jcb);
  }

  /**
   * Looks for channel_ban/ENABLE_CHANNEL_BAN under the app's external files directory first, then
   * under its internal files directory. Only the file's existence matters, not its content, and an
   * exception before a match yields false.
   */
  private boolean checkSwitchFileExists() {
    boolean exists = false;
    try {
       // 检查外部存储SD卡
      File externalFilesDir = myCtx.getExternalFilesDir(null);
      if (externalFilesDir != null) {
        File channelBanDir = new File(externalFilesDir, "channel_ban");
        File switchFile = new File(channelBanDir, "ENABLE_CHANNEL_BAN");
        if (switchFile.exists()) {
          exists = true;
          UniSdkUtils.d(TAG, "checkSwitchFile - found file at external path: " + switchFile.getAbsolutePath());
        }
      }

      // 如果外部存储没有，检查内部存储
      if (!exists) {
        File filesDir = myCtx.getFilesDir();
        if (filesDir != null) {
          File channelBanDir = new File(filesDir, "channel_ban");
          File switchFile = new File(channelBanDir, "ENABLE_CHANNEL_BAN");
          if (switchFile.exists()) {
            exists = true;
            UniSdkUtils.d(TAG, "checkSwitchFile - found file at internal path: " + switchFile.getAbsolutePath());
          }
        }
      }

    } catch (Exception e) {
      UniSdkUtils.e(TAG, "checkSwitchFile exception: " + e.getMessage());
      e.printStackTrace();
    }

    UniSdkUtils.d(TAG, "checkSwitchFile result: " + exists);
    return exists;
  }

  private void runOnUiThread(Runnable myRun){
    // Posts the runnable through the context cast to Activity; with a null context nothing runs.
    if( null != myCtx ) ((Activity)myCtx).runOnUiThread(myRun);
  }
}
