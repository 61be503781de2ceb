package com.torvolio.ecg.multichannel.bean;

/** 通道绘制状态 */
public enum ChannelStatus {
    /** 未绘制过 */
    PREPARE_STATUS,
    /** 绘制中 */
    RUNNING_STATUS
}
