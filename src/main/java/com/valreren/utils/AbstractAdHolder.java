/*
 * Declares an abstract class with no members or behavior.
 */
package com.valreren.utils;

public abstract class AbstractAdHolder {
}
