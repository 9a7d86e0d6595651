/*
 * Compares objects by the @Order value on their class, read by reflection.
 */
package com.renlaria.lion.client.spi;

import java.util.Comparator;

/**
 * Sorts by @Order, lowest first; an object without it sorts last.
 */
public class OrderComparator implements Comparator<Object> {

	public static final OrderComparator INSTANCE = new OrderComparator();

	@Override
	public int compare(Object o1, Object o2) {
		return Integer.compare(getOrder(o1), getOrder(o2));
	}

	private int getOrder(Object object) {
		Order order = object.getClass().getAnnotation(Order.class);
		// A missing annotation maps to Integer.MAX_VALUE, so @Order(1) sorts before an unannotated
		// loader; Integer.compare avoids overflow from subtraction.
		return order == null ? Integer.MAX_VALUE : order.value();
	}
}
