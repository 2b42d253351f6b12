// Stand-in for Firebase's InstanceIdResult (not obtainable here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
