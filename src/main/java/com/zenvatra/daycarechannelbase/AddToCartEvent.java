/*
 * Defines a predefined event whose type name is "addToCart", and keeps one million as a BigDecimal
 * constant.
 */
package com.zenvatra.daycarechannelbase;

import java.math.BigDecimal;

public class AddToCartEvent extends PredefinedEvent<AddToCartEvent> {
    static final BigDecimal MICRO_CONSTANT = BigDecimal.valueOf(1000000);

    @Override
    String getPredefinedType() {
        return "addToCart";
    }
}
