/*
 * Deprecated alias of ValidationUtils that adds no members of its own.
 */
package com.mimeren.browser.task;

@Deprecated
public class LegacyValidationUtils extends ValidationUtils{
	
}
