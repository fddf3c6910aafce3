package com.fennobex.app;

/**
 * 应用的核心操作方法
 * 
 */
public interface PageRuler {

    /**
     * 初始化自定义的ActionBar
     */
    void initBar();

    /**
     * 初始化所有的组件或控件
     */
    void initView();

    /**
     * 非界面数据的初始化操作
     */
    void initData();

    /**
     * 刷新页面，展示数据
     */
    void flushPage();

    /**
     * 保存获取的数据
     */
    void saveData();
}
