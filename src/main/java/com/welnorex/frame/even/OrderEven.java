/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.welnorex.frame.even;

public class OrderEven {
}
