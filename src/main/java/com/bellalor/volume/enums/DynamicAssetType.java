/*
 * Two kinds of dynamic asset, named for the menu header and footer.
 */
package com.bellalor.volume.enums;

public enum DynamicAssetType
{
    MENU_HEADER, MENU_FOOTER
}
