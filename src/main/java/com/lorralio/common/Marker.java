/*
 * Declares an empty interface that a class can implement without adding any methods.
 */
package com.lorralio.common;

public interface Marker {
	
}
