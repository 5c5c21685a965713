/*
 * Wraps a numeric error code from the device, driver or slot layer in a checked exception and maps
 * it to a small simple code. Both constructors keep the raw code and compute the simple code once,
 * through one switch over the constants in the nested interface. getErrorString uses the simple
 * code as an index into EsTypeDef.errorDescriptor. The static isPinError helper reads a retry
 * count out of the password-retry codes, and it works on any raw code, not on an exception
 * instance.
 */
package com.mividex.slotapi;

public class EsException extends Exception implements EsTypeDef.ErrorCode {

    /**
     * Exception is Serializable, so this fixed id identifies the class's serialized form no matter
     * how the fields change.
     */
    private static final long serialVersionUID = 3872547476397796200L;

    /**
     * Result of convertErrorCode: one of 0, 1, 2, 3, 5, 6, 7, 8, 10, 11, 12, 13 or 15. It is set
     * only in the constructors and later used as an array index by getErrorString.
     */
    private int mSimpleErrorCode;
    /**
     * The code exactly as the caller passed it, kept so callers can tell apart codes that share a
     * simple code.
     */
    private int mInnerErrorCode;

    public EsException(int errorCode, String exceptionString) {
        super(exceptionString);
        mInnerErrorCode = errorCode;
        // Computed once here; neither field is reassigned anywhere in the class, so the pair stays
        // consistent for the life of the exception.
        mSimpleErrorCode = convertErrorCode(errorCode);
    }

    public EsException(int errorCode) {
        // %08x prints the code as eight lowercase hex digits and treats negative ints as unsigned.
        // For example, ERROR_COS_PIN_LOCKED gives "ErrorCode(0xe0616983)" and 0 gives
        // "ErrorCode(0x00000000)".
        super(String.format("ErrorCode(0x%08x)", errorCode));
        mInnerErrorCode = errorCode;
        mSimpleErrorCode = convertErrorCode(errorCode);
    }

