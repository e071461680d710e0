/*
 * Static helpers that join strings into a String or start a StringBuilder; the class cannot be
 * instantiated.
 */
package io.info;

/**
 * String concatenation helpers.
 */
public final class StringFormatter {

  /**
   * Private so no instance can be made.
   */
  private StringFormatter() {
  }

  /**
   * Joins the parts in order; a null part is written as "null".
   */
  public static String concat(String... parts) {
    // With no parts the loop never runs and the result is the empty string.
    StringBuilder builder = new StringBuilder();
    for (String part : parts) {
      builder.append(part);
    }
    return builder.toString();
  }

  /**
   * Returns a new builder that starts with the given text.
   */
  public static StringBuilder builder(String start) {
    return new StringBuilder(start);
  }
}
