/*
 * Four notification kinds, one for each content type the constants name.
 */
package com.bellalor.volume.enums;

public enum NotificationType
{
    NEWS, EVENT, SONG, VIDEO
}
