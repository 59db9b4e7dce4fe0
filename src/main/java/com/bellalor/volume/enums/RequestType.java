/*
 * Why data is requested: first load, next page, or pull-to-refresh.
 */
package com.bellalor.volume.enums;

public enum RequestType
{
    INITIAL, MORE, REFRESH
}
