package com.galdemex.ui.base;

/**
 * 加载更多接口
 */
public interface ListMoreable {
    
    /**
     * 加载更多
     */
    void doRetrieveMore();
}
