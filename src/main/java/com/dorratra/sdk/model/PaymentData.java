/*
 * Immutable order record. The seven strings are set once by the constructor, and since the class
 * has no getters, toString is the only way they are read, for example in log lines.
 */
package com.dorratra.sdk.model;

/**
 * One order as the game hands it to DraroRex.pay.
 */
public class PaymentData {
    private final String orderNumber;
    private final String price;
    private final String goodsName;
    private final String description;
    private final String goodsExtra;
    /**
     * sixthField and seventhField are the constructor's sixth and seventh arguments, kept exactly
     * as passed.
     */
    private final String sixthField;
    private final String seventhField;

    public PaymentData(String orderNumber, String price, String goodsName, String description,
                       String goodsExtra, String sixthField, String seventhField) {
        this.orderNumber = orderNumber;
        this.price = price;
        this.goodsName = goodsName;
        this.description = description;
        this.goodsExtra = goodsExtra;
        this.sixthField = sixthField;
        this.seventhField = seventhField;
    }

    @Override
    public String toString() {
        // Every field is printed in constructor order; a null field shows as the text null.
        return "orderNumber=" + orderNumber + ", price=" + price + ", goodsName=" + goodsName
                + ", description=" + description + ", goodsExtra=" + goodsExtra
                + ", sixthField=" + sixthField + ", seventhField=" + seventhField;
    }
}
