package com.ellaza.pushservice.mapbarpush.location;

import android.location.LocationListener;

/**
 * 基站定位接口
 *
 */
public interface ICellLocation {
    /***
     * 扫描地理位置
     */
    void enableLocation();
    /***
     * 停止定位
     */
    void disableLocation(LocationListener mLocationListener);
}
