/*
 * Declares a single yes-or-no availability check that implementers answer.
 */
package com.mivorio.dev128364.app319852;

public interface Availability 
{
	public boolean isAvailable();
}
