/*
 * Wraps a resource name normalized for lookup and asks ResourcesService whether it exists.
 */
package com.melriro.core;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GlassesonResource implements Serializable {
  @SerializedName("value")
  private String path;
  private boolean exist;

  /**
   * Drops everything from the first dot on and turns hyphens into underscores, so
   * "intro-video.mp4" becomes "intro_video".
   */
  public GlassesonResource(String path) {
    if (path.contains(".")) {
      path = path.substring(0, path.indexOf("."));
    }
    this.path = path.replace('-', '_');
  }

  public String getPath() {
    return path;
  }

  public boolean isExist() {
    return ResourcesService.getInstance().isPathExist(path);
  }
}
