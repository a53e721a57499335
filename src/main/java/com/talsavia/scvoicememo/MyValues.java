/*
 * Constants shared across the app: intent action names and extra keys, activity request codes,
 * preference and folder names, the separator between stored values in one field, the permanent
 * notification id, a purchase item name and an update action.
 */
package com.talsavia.scvoicememo;

class MyValues {

    /**
     * Key for the alarm id extra, read as a long by MyReceiver, NextAlarmActivity and OKService,
     * and also used by the list adapter for the memo id.
     */
    static final String alarmIntentExtraIdTag = "com.talsavia.scvoicememo.ALARM_ID";
    static final String alarmIntentActionName = "com.talsavia.scvoicememo.ALARM";

    static final String positionTag = "com.talsavia.scvoicememo.POSITION";
    static final String editIntentDataTypeTag = "com.talsavia.scvoicememo.DATA_TYPE";
    static final String shareTag = "com.talsavia.scvoicememo.SHARE";

    /**
     * Request codes are distinct so activity and permission results can be told apart.
     */
    static final int permissionRequestCode = 111;
    static final int driveApiRequestCode = 222;
    static final int iabRequestCode = 333;
    static final int cameraRequestCode = 888;
    static final int albumRequestCode = 999;
    static final int widgetClickRequestCode = 555;
    static final int screenCaptureRequestCode = 777;//获取截图

    static final String sharedPrefName = "com.talsavia.scvoicememo.SHARED_DATA";

    static final String folderName = "SCRememberMe";
    static final String virtualDisplayName = "com.talsavia.scvoicememo.VIRTUAL_DISPLAY";

    //存储的多项数据之间用<;SC;>隔开。
    static final String dataSeparator = "<;SC;>";

    //永久通知的id，也用作通知渠道名
    static final int permanentNotificationId = 666;

    //内购项目名
    static final String skuDonate = "sku_donate_to_sc";

    //action
    static final String actionUpdate = "com.talsavia.scvoicememo.UPDATE";
}
