/*
 * Wraps a list of cart entries so it can travel as one serializable object.
 */
package com.welnorex.frame.model;

import java.io.Serializable;
import java.util.List;

public class CartDataIntentModel implements Serializable {
	public List<CartModel> list;
}
