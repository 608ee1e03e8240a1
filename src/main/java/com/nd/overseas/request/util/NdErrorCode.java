/*
 * Defines the result codes the platform reports: 0 for success, negative values for failures, and
 * 100 to 105 for account and binding events. The values -60004 to -60006 cover sharing, timeout
 * and payment-notification failures. ErrorCodeMapper turns raw server codes into these constants,
 * and no two constants share a value.
 */
package com.nd.overseas.request.util;

public class NdErrorCode {
	/**
	 * Sits far outside the small negative range; ErrorCodeMapper returns it for raw code 90002.
	 */
	public static final int ND_COM_INCONSISTENT_CONTLOGINBYGUEST = -26001;  //游客登录信息前后不一致
	/**
	 * The codes from -1 down to -10 cover transport, packaging and request-header failures. -1 is
	 * also the target of raw code 997.
	 */
	public static final int ND_COM_PLATFORM_ERROR_UNKNOWN                = -1;       //未知错误
	public static final int ND_COM_PLATFORM_ERROR_NETWORK_FAIL           = -2;       //网络错误
	public static final int ND_COM_PLATFORM_ERROR_PACKAGE_INVALID        = -3;       //包体无效
	public static final int ND_COM_PLATFORM_ERROR_SESSIONID_INVALID      = -4;       //sessionid/签名验证无效
	/**
	 * ErrorCodeMapper has no case that returns -5.
	 */
	public static final int ND_COM_PLATFORM_ERROR_PARAM                  = -5;       //平台：账户服务器参数错误
	public static final int ND_COM_PLATFORM_ERROR_CLIENT_APP_ID_INVALID  = -6;       //平台：校验clientid时出现错误  （ClientID错误）
    public static final int ND_COM_PLATFORM_ERROR_NETWORK_PARAM          = -7;       //网络参数不对
    public static final int ND_COM_PLATFORM_ERROR_APP_KEY_INVALID        = -8;       //appKey不存在
    public static final int ND_COM_PLATFORM_ERROR_HEAD_DATA              = -9;       //head解析失败或者为空
    public static final int ND_COM_PLATFORM_ERROR_SERVER_RETURN_ERROR    = -10;      //http请求后服务端返回码非200
    
    /**
     * These positive values report account events. They sit apart from 0 and from every failure
     * code, all of which are negative.
     */
    public static final int ND_COM_PLATFORM_SWITCH_ACCOUNT               = 101;      //用户账号切换成功
    public static final int ND_COM_BIND_PLATFORM_SUCCESS                 = 100;      //账户创建并成功绑定平台
    public static final int ND_COM_PLATFORM_INFO_CHANGED                 = 102;      //由于在最后密码修改的情况下注册游客，回传密码修改的信息
    
    public static final int ND_COM_PLATFORM_ERROR_HAS_NOT_LOGIN   = -11;       //没有使用账号登录。
    public static final int ND_COM_PLATFORM_ERROR_CANCEL          = -12;       //用户取消
    public static final int ND_COM_PLATFORM_ERROR_UNCHECK         = -13;       //未进行检测
    /**
     * -14 is what ErrorCodeMapper returns for raw code 1007; -15 has no mapping there.
     */
    public static final int ND_COM_PLATFORM_ERROR_SDK_VALID       = -14;       //sdk版本过旧
    public static final int ND_COM_PLATFORM_ERROR_TERMINATE       = -15;       //版本终止
    
    
    //账号中心界面交互消息
    public static final int ND_COM_PLATFORM_THIRD_PLATFORM_CHECK      = 103;     //第三方平台绑定信息有更新
    /**
     * 103 to 105 carry account-centre updates about third-party bindings and are not returned by
     * ErrorCodeMapper.
     */
    public static final int ND_COM_PLATFORM_THIRD_PLATFORM_UN_BIND    = 104;     //第三方平台解除绑定
    public static final int ND_COM_PLATFORM_THIRD_PLATFORM_BIND       = 105;     //第三方平台绑定
    
    

    /**
     * None of these three is produced by ErrorCodeMapper.
     */
    public static final int ND_PAY_NOTIFY_FAILED           = -60006; //充值通知失败
    public static final int ND_CUSTOMER_REQUEST_TIME_OUT   = -60005; //请求超时
    public static final int ND_COM_PLATFORM_ERROR_SHARE_ERROE   = -60004;  //分享失败
    
    /**
     * 0 is the only success code, and ErrorCodeMapper returns it for raw 0 alone.
     */
    public static final int ND_COM_PLATFORM_SUCCESS                  = 0;         //成功
    public static final int ND_COM_PLATFORM_FAIL_GET_GUEST_UIN       = -38;       //获取游客账号失败

    /**
     * Raw request codes map into this block; for example, raw 10 gives -25 and raw 1005 gives -36.
     */
    public static final int ND_COM_PLATFORM_FAIL_CHECK_DATA          = -25;       //验证返回数据失败
    public static final int ND_COM_PLATFORM_IMSI_IS_NULL             = -36;       //没有插SIM卡（IMSI为空的情况）
    public static final int ND_COM_PLATFORM_FAIL_LOGOUT              = -37;       //登出失败
    public static final int ND_COM_PLATFORM_GUEST_PWD_HAS_MODIFY     = -39;       //游客账号的密码已被修改

    public static final int ND_COM_PLATFORM_FAIL_ENCRY_DATA          = -24;       //数据加密失败
    public static final int ND_COM_PLATFORM_FAIL_DECRYPT_DATA        = -22;       //数据解密失败
    public static final int ND_COM_PLATFORM_ILLEGAL_PARAMETER        = -23;       //非法参数
    public static final int ND_COM_PLATFORM_INVALID_PLATFORM_TYPE    = -28;       //请求的平台类型无效
    public static final int ND_COM_PLATFORM_INVALID_PROTOCOL_VERSION = -26;       //协议版本号无效
    public static final int ND_COM_PLATFORM_INVALID_SCREEN_PARAMETER = -29;       //无效的屏幕参数
    public static final int ND_COM_PLATFORM_INVALID_ENCRY_DATA       = -27;       //无效的加密数据

    public static final int ND_COM_PLATFORM_INVALID_ACT_NO           = -19;       //无效的账号
    public static final int ND_COM_PLATFORM_WEAK_3DES_KEY            = -35;       //弱密钥

    public static final int ND_COM_PLATFORM_INVALID_REQUEST_ACT      = -21;       //请求账号无效
    public static final int ND_COM_PLATFORM_SERVER_INNER_ERROR       = -32;       //服务器内部错误
    public static final int ND_COM_PLATFORM_ERROR_PUBLIC_KEY         = -33;       //非法服务端公钥
    public static final int ND_COM_PLATFORM_INVALID_PUBLIC_KEY       = -20;       //客户端公钥无效
    public static final int ND_COM_PLATFORM_ERROR_3DES_KEY           = -34;       //非法的服务端加密数据密钥，拒绝使用该密钥加密数据
    public static final int ND_COM_PLATFORM_SERVER_MAINTAIN          = -31;       //服务器维护中
    public static final int ND_COM_PLATFORM_SEND_DATA_LENGTH_LONG    = -30;       //发送数据长度过长


    /**
     * With this entry, every value from -18 to -39 is taken exactly once, while -16 and -17 are
     * not assigned.
     */
    public static final int ND_COM_PLATFORM_NO_SUPPORT               = -18;       //不支持

}
