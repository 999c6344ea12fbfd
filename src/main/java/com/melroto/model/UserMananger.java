/*
 * Declares an empty class with no fields or methods, only the implicit constructor.
 */
package com.melroto.model;

public class UserMananger {

}
