/*
 * Unlike the Amazon class, this stub carries no SKU or product type.
 */
package com.amazon.device.iap.model;

/** Stand-in for an Amazon in-app purchasing product (see PurchasingService). */
public class Product {

    private final String title;
    private final String description;
    private final String price;

    public Product(String title, String description, String price) {
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
