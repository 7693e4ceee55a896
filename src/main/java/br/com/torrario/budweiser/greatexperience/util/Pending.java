/*
 * Declares a single constant, REGISTER, with no fields or methods.
 */
package br.com.torrario.budweiser.greatexperience.util;

public enum Pending {
    REGISTER
}
