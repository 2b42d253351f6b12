// Stand-in for the Azure notification hub's handler base (not obtainable here): the hub hands each
// pushed message's extras to onMessage of the handler class registered with NotificationRegistrar.
package com.zenvatra.daycarechannelbase;

import android.content.Context;
import android.os.Bundle;

public abstract class NotificationReceiverBase {

    public void onMessage(Context context, Bundle bundle) {
    }
}
