package com.dalnetix.egeanoutpatient.util;

import java.util.List;

/**
 * 授权结果监听回调
 * 
 * 
 */
public interface PermissionListener {

    /**
     * 授权成功的权限
     */
    void onGranted();

    /**
     * 授权失败的权限
     */
    void onDenied(List<String> deniedPermission);
}
