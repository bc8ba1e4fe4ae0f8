/*
 * Wraps one Integer product id, set once by the constructor and read back through getId.
 */
package com.welnorex.frame.even;

public class ProductIdEven {
	private Integer productId;
	
	public ProductIdEven(Integer productId){
		this.productId = productId;
	}
	
	public Integer getId(){
		return this.productId;
	}
}
