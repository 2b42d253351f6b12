// Stand-in for Google Play services' OnCompleteListener (not obtainable here), under the name the code imports.
package com.zenvatra.daycarechannelbase;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