    /**
     * 接口错误代码转换，将内部错误码映射为简单错误码
     * @param errorCode 内部错误码
     * @return 简单错误码
     */
    private int convertErrorCode(int errorCode) {
        // Set on every path of the switch below, including default, so it is always assigned
        // before the return.
        int resultCode;

        // Many raw codes collapse into a few simple codes. Any value with no case, whether unknown
        // or listed in EsInnerErrorCode, reaches default and yields 2. The switch matches exact
        // values only, so a new constant has to be added to a group here to get any simple code
        // other than 2.
        switch (errorCode) {

            case EsInnerErrorCode.ERROR_NO_ERROR:
                resultCode = 0;
                break;

            // Simple code 1 takes command and state rejections from the card or slot layer, plus
            // ERROR_DEV_NEED_TO_BE_ACTIVATED.
            case EsInnerErrorCode.ERROR_SLOT_MEMORY_NOT_ENOUGH:
            case EsInnerErrorCode.ERROR_COS_DATA_NO_FOUND:
            case EsInnerErrorCode.ERROR_COS_OUT_SIZE:
            case EsInnerErrorCode.ERROR_COS_INS_WRONG:
            case EsInnerErrorCode.ERROR_COS_CLA_WRONG:
            case EsInnerErrorCode.ERROR_COS_DRV_NEED_INIT:
            case EsInnerErrorCode.ERROR_DEV_NEED_TO_BE_ACTIVATED:
            case EsInnerErrorCode.ERROR_SLOT_INFO_FULL:
            case EsInnerErrorCode.ERROR_SLOT_INFO_EXISTED:
            case EsInnerErrorCode.ERROR_SLOT_INFO_ACCESS:
            case EsInnerErrorCode.ERROR_COS_ACCESS_DENIED:
            case EsInnerErrorCode.ERROR_COS_CONDITION_MISS:
            case EsInnerErrorCode.ERROR_COS_FILE_NO_SELECTED:
            case EsInnerErrorCode.ERROR_COS_NO_PROTECT:
            case EsInnerErrorCode.ERROR_COS_PROTECT_WRONG:
            case EsInnerErrorCode.ERROR_COS_APDU_WRONG:
            case EsInnerErrorCode.ERROR_COS_FUNCTION_UNSUPORT:
            case EsInnerErrorCode.ERROR_COS_NO_SPACE:
            case EsInnerErrorCode.ERROR_COS_P1P2_WRONG:
            case EsInnerErrorCode.ERROR_COS_BUTTON_BROKEN:
            case EsInnerErrorCode.ERROR_COS_HANDSHARK_WRONG:
                resultCode = 1;
                break;

            // Simple code 3 covers bad input data or parameters: XML format, invalid parameter or
            // handle, random mismatch and TLV parsing.
            case EsInnerErrorCode.ERROR_SLOT_XML_DATA_FMT:
            case EsInnerErrorCode.ERROR_SLOT_INVALID_PARAM:
            case EsInnerErrorCode.ERROR_SLOT_INVALID_HANDLE:
            case EsInnerErrorCode.ERROR_COS_RAND_WRONG:
            case EsInnerErrorCode.ERROR_COS_TLV_DATA_WRONG:
                resultCode = 3;
                break;

            // 驱动层通讯错误
            case EsInnerErrorCode.ERROR_DRV_AUDIO_INIT:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_COMM:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_DATA:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_PARAM:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_IOCTL_NOTSUPPORT:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_NOTREADY:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_VER_UNKNOWN:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_CANCLE:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_ROUTECHANGE:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_PPSERR:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_BUSY:
            case EsInnerErrorCode.ERROR_DRV_AUDIO_PPSOLDVERSION:
            case EsInnerErrorCode.ERROR_DRV_BLUETOOTH_INIT:
            case EsInnerErrorCode.ERROR_DRV_BLUETOOTH_COMM:
            case EsInnerErrorCode.ERROR_DRV_BLUETOOTH_DATA:
            case EsInnerErrorCode.ERROR_DRV_BLUETOOTH_DISCOVERABLE_TIMEOUT:
            case EsInnerErrorCode.ERROR_DRV_USB_COMM:
                // Every constant named ERROR_DRV_ has a case above, so all audio, Bluetooth and
                // USB driver codes give 5. ERROR_BT_REFUSE_PAIRING has no case and gives 2.
                resultCode = 5;
                break;

            // Cancels from the slot layer and from the user on the device share 6.
            case EsInnerErrorCode.ERROR_SLOT_CANCEL:
            case EsInnerErrorCode.ERROR_COS_USER_CANCELED:
                resultCode = 6;
                break;

            // Only these two timeout codes give 7. ERROR_SLOT_TIMEOUT has no case and falls to 2.
            case EsInnerErrorCode.ERROR_COS_DRV_OVERTIME:
            case EsInnerErrorCode.ERROR_COS_KEY_TIMEOUT:
                resultCode = 7;
                break;

            // Retry counts 1 to 15 give 8. Count 0 is not here; it is grouped with the locked PIN
            // below.
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_1:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_2:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_3:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_4:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_5:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_6:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_7:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_8:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_9:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_10:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_11:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_12:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_13:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_14:
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_15:
                resultCode = 8;
                break;

            // A zero retry count is treated the same as a locked PIN, simple code 10, which
            // matches isPinError returning 0 for both.
            case EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_0:
            case EsInnerErrorCode.ERROR_COS_PIN_LOCKED:
                resultCode = 10;
                break;

            // Simple code 11 gathers the not-found results for keys, slot info, public key,
            // certificate, files and records.
            case EsInnerErrorCode.ERROR_COS_KEYID_NO_FOUND:
            case EsInnerErrorCode.ERROR_SLOT_INFO_NOT_FOUND:
            case EsInnerErrorCode.ERROR_SLOT_PUBKEY_NOT_EXISTED:
            case EsInnerErrorCode.ERROR_SLOT_CERT_NOT_EXISTED:
            case EsInnerErrorCode.ERROR_COS_FILE_NO_FOUND:
            case EsInnerErrorCode.ERROR_COS_RECODE_NO_FOUND:
                resultCode = 11;
                break;

            case EsInnerErrorCode.ERROR_SLOT_INFO_INVALID:
            case EsInnerErrorCode.ERROR_COS_FILE_TYPE_WRONG:
                resultCode = 12;
                break;

            case EsInnerErrorCode.ERROR_COS_ENERGY_LOW:
                resultCode = 13;
                break;

            // Only this one code maps to 15, the largest simple code, so getErrorString needs
            // errorDescriptor to have an entry at index 15.
            case EsInnerErrorCode.ERROR_COS_APDU_PART_WRONG:
                resultCode = 15;
                break;

            // Example: ERROR_RPC_DEVICE_DISCONNECT (0xc0600007) matches no case and ends up as 2.
            default:
                resultCode = 2;
                break;
        }

        return resultCode;
    }

