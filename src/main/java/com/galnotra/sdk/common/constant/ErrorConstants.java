/*
 * Collects the integer result codes the SDK reports, as compile-time constants in an interface, so
 * code that references them gets the values inlined when it is compiled. Zero means success and
 * positive values are server codes. Negative values are client-side and grouped by range: -1 to -5
 * basic, -20 to -24 login, -40 to -51 payment, and -66 and -67 QQ sharing. Most login and payment
 * codes are derived by subtracting from the previous constant, so changing a base value or
 * reordering a chain shifts every code after it. The payment chain steps by 5 once: -45 minus 5
 * gives -50, then -51, leaving -46 to -49 unassigned.
 */
package com.galnotra.sdk.common.constant;

/**
 * SDK的各种错误码
 * <p>
 * 0：成功，除0之外，其余皆为错误；
 * -1：未知错误
 * -2：网络错误
 * -3：登录状态无效
 * -4：权限不被允许，比如某个业务在登录之后才能操作，而用户在未登录时进行了操作。
 * -5：参数错误，常规参数错误或逻辑参数错误，比如输入手机号，用户ID格式不正确等都算是参数错误。
 * -20：登录第三方平台时，用户取消了操作。不限定第三方平台时的场景。
 * -21：登录第三方平台时，用户拒绝授权SDK。不限定第三方平台时的场景。
 * -22：登录第三方平台时，用户未安装到系统或不支持某些功能。比如使用微信登录时，用户如果未安装微信客户端，就会报该错误。不限定第三方平台时的场景。
 * -23：登录第三方平台时，授权失败，需要重新授权
 * -24：登录第三方平台时，第三方平台的应用配置错误。
 * -40：支付时，用户取消支付操作。
 * -41：支付时，第三方支付平台返回不支持的状态
 * -42：支付时，支付正在进行，通常用于告知用户，在限定时间内未返回结果，则不会进行计费。
 * -43：支付时，用户已经拥有该物品，无法重复支付
 * -44：支付时，物品目前在第三方平台不可购买，请联系客户反馈问题。
 * -45：支付时，用户还未安装或不支持支付时的操作，比如用户未安装Google Play。
 * -50：支付时，用户点券余额不足、提示尽快充值操作。
 * -51：支付时，用户设备不安全、无法进行支付操作。
 * -66：分享至手机QQ时，参数不正确
 * -67：分享至手机QQ时，用户取消分享
 * 正数：服务器返回的错误码
 */
public interface ErrorConstants {

    /**
     * 成功
     */
    public static final int ERR_SUCCESS = 0;

    /**************************************
     * 服务器错误
     *************************************/
    /**
     * 内部错误
     */
    public static final int ERR_SERVER_UNKNOWN = 1;
    /**
     * 通用服务器错误
     */
    public static final int ERR_SERVER_UNDEFINED = 100;
    /**
     * 服务器没有找到记录
     */
    public static final int ERR_SERVER_RECORD_NOT_FOUND = 101;
    /**
     * 用户未注册
     */
    public static final int ERR_SERVER_USER_NOT_REGISTERED = 102;
    /**
     * 用户已经注册
     */
    public static final int ERR_SERVER_USER_REGISTERED = 103;

    /**
     * 需要短信验证
     */
    public static final int ERR_SERVER_VERIFICATION = 113;

    /**
     * uin号已经被绑定
     */
    public static final int ERR_SERVER_UIN_HAS_BOUND = 114;

    /**
     * 游戏方未关联游戏标识
     */
    public static final int ERR_SERVER_NO_ASSOCIATED_ID = 122;

    /**
     * H5短信验证（非输入短信验证码）
     */
    public static final int ERR_SERVER_CODE_VERIFICATION = 116;

    /**
     * H5验证电话已经被关联
     */
    public static final int ERR_SERVER_PHONE_ALREADY_ASSOCIATED = 118;

    /**
     * 需要实名输入身份证及姓名
     */
    public static final int ERR_SERVER_IDENTIFY = 127;

    /**
     * 同一个手机发送短信的次数过多
     */
    public static final int ERR_SERVER_SEND_SMS_LIMIT = 134;

    /**
     * 用户不允许再进行此操作
     */
    public static final int ERR_SERVER_USER_FORBIDDEN = 137;

