// Stand-in for the Answers predefined-event base (not obtainable here), under the name AddToCartEvent extends.
package com.zenvatra.daycarechannelbase;

public abstract class mp<T extends mp<T>> {
    abstract String a();
}
