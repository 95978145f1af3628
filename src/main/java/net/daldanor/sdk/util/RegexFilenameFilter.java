/*
 * Accepts a file name only when the whole name matches the pattern, because String.matches is
 * anchored at both ends.
 */
package net.daldanor.sdk.util;

import java.io.File;
import java.io.FilenameFilter;

final class RegexFilenameFilter implements FilenameFilter {
  private final String pattern;

  RegexFilenameFilter(String pattern) {
    this.pattern = pattern;
  }

  @Override
  public final boolean accept(File dir, String filename) {
    return filename.matches(pattern);
  }
}
