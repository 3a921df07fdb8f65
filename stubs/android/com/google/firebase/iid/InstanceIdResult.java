package com.google.firebase.iid;

/*
 * Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid), whose tokens come from
 * Google's servers, which cannot be reached here. See FirebaseInstanceId.
 */
public interface InstanceIdResult {

    String getToken();
}
