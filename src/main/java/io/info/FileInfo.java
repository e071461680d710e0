package io.info;

/**
 * Name, path and a major and minor version of a file.
 */
public interface FileInfo {

  public String getName();
  public String getPath();
  public int getMajorVersion();
  public int getMinorVersion();
}
