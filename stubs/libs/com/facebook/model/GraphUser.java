// Stand-in for the Facebook SDK's GraphUser: the signed-in user as the "me" request answers it.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();
}
