/*
 * Event object posted on the app's RxBus. It pairs a type from EVENT_TYPE with an Object payload
 * whose meaning depends on that type. GreenGoFragment, for example, reloads its page on the
 * vehicle add and update types and on the device active and deactive types.
 */
package com.cysarex.ichebao.event;

public class CustomAppEvent {

    public enum  EVENT_TYPE {
        EVENT_LOGOUT,
        EVENT_TOKEN_ERROR,
        EVENT_WX_PAY_REQ,
        EVENT_WX_PAY_RESULT,
        EVENT_ALI_PAY_REQ,
        EVENT_ALI_PAY_RESULT,
        EVENT_PURCHASE_SCAN,
        EVENT_DOWNLOAD_STATUS,
        EVENT_DOWNLOAD_PROGRESS,
        EVENT_ADD_VEHICLE,
        EVENT_UPDATE_VEHICLE,
        EVENT_DELETE_VEHICLE,
        EVENT_WX_PAY_SUBMIT,
        EVENT_ALI_PAY_SUBMIT,
        EVENT_DEVICE_ACTIVE,
        EVENT_DEVICE_DEACTIVE,
        EVENT_CITY_CHANGE,
        EVENT_MAX
    }

    public CustomAppEvent(EVENT_TYPE type, Object content) {
        this.type = type;
        this.content = content;
    }
    public EVENT_TYPE type;
    public Object content;

}
