package com.mividex.slotapi;

/**
 * Type definitions of the key device interface: the simple error codes that EsException maps the
 * device's inner codes to, and the text of each (errorDescriptor is indexed by the simple code).
 */
public interface EsTypeDef {

    interface ErrorCode {
        int ES_SUCCESS = 0;              // 成功
        int ES_ERROR_DEVICE = 1;         // 设备错误
        int ES_ERROR_UNKNOWN = 2;        // 未知错误
        int ES_ERROR_PARAMETER = 3;      // 参数错误
        int ES_ERROR_COMMUNICATION = 5;  // 通讯错误
        int ES_ERROR_CANCELED = 6;       // 用户取消
        int ES_ERROR_TIMEOUT = 7;        // 超时
        int ES_ERROR_PIN_WRONG = 8;      // 密码错误
        int ES_ERROR_PIN_LOCKED = 10;    // 密码已锁定
        int ES_ERROR_NOT_FOUND = 11;     // 数据未找到
        int ES_ERROR_DATA_INVALID = 12;  // 数据无效
        int ES_ERROR_ENERGY_LOW = 13;    // 电量不足
        int ES_ERROR_DATA_PART = 15;     // 数据拆包错误
    }

    String[] errorDescriptor = {
            "成功",
            "设备错误",
            "未知错误",
            "参数错误",
            "未知错误",
            "通讯错误",
            "用户取消",
            "操作超时",
            "密码错误",
            "未知错误",
            "密码已锁定",
            "数据未找到",
            "数据无效",
            "电量不足",
            "未知错误",
            "数据拆包错误",
    };
}
