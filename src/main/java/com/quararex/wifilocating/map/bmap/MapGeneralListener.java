package com.quararex.wifilocating.map.bmap;

import com.baidu.mapapi.MKGeneralListener;

/**
 * 网络监听, 权限码监听
 */
final class MapGeneralListener implements MKGeneralListener {

  /**
   * Neither handler changes any state.
   */
  @Override
  public final void onGetNetworkState(int error) {
  }

  @Override
  public final void onGetPermissionState(int error) {
  }

}