    /**
     * @param errorCode 内部错误码
     * @return  密码重试错误时返回错误码中的次数，PIN码已锁定返回0，非PIN错误返回-1
     */
    protected static int isPinError(int errorCode) {

        // XOR clears the bits the input shares with ERROR_COS_PASSWORD_RETRY_0, and >> 4 drops the
        // low nibble. Example: 0xe06163c5 ^ 0xe06163c0 = 5, and 5 >> 4 = 0. For a code whose high
        // bit is clear, the XOR is negative and the arithmetic shift keeps it negative, so it is
        // never 0.
        int temp = (errorCode ^ EsInnerErrorCode.ERROR_COS_PASSWORD_RETRY_0) >> 4;

        // Zero means only the low nibble differs from RETRY_0, which is true of exactly the
        // sixteen codes 0xe06163c0 to 0xe06163cf; the nibble is the count, so 0xe06163c5 returns
        // 5.
        if (0 == temp) {
            temp = errorCode & 0x0F;
        } else {
            // PIN_LOCKED is outside the retry block: 0xe0616983 ^ 0xe06163c0 = 0xa43, and 0xa43 >>
            // 4 = 0xa4, which is not zero. So it needs this separate equality test. It returns 0,
            // the same as RETRY_0.
            if (EsInnerErrorCode.ERROR_COS_PIN_LOCKED == errorCode) {
                temp = 0;
            } else {
                // -1 marks any code that is neither a retry code nor the locked PIN, including
                // ERROR_NO_ERROR.
                temp = -1;
            }
        }

        return temp;
    }

    /**
     * Returns the simple code from convertErrorCode, not the raw code; use getInnerErrorCode for
     * that.
     */
    public int getErrorCode() {
        return mSimpleErrorCode;
    }

    public String getErrorString() {
        // Indexes the array directly with the simple code, so the array needs an entry at each
        // possible simple code up to 15.
        return EsTypeDef.errorDescriptor[mSimpleErrorCode];
    }

    //内部错误码
    public int getInnerErrorCode() {
        // The raw code; pass this, not getErrorCode, to isPinError.
        return mInnerErrorCode;
    }

    /**
     * Interface fields are implicitly public static final. Hex literals above 0x7fffffff, such as
     * 0xe0616983, are negative Java ints, so compare them only for equality and print them with
     * %x.
     */
    public interface EsInnerErrorCode {

        int ERROR_NO_ERROR                      = 0x00000000;

