package com.welnorex.frame.even;

import com.welnorex.frame.model.Product;

/**
 * Posted when the cart changes; tag 666 carries the product whose count changed in the
 * cart popup.
 */
public class CartEven {
	private int tag;
	private Product product;

	public CartEven() {
	}

	public CartEven(int tag) {
		this.tag = tag;
	}

	public CartEven(int tag, Product product) {
		this.tag = tag;
		this.product = product;
	}

	public int getTag() {
		return tag;
	}

	public Product getProduct() {
		return product;
	}
}
