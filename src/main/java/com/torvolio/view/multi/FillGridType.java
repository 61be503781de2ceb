package com.torvolio.view.multi;

/** 格子样式 */
public enum FillGridType {
    /** 线条 */
    LINE,
    /** 点阵 */
    DOT
}
