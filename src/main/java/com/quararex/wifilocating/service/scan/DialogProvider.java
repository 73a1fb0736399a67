package com.quararex.wifilocating.service.scan;

import android.app.ProgressDialog;

/**
  * 定义了显示dialog的接口
  */
public interface DialogProvider {
    
    /**
     * @return 返回ProgressDialog的实例对象
     */
    public ProgressDialog getProgressDialog();
}
