// The build constants Android's build would generate for this app; the values are the manifest's.
package br.com.pelretra.guardianrefactor;

public final class BuildConfig {
  public static final String VERSION_NAME = "2.12.0";
  public static final int VERSION_CODE = 2024112515;
}
