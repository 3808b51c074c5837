// Stand-in for the Huawei update SDK ApkUpgradeInfo (not served): never created, since no update is ever found.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * Empty here, unlike the update SDK's bean, which holds update details.
 */
public class ApkUpgradeInfo implements Serializable {
}
