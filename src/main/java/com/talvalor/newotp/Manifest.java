package com.talvalor.newotp;

public final class Manifest {
  /**
   * Built from the application ID and must match the manifest's permission declaration.
   */
  public static final class permission {
    /**
     * Permission used for push messages.
     */
    public static final String C2D_MESSAGE="com.talvalor.newotp.permission.C2D_MESSAGE";
  }
}
