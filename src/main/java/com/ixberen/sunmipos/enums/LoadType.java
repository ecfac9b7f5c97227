package com.ixberen.sunmipos.enums;

/**
 * Tells a list load whether to append the next page, fill it the first time, or replace it.
 */
public enum LoadType {
    MORE, // 加载下一页
    LOAD, // 第一次加载
    REFRESH // 刷新
}
