/*
 * Callback pair, one fired on every edit and one on submit.
 */
package com.cysanor.common.view;

/**
 * 搜索输入监听：文字变化和提交时回调，参数为去掉首尾空白的文字
 */
public interface SearchInputListener {

    void onInputChanged(String text);

    void onInputSubmit(String text);
}
