package com.dalnetix.egeanoutpatient.runtimepermissions;

/**
 * int[] grantResults 结果处理枚举
 * 
 *
 */
enum Permissions {

    /**
     * 用户已授权
     */
    GRANTED,

    /**
     * 用户已拒绝
     */
    DENIED,

    /**
     * 没有在manifest中添加相关权限
     */
    NOT_FOUND;
}
