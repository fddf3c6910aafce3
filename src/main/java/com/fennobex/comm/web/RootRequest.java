/*
 * Declares an empty class with no fields or methods.
 */
package com.fennobex.comm.web;

public class RootRequest {
}
