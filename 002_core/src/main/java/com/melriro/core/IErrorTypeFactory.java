/*
 * Generic factory that maps a type string to an error object of type T.
 */
package com.melriro.core;

public interface IErrorTypeFactory<T> {
   T getErrorType(String type);
}