        //活盾返回的错误信息
        int ERROR_COS_HANDSHARK_WRONG           = 0xe0616fff;   // 握手错误
        int ERROR_COS_DRV_OVERTIME              = 0xe0616ffb;   // 驱动超时错误
        int ERROR_COS_DRV_NEED_INIT             = 0xe0616ff0;   // 驱动初始化错误
        int ERROR_COS_INS_WRONG                 = 0xe0616d00;   // INS 值错误
        int ERROR_COS_APDU_WRONG                = 0xe0616a80;   // APDU值错误
        int ERROR_COS_APDU_PART_WRONG           = 0xe0616feb;   // APDU拆包错误
        int ERROR_COS_RAND_WRONG                = 0xe0616984;   // 随机不匹配
        int ERROR_COS_OUT_SIZE                  = 0xe0616b00;   // 数据包尺寸太大，终端缓冲区不够
        int ERROR_COS_FILE_NO_FOUND             = 0xe0616a82;   // 文件未找到
        int ERROR_COS_DATA_NO_FOUND             = 0xe0616a88;   // 存储信息未找到
        int ERROR_COS_RECODE_NO_FOUND           = 0xe0616a83;   // 存储数据位置未找到
        int ERROR_COS_TLV_DATA_WRONG            = 0xe0616a85;   // 解析TLV错误
        /**
         * Has no case in convertErrorCode and so gives simple code 2.
         */
        int ERROR_COS_SIGN_GET_RESPONSE         = 0xe0616f01;   // 返回值数据不足
        /**
         * RETRY_0 through RETRY_15 form one contiguous block, differing only in the low nibble;
         * isPinError depends on this layout.
         */
        int ERROR_COS_PASSWORD_RETRY_0          = 0xe06163c0;   // 密码错误0次
        int ERROR_COS_PASSWORD_RETRY_1          = 0xe06163c1;   // 密码错误1次
        int ERROR_COS_PASSWORD_RETRY_2          = 0xe06163c2;   // 密码错误2次
        int ERROR_COS_PASSWORD_RETRY_3          = 0xe06163c3;   // 密码错误3次
        int ERROR_COS_PASSWORD_RETRY_4          = 0xe06163c4;   // 密码错误4次
        int ERROR_COS_PASSWORD_RETRY_5          = 0xe06163c5;   // 密码错误5次
        int ERROR_COS_PASSWORD_RETRY_6          = 0xe06163c6;   // 密码错误6次
        int ERROR_COS_PASSWORD_RETRY_7          = 0xe06163c7;   // 密码错误7次
        int ERROR_COS_PASSWORD_RETRY_8          = 0xe06163c8;   // 密码错误8次
        int ERROR_COS_PASSWORD_RETRY_9          = 0xe06163c9;   // 密码错误9次
        int ERROR_COS_PASSWORD_RETRY_10         = 0xe06163ca;   // 密码错误10次
        int ERROR_COS_PASSWORD_RETRY_11         = 0xe06163cb;   // 密码错误11次
        int ERROR_COS_PASSWORD_RETRY_12         = 0xe06163cc;   // 密码错误12次
        int ERROR_COS_PASSWORD_RETRY_13         = 0xe06163cd;   // 密码错误13次
        int ERROR_COS_PASSWORD_RETRY_14         = 0xe06163ce;   // 密码错误14次
        int ERROR_COS_PASSWORD_RETRY_15         = 0xe06163cf;   // 密码错误15次
        int ERROR_COS_PIN_LOCKED                = 0xe0616983;   // PIN码已锁定
        int ERROR_COS_FILE_TYPE_WRONG           = 0xe0616981;   // 文件类型错误
        int ERROR_COS_ACCESS_DENIED             = 0xe0616982;   // 访问拒绝
        int ERROR_COS_KEYID_NO_FOUND            = 0xe0619403;   // 密钥无效
        int ERROR_COS_CLA_WRONG                 = 0xe0616e00;   // CLA值错误
        int ERROR_COS_NO_SPACE                  = 0xe0616a84;   // 没有存储空间
        int ERROR_COS_FILE_NO_SELECTED          = 0xe0616986;   // 没有选择操作文件
        int ERROR_COS_P1P2_WRONG                = 0xe0616a86;   // p1 p2参数错误
        int ERROR_COS_CONDITION_MISS            = 0xe0616985;   // 条件缺失
        int ERROR_COS_FUNCTION_UNSUPORT         = 0xe0616a81;   // 功能不支持
        int ERROR_COS_NO_PROTECT                = 0xe0616987;   // 未输入 PIN码保护键
        int ERROR_COS_ENERGY_LOW                = 0xe0616fd0;   // 电量低的错误
        int ERROR_COS_PROTECT_WRONG             = 0xe0616988;   // PIN码保护键错误
        int ERROR_COS_USER_CANCELED             = 0xe0616ff8;   // 手动取消操作
        int ERROR_COS_KEY_TIMEOUT               = 0xe0616ff9;   // 按键等待超时
        int ERROR_COS_BUTTON_BROKEN             = 0xe0616ffe;   // 按键损坏
        /**
         * Grouped with the device codes but shares the 0xe06017 prefix with the Bluetooth driver
         * codes; it has no case in convertErrorCode and gives 2.
         */
        int ERROR_BT_REFUSE_PAIRING             = 0xe0601704;   // 蓝牙拒绝配对

