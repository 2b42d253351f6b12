// Stand-in for the Answers predefined-event base (not obtainable here), which AddToCartEvent extends.
package com.zenvatra.daycarechannelbase;

public abstract class PredefinedEvent<T extends PredefinedEvent<T>> {
    abstract String getPredefinedType();
}
