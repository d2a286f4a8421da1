/*
 * Holds one integer constant, 200, named for a download-progress notification.
 */
package com.cysarex.ichebao.manager;

public class PushManager {
    public static final int NOTIFICATION_DOWLOAD_PROGRESS = 200;

}
