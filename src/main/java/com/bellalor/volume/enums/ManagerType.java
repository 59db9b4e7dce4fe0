/*
 * Kinds of manager; only the accounts manager is listed here.
 */
package com.bellalor.volume.enums;

public enum ManagerType
{
    ACCOUNTS_MANAGER
}
