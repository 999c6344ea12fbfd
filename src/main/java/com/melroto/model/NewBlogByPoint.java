/*
 * An empty class with no fields or methods.
 */
package com.melroto.model;

public class NewBlogByPoint {
}