    /**
     * 设备ID已被使用
     */
    public static final int ERR_SERVER_USER_DEVICEID_USED = 139;

    /**
     * 已经进行过实名认证
     */
    public static final int ERR_SERVER_IDENTITY_ALREADY = 140;

    /**
     * 用户id在1分钟内提交认证次数超限制
     */
    public static final int ERR_SERVER_IDENTITY_USERID_OVER_LIMIT = 141;

    /**
     * 同一个身份证在当日的检测次数超限
     */
    public static final int ERR_SERVER_IDENTITY_ID_CHECK_TOO_MUCH = 142;

    /**
     * 当前设备已经绑定相应认证信息
     */
    public static final int ERR_SERVER_IDENTITY_HAS_BOUND = 158;

    /**
     * 不支持改设备进行活体
     */
    public static final int ERR_SERVER_FACE_DEVICE_UNSUPPORTED = 212;

    /**
     * 人脸活体申请超过上限 - 超过次数需要等一段时间才能继续申请
     */
    public static final int ERR_SERVER_FACE_ID_APPLY_LIMIT = 213;

    /**
     * 人脸识别身份信息错误
     */
    public static final int ERR_SERVER_FACE_ID_IDENTITY = 211;

    /**
     * 人脸识别验证失败
     */
    public static final int ERR_SERVER_VERIFY_FACE_ID_FAIL = 202;

    /**
     * 当前用户需进行人脸识别
     */
    public static final int ERR_SERVER_VERIFY_FACE_ID = 201;

    /**
     * 账号被限制
     */
    public static final int ERR_SERVER_APP_ACCOUNT_BLOCK = 203;

    /**
     * 二次登录需要继续实名认证
     */
    public static final int ERR_SERVER_NO_IDENTITY_INFO = 204;

    /**
     * 验证失败次数超过上限
     */
    public static final int ERR_SERVER_CAPTCHA_FAIL_LIMIT = 205;

    /**
     * 账号创建次数超上限
     */
    public static final int ERR_SERVER_ACC_CREATE_LIMIT = 206;

    /**
     * IP已经被服务器限制了
     */
    public static final int ERR_SERVER_IP_CHECK_BLOCK = 207;

    /**
     * 当前设备有报警消息
     */
    public static final int ERR_SERVER_ALERT_MSG = 180;

    /**
     * TOKEN不合法
     */
    public static final int ERR_SERVER_TOKEN_ILLEGAL = 107;

    /**
     * 激活码错误
     */
    public static final int ERR_SERVER_ACTI_CODE_INCORRECT = 150;

    /**
     * 设备ID异常
     */
    public static final int ERR_SERVER_DEVICE_ID_ODD = 161;

    /**
     * 设备为模拟器
     */
    public static final int ERR_SERVER_DEVICE_IS_EMULATOR = 183;

    /**
     * 用户没有渠道账号
     */
    public static final int ERR_SERVER_HAS_NO_PLATFORM_ACCOUNT = 164;

    /**
     * 用户已关联支付宝
     */
    public static final int ERR_SERVER_HAS_BOUND_ALIPAY = 165;

    /**
     * 用户代金券不足
     */
    public static final int ERR_SERVER_NOT_ENOUGH_VOUCHER = 163;

    /**
     * 服务器发送短信失败
     */
    public static final int ERR_SERVER_SEND_SMS_FAIL = 132;

    /**
     * 图形验证码错误
     */
    public static final int ERR_SERVER_USER_CAPTCHA_FAIL = 136;

    /**
     * 需要图形验证码
     */
    public static final int ERR_SERVER_USER_NEED_CAPTCHA = 135;

    /**************************************
     * 分享到手机QQ
     *************************************/

    /**
     * 分享至手机QQ时，参数不正确
     */
    public static final int ERR_SHARE_TO_QQ_PARAMS_ILLEGAL = -66;

    /**
     * 分享至手机QQ时，用户取消分享
     */
    public static final int ERR_SHARE_TO_QQ_USER_CANCEL = -67;


    /**************************************
     * 登录错误 -20 ~ -39
     *************************************/

