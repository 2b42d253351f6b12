// Stand-in for Firebase's InstanceIdResult (not obtainable here), under the name the code imports.
package com.zenvatra.daycarechannelbase;

public interface InstanceIdResult {
    String getToken();
}
