/*
 * Declares an empty final class with no fields or methods.
 */
package com.prilanix.watch.face.ksana.shared.communication;

public final class StatusUtils {
}