    /**
     * 登录第三方平台时，用户取消了操作。不限定第三方平台时的场景。
     */
    public static final int ERR_LOGIN_THIRD_PARTY_USER_CANCELED = -20;

    /**
     * 登录第三方平台时，用户拒绝授权SDK。不限定第三方平台时的场景。
     */
    public static final int ERR_LOGIN_THIRD_PARTY_USER_AUTH_DENIED = ERR_LOGIN_THIRD_PARTY_USER_CANCELED - 1;

    /**
     * 登录第三方平台时，用户未安装到系统或不支持某些功能。比如使用微信登录时，用户如果未安装微信客户端，就会报该错误。不限定第三方平台时的场景。
     */
    public static final int ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED = ERR_LOGIN_THIRD_PARTY_USER_AUTH_DENIED - 1;

    /**
     * 登录第三方平台时，授权失败，需要重新授权
     */
    public static final int ERR_LOGIN_THIRD_PARTY_REAUTH_REQUIRED = ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED- 1;

    /**
     * 登录第三方平台时，第三方平台的应用配置错误。
     */
    public static final int ERR_LOGIN_THIRD_PARTY_APP_MISCONFIG = ERR_LOGIN_THIRD_PARTY_REAUTH_REQUIRED - 1;

    /**************************************
     * 支付错误 -40 ~ -60
     ***********************************/
    /**
     * 支付时，用户取消支付操作。
     */
    public static final int ERR_PAY_THIRD_PARTY_USER_CANCELED = -40;

    /**
     * 支付时，第三方支付平台返回不支持的状态
     */
    public static final int ERR_PAY_THIRD_PARTY_FAILED = ERR_PAY_THIRD_PARTY_USER_CANCELED - 1;

    /**
     * 支付时，支付正在进行，通常用于告知用户，在限定时间内未返回结果，则不会进行计费。
     */
    public static final int ERR_PAY_THIRD_PARTY_PROCESSING = ERR_PAY_THIRD_PARTY_FAILED - 1;

    /**
     * 支付时，用户已经拥有该物品，无法重复支付
     */
    public static final int ERR_PAY_THIRD_PARTY_ITEM_OWNED = ERR_PAY_THIRD_PARTY_PROCESSING - 1;

    /**
     * 支付时，物品目前在第三方平台不可购买，请联系客户反馈问题。
     */
    public static final int ERR_PAY_THIRD_PARTY_ITEM_UNAVAILABLE = ERR_PAY_THIRD_PARTY_ITEM_OWNED - 1;

    /**
     * 支付时，用户还未安装或不支持支付时的操作，比如用户未安装Google Play。
     */
    public static final int ERR_PAY_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED = ERR_PAY_THIRD_PARTY_ITEM_UNAVAILABLE - 1;

    /**
     * 支付时，用户点券余额不足
     */
    public static final int ERR_PAY_THIRD_PARTY_REST_POINTS_NOT_ENOUGH = ERR_PAY_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED - 5;

    /**
     * 支付时，用户设备不安全
     */
    public static final int ERR_PAY_UNSAFE_DEVICE = ERR_PAY_THIRD_PARTY_REST_POINTS_NOT_ENOUGH - 1;

    /**************************************
     * 平台方基本错误 -1 ~ -19
     *************************************/
    /**
     * 未知错误
     */
    public static final int ERR_UNKNOWN = -1;
    /**
     * 网络错误
     */
    public static final int ERR_NETWORK = -2;
    /**
     * 登录状态无效
     */
    public static final int ERR_LOGIN_STATE_INVALID = -3;
    /**
     * Permission error, meaning the caller attempted an operation its current state does not
     * allow, for instance a call that requires login made while logged out. Unlike -3, it is not
     * about an existing login that has become invalid. It has no Javadoc of its own, so the code
     * table at the top of the interface is the only description for this constant and the next.
     */
    public static final int ERR_PERMISSION = -4;
    /**
     * Parameter error, covering both ordinary format errors such as a malformed phone number or
     * user ID and logically invalid arguments. It is the last code in the basic range that the
     * section header gives as -1 to -19, so -6 to -19 have no constant here. A new basic code can
     * take one of those values without colliding with the login chain that starts at -20.
     */
    public static final int ERR_PARAM_NOT_VALID = -5;
}
