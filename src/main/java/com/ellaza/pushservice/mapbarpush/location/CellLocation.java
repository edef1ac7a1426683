/*
 * Wraps a LocationClient that is configured once in the constructor; enableLocation starts it,
 * disableLocation stops it, and fixes reach the LocationListener given at construction.
 */
package com.ellaza.pushservice.mapbarpush.location;

import android.content.Context;
import android.location.LocationListener;

import com.ellaza.android.location.LocationClient;
import com.ellaza.android.location.LocationClientOption;

/**
 * 基站定位
 *
 */
public class CellLocation implements ICellLocation{

    private LocationClient mLocationClient;

    /**
     * The listener, the forbid flag and the option are all applied here, before enableLocation can
     * call start, so the first fix already uses these settings.
     */
    public CellLocation(Context context, LocationListener locationListener){
        mLocationClient = new LocationClient(context);
        mLocationClient.addListener(locationListener);
        mLocationClient.setForbidNetLocBack(true);
        //新建定位参数
        LocationClientOption option = new LocationClientOption();
        option.setPriority(273);                                    //设置定位优先级
        option.setScanSpanGPS(500L);                                //设置gps定位间隔时间
        option.setScanSpanNetWork(15000L);                          //设置网络定位间隔时间
        option.setResultType(2);                                    //结果坐标类型
        option.setHostType(LocationClientOption.HostType.WIRELESS); //设置域名类型
        option.setGPSCoorType("wd");                                //设置定位坐标类型
        mLocationClient.setOption(option);
    }

    @Override
    public void enableLocation() {
        mLocationClient.start();
    }

    @Override
    public void disableLocation(LocationListener mLocationListener) {
        mLocationClient.stop();
    }
}
