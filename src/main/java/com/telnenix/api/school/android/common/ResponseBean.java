/*
 * Empty Serializable base, so every response bean that extends it can be serialized.
 */
package com.telnenix.api.school.android.common;

import java.io.Serializable;

public class ResponseBean implements Serializable {
}
