/*
 * Route step held in public fields that are read and written directly, with no accessors or checks
 * on any value.
 */
package com.android.ks.orange.bean;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class BikeRoute {
    public List<LatLng> points; /// point 集合
    public  int totalDistance;
    public  int distance; /// 当前要到达的point的距离
    public int duration; /// 当前要到达的point时间
    public String instructions; // 指令
    public float angle; // 当前point的角度
}
