package com.bribetor.ischool;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bribetor.ischool.utils.Cache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the location client that BaseActivity.locationSet uses, keeps what it
 * reports in Cache, and sets up the image loader that the screens display pictures with.
 */
public class MyApplication extends Application {

	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// 学校筛选和发布时的位置信息从这里读取
				Cache.CITY_CODE = location.getCityCode();
				Cache.LOCATION_CITY_NAME = location.getCity();
				Cache.LOCATION_DISTRICT_NAME = location.getDistrict();
				Cache.LOCATION_STREET_NAME = location.getStreet();
				Cache.LOCATION_STREET_NUM = location.getStreetNumber();
				Cache.LOCATION_LATITUDE = location.getLatitude();
				Cache.LOCATION_LONGITUDE = location.getLongitude();
			}
		});
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}
}
