/*
 * Declares an empty class with no fields, no methods and no supertype beyond Object.
 */
package com.ellaza.pushservice.mapbarpush.notice.ui;

public class CustomPushNotificationBuilder {

}
