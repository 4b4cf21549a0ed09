/*
 * Lets a normalized resource name be played as a sound: its filename and string form are the path,
 * and it has no tracking category.
 */
package com.melriro.core;

public class GlassesonResourceSound extends GlassesonResource implements ISoundType {

  public GlassesonResourceSound(String path) {
    super(path);
  }

  @Override
  public String getFilename(){
    return getPath();
  }

  @Override
  public AnalyticsTrackingCategory getTrackingCategory(){
    return null;
  }

  @Override
  public String toString() {
    return getPath();
  }

}
