/*
 * Shared constants: the keys and asset names used to read the config files, the module names that
 * BaseWrapperManager caches and routes calls by, per-module function names and parameter keys, and
 * the field names of the callback JSON.
 */
package com.obterex.sdk.fpx.core.wrapper;

/**
 * desc   : Constant
 */
public class WrapperConstant {

  //标记解析配置文件中key
  public static final String MODULE_NAME = "module_name";
  /**
   * The value under this key is the class name handed to ClassUtils; a module named privacy goes
   * through a separate privacy loader.
   */
  public static final String CLASS_NAME = "module_class_name";
  public static final String PLUGIN_CLASS_NAME = "plugin_class_name";
  public static final String EXTR = "extr";
  public static final String SDK_ID = "sdk_id";
  public static final String SDK_LIST = "sdk_list";
  public static final String SDK_TYPE = "sdk_type";
  public static final String AD_MAPPING = "ad_mapping";

  public static final int SDK_TYPE_LOGIN_PAY = 0; //登录和支付
  public static final int SDK_TYPE_ONLY_LOGIN = 1; //仅登录
  public static final int SDK_TYPE_ONLY_PAY = 2; //仅支付

  //外面配置文件
  public static final String CONFIG_FPX = "fpx_config.json";
  /**
   * Both files are read from the app's assets; an empty CONFIG_FPX stops module loading before
   * this module file is read.
   */
  public static final String CONFIG_WRAPPER = "fpx_module_config.json";


  //平台模块功能列表
  public static final class platform {
    //平台模块名字
    public static final String WRAPPER_NAME = "platform";
    /**
     * Paired with the platform module name and code -1004, this is what the listener receives when
     * privacy is refused.
     */
    public static final String FUNC_INIT = "init";
    public static final String FUNC_LOGIN = "login";
    public static final String FUNC_EXIT = "exit";
    public static final String FUNC_PAY = "pay";
    public static final String FUNC_LOGOUT = "logout";
    public static final String FUNC_ENTER_GAME = "enterGame";
    public static final String FUNC_CREATE_ROLE = "createRole";
    public static final String FUNC_LEVEL_UP = "levelUp";
    public static final String FUNC_USER_VERIFY = "userVerify";
    public static final String FUNC_HAS_USER_CENTER = "hasUserCenter";
    public static final String FUNC_OPEN_USER_CENTER = "openUserCenter";

    public static final String FUNC_OPEN_LOGIN_PAGE = "openLoginPage"; //直接展示登录界面

    public static final String FUNC_GET_PRODUCT_LIST = "getProductList";
    public static final String FUNC_HAS_FORUM = "hasForum";
    public static final String FUNC_HAS_LOGOUT = "hasLogout";

    public static final String FUNC_OPEN_FORUM = "openForum";


    public static final String KEY_POINT_NAME = "pointName"; //游戏币名称
    public static final String KEY_POINT_RATE = "pointRate"; //游戏币兑换比例
    public static final String KEY_PAY_EXTRA = "payExtra"; //透传参数
    public static final String KEY_ROLE_ID = "roleId"; //角色id
    public static final String KEY_SERVER_ID = "serverId"; //大区id
    public static final String KEY_SERVER_NAME = "serverName"; //大区name
    public static final String KEY_ROLE_NAME = "roleName"; //角色名称
    public static final String KEY_ROLE_LEVEL = "level"; //角色等级
    public static final String KEY_VIP_LEVEL = "vipLevel"; //玩家VIP等级
    public static final String KEY_ROLE_CREATE_TIME = "roleCreateTime"; //角色创建时间
    public static final String KEY_PRODUCT_DESC = "productDesc"; //商品描述
    public static final String KEY_PRODUCT_NAME = "productName"; //商品名称
    public static final String KEY_PRODUCT_ID = "productId"; //商品id
    public static final String KEY_GAME_SESSION_ID = "gameSessionId"; //gameSessionId
    public static final String KEY_PRICE = "price"; //价格
    public static final String KEY_ORDER_TITLE = "orderTitle"; //标题

  }

  //权限模块
  public static final class permission {
    //权限模块名字
    public static final String WRAPPER_NAME = "permission";

    /**
     * Loaded by this fixed class name only when some cached module declares permissions; it is
     * never taken from the module config.
     */
    public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.permission.PermissionWrapper";
  }


  //隐私模块功能列表
  public static final class privacy {
    //隐私模块名字
    public static final String WRAPPER_NAME = "privacy";
    /**
     * A configured module named privacy is loaded by its own loader and must agree before any
     * other module is initialised.
     */
    public static final String FUNC_OPEN = "open";
  }

  //公告模块功能列表
  public static final class notice {
    //公告模块名字
    public static final String WRAPPER_NAME = "notice";
    /**
     * Same value as the privacy function name; call() picks the module first, so the two never
     * clash.
     */
    public static final String FUNC_OPEN = "open"; //调用SDK内部公告
  }


  //广告模块功能列表
  public static final class advert {
    //广告模块名字
    public static final String WRAPPER_NAME = "advert";
    public static final String FUNC_TRACK = "track";

    public static final String KEY_EVENT_ID = "event_id"; //事件id
    public static final String KEY_EVENT_VALUE_GOOD_ID = "good_id"; //商品id
    public static final String KEY_EVENT_VALUE_GOOD_NAME = "good_name"; //商品名称
    public static final String KEY_EVENT_VALUE_AMOUNT = "amount"; //金额
    public static final String KEY_EVENT_VALUE_CURRENCY = "currency"; //货币

  }


  //游戏统计日志数据回报
  public static final class stats {
    //统计模块名字
    public static final String WRAPPER_NAME = "stats";
    /**
     * Loaded by this fixed name during init whether or not stats is configured, and cached under
     * stats, replacing any configured instance when loading succeeds.
     */
    public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.core.wrapper.stats.StatsWrapper";

    public static final String FUNC_TRACE = "trace";
    public static final String KEY_EVENT = "event"; //事件


  }

  //工具模块
  public static final class tools {
    //工具模块名字
    public static final String WRAPPER_NAME = "tools";
  }

  //cms模块
  public static final class cms {
    //cms模块名字
    public static final String WRAPPER_NAME = "cms";
  }

  //崩溃模块
  public static final class crash {
    //崩溃模块名字
    public static final String WRAPPER_NAME = "crash";
  }

  //回调内容字段
  public static final class callback {
    /**
     * Keys of the JSON string built by wrapperCallback, for example {"code":-1004,"msg":"privacy
     * refused, fpx module forbid","data":""}.
     */
    public static final String FPX_CALLBACK_CODE = "code"; //回调内容的code
    public static final String FPX_CALLBACK_MSG = "msg"; //回调的msg，简单描述
    public static final String FPX_CALLBACK_DATA = "data"; //回调的data数据

  }


}