        //驱动层返回的错误
        int ERROR_DRV_BLUETOOTH_INIT            = 0xe0601700;   // 蓝牙初始化失败
        int ERROR_DRV_BLUETOOTH_COMM            = 0xe0601701;   // 蓝牙通讯失败（ACK数据包一直正确失败，或端口读取状态不正常）
        int ERROR_DRV_BLUETOOTH_DATA            = 0xe0601702;   // 蓝牙数据错误（数据包重发超过3次）
        int ERROR_DRV_BLUETOOTH_DISCOVERABLE_TIMEOUT = 0xe0601703;// 蓝牙可见超时
        int ERROR_DRV_USB_COMM                  = 0xe0601801;   // USB 通讯错误
        int ERROR_DRV_AUDIO_INIT                = 0xe0601500;   // 音频初始化失败
        int ERROR_DRV_AUDIO_COMM                = 0xe0601501;   // 音频通讯失败（ACK数据包一直正确失败，或端口读取状态不正常）
        int ERROR_DRV_AUDIO_DATA                = 0xe0601502;   // 音频数据错误（数据包重发超过3次）
        int ERROR_DRV_AUDIO_PARAM               = 0xe0601503;   // 参数错误（非法或异常）
        int ERROR_DRV_AUDIO_IOCTL_NOTSUPPORT    = 0xe0601504;   // 音频库底层调用设备驱动层参数不正确，操作不支持
        int ERROR_DRV_AUDIO_NOTREADY            = 0xe0601505;   // 音频通道不能用（可能是被被其他应用所占用，或者底层没有初始化）
        int ERROR_DRV_AUDIO_VER_UNKNOWN         = 0xe0601506;   // 音频库指令集错误，不能确定硬件版本，版本不支持
        int ERROR_DRV_AUDIO_CANCLE              = 0xe0601507;   // 音频通道被取消
        int ERROR_DRV_AUDIO_ROUTECHANGE         = 0xe0601508;   // 音频通道被强制设置，所以指令暂时不会出问题
        int ERROR_DRV_AUDIO_BUSY                = 0xe060150a;   // 音频已经被占用，通常 是其他进程将通道独占了，其他进程读取数据的时候用这个值
        int ERROR_DRV_AUDIO_PPSERR              = 0xe0601509;   // ppsVersion右移8位对比i32
        int ERROR_DRV_AUDIO_PPSOLDVERSION       = 0xe060150b;   // PPS 时候检测到底版本,版本不支持
        int ERROR_DEV_NEED_TO_BE_ACTIVATED      = 0x60606003;   // 设备需要激活
        int ERROR_RPC_DEVICE_DISCONNECT         = 0xc0600007;   //SC设备断开连接

        //slot的错误信息
        int ERROR_SLOT_ERROR_OS                 = 0xe0603018;   // 转码错误
        /**
         * ERROR_OS, GETHASHVALUE, RESPSMDEC, CACHEPIN_NOT_EXISTED, TIMEOUT and UNSUPPORTED_STRUCT
         * in this group have no case in convertErrorCode, so each maps to simple code 2.
         */
        int ERROR_SLOT_GETHASHVALUE             = 0xe0603017;   // 获取hash值失败
        int ERROR_SLOT_RESPSMDEC                = 0xe0603016;   // 数据解密失败
        int ERROR_SLOT_XML_DATA_FMT             = 0xe060300e;   // 数据格式错误
        int ERROR_SLOT_INFO_INVALID             = 0xe0603014;   // 数据无效
        int ERROR_SLOT_INFO_ACCESS              = 0xe0603015;   // 信息访问错误
        int ERROR_SLOT_INFO_FULL                = 0xe0603012;   // 空间存在不足
        int ERROR_SLOT_INFO_EXISTED             = 0xe0603013;   // 信息已存在
        int ERROR_SLOT_INFO_NOT_FOUND           = 0xe0603011;   // 信息不存在
        int ERROR_SLOT_MEMORY_NOT_ENOUGH        = 0xe060300c;   // 空间存在不足
        int ERROR_SLOT_CACHEPIN_NOT_EXISTED     = 0xe060300d;   // 缺少缓存的PIN
        int ERROR_SLOT_PUBKEY_NOT_EXISTED       = 0xe0603020;   // 缺少证书里的公钥
        int ERROR_SLOT_CERT_NOT_EXISTED         = 0xe0603021;   // 缺少证书
        int ERROR_SLOT_INVALID_PARAM            = 0xe0603004;   // 无效参数
        int ERROR_SLOT_INVALID_HANDLE           = 0xe0603005;   // 无效设备句柄
        int ERROR_SLOT_CANCEL                   = 0xe0603007;   // 取消操作
        int ERROR_SLOT_TIMEOUT                  = 0xe0603008;   // 超时
        int ERROR_SLOT_UNSUPPORTED_STRUCT       = 0xe0603019;   // 不支持的结构体
    }
}
