package com.zenvatra.daycarechannelbase;

import java.math.BigDecimal;

public class AddToCartEvent extends mp<AddToCartEvent> {
    /**
     * One million, held as BigDecimal so arithmetic with it stays exact.
     */
    static final BigDecimal a = BigDecimal.valueOf(1000000);

    @Override
    String a() {
        return "addToCart";
    }
}
