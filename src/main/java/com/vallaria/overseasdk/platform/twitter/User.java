/*
 * Declares an empty serializable class that has no fields.
 */
package com.vallaria.overseasdk.platform.twitter;

import java.io.Serializable;

public class User implements Serializable {
}
