package com.torvolio.ecgcard.connector.utils;

/** 连接过程中可能出现的错误状态 */
public enum ConnectError {
    /** 断开连接 */
    DISCONNECT,
    /** 固件为获取到或获取固件失败 */
    FIREWARE_NOT_EXIST,
    /** 未打开蓝牙 */
    BLUETOOTH_NOT_OPEN,
    /** 连接失败 */
    CONNECT_FAIL,
    /** 订阅失败 */
    SUBSCRIBE_FAIL,
    /** 固件写入错误 */
    FIREWARE_WRITE_FAIL,
    /** 重置错误 */
    RESET_FAIL,
    /** 配置命令失败 */
    CONFIG_FAIL
}
