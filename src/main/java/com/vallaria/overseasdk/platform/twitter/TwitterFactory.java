/*
 * Declares an empty class with no fields or methods.
 */
package com.vallaria.overseasdk.platform.twitter;

public class TwitterFactory {
}
