/*
 * Translates numeric result codes into NdErrorCode constants through one switch, and a code with
 * no case comes back unchanged. Codes 0, -1, -2, -3, -11 and -12 already equal their targets, so
 * they pass through at the same value.
 */
package com.nd.overseas.request.util;

public class ErrorCodeMapper {
    /**
     * Worked examples: 6 becomes -22, 1001 becomes -10, 90002 becomes -26001, and an unlisted 17
     * stays 17. Every listed case yields 0 or a negative value. Each of those values either hits
     * default or one of the identity cases, so mapping an already mapped code returns it as is.
     */
    public static int mapErrorCode(int errorCode) {
        switch (errorCode) {
        case 0:
            errorCode = NdErrorCode.ND_COM_PLATFORM_SUCCESS;
            break;
        case -1:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_UNKNOWN;
            break;
        case -3:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_PACKAGE_INVALID;
            break;
        case 2:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_SESSIONID_INVALID;
            break;
        case 3:
            errorCode = NdErrorCode.ND_COM_PLATFORM_INVALID_ACT_NO;
            break;

        case 4:
            errorCode = NdErrorCode.ND_COM_PLATFORM_INVALID_PUBLIC_KEY;
            break;

        case 5:
            errorCode = NdErrorCode.ND_COM_PLATFORM_INVALID_REQUEST_ACT;
            break;

        case 6:
            errorCode = NdErrorCode.ND_COM_PLATFORM_FAIL_DECRYPT_DATA;
            break;

        case 7:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_PARAM;
            break;

        case 8:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ILLEGAL_PARAMETER;
            break;

        case 9:
            errorCode = NdErrorCode.ND_COM_PLATFORM_FAIL_ENCRY_DATA;
            break;

        // Case 1 sits out of numeric order. The switch matches by value, so the order of cases has
        // no effect.
        case 1:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_HEAD_DATA;
            break;

        case 10:
            errorCode = NdErrorCode.ND_COM_PLATFORM_FAIL_CHECK_DATA;
            break;

        case 11:
            errorCode = NdErrorCode.ND_COM_PLATFORM_INVALID_PROTOCOL_VERSION;
            break;

        case 12:
            errorCode = NdErrorCode.ND_COM_PLATFORM_INVALID_ENCRY_DATA;
            break;

        case 13:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_CLIENT_APP_ID_INVALID;
            break;

        case 15:
            errorCode = NdErrorCode.ND_COM_PLATFORM_INVALID_SCREEN_PARAMETER;
            break;

        case 14:
            errorCode = NdErrorCode.ND_COM_PLATFORM_INVALID_PLATFORM_TYPE;
            break;

        case 16:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_UNCHECK;
            break;

        // Codes 996 to 1007 map into server-side constants; for example, 1003 becomes -34 and 998
        // becomes -31. 1000 has no case and stays 1000.
        case 1001:
            // 服务器内部错误
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_SERVER_RETURN_ERROR;
            break;
        case 1002:
            // 非法服务器公钥
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_PUBLIC_KEY;
            break;
        case 1003:
            // 非法的服务器3des密钥
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_3DES_KEY;
            break;
        case 1004:
            // 弱密钥
            errorCode = NdErrorCode.ND_COM_PLATFORM_WEAK_3DES_KEY;
            break;
        case 1005:
            // imsi为空
            errorCode = NdErrorCode.ND_COM_PLATFORM_IMSI_IS_NULL;
            break;

        case 996:
            // 发送数据过长
            errorCode = NdErrorCode.ND_COM_PLATFORM_SEND_DATA_LENGTH_LONG;
            break;

        // 997 shares its target with -1, so both return -1.
        case 997:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_UNKNOWN;
            break;

        case 998:
            // 服务器维护中
            errorCode = NdErrorCode.ND_COM_PLATFORM_SERVER_MAINTAIN;
            break;

        // 服务器内部错误
        case 999:
            errorCode = NdErrorCode.ND_COM_PLATFORM_SERVER_INNER_ERROR;
            break;

        case 1006:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_APP_KEY_INVALID;
            break;

        case -2:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL;
            break;

        case 1007:
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_SDK_VALID;
            break;

        // 100001 maps to -37. The nearby guest codes 90001, 90002 and 90004 map to -38, -26001 and
        // -39, while 90003 has no case and stays 90003.
        case 100001:
            // 登出失败
            errorCode = NdErrorCode.ND_COM_PLATFORM_FAIL_LOGOUT;
            break;

        case 90002:
            // 游客登录信息前后不一致
            errorCode = NdErrorCode.ND_COM_INCONSISTENT_CONTLOGINBYGUEST;
            break;
        case 90004:
            // 游客账号的密码已被修改
            errorCode = NdErrorCode.ND_COM_PLATFORM_GUEST_PWD_HAS_MODIFY;
            break;
        case 90001:
            // 从服务器获取的游客账号失败
            errorCode = NdErrorCode.ND_COM_PLATFORM_FAIL_GET_GUEST_UIN;
            break;
        // -11 and -12 map to constants equal to themselves, so these cases keep the input as is.
        case -11:
            // 没有使用账号登录
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_HAS_NOT_LOGIN;
            break;
        case -12:
            // 用户取消
            errorCode = NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL;
            break;
        // Unmatched codes fall through without assignment, so the caller gets back the same number
        // it passed in.
        default:
            break;
        }
        return errorCode;
    }

}
