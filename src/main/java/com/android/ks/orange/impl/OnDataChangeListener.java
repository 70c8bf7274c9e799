/*
 * A callback that receives a string payload together with the address it belongs to.
 */
package com.android.ks.orange.impl;

/**
 * 数据发生改变所执行的事件
 *
 */
public interface OnDataChangeListener {

    void onDataChange(String address,String jsonStr);

}
