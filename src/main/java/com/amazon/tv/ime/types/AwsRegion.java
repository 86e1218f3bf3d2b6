/*
 * Maps three region groups to the region name string each holds in awsRegion.
 */
package com.amazon.tv.ime.types;

public enum AwsRegion {
  NA("us_east_1"),
  FE("us_west_2"),
  EU("eu_west_1");

  public final String awsRegion;

  AwsRegion(String awsRegion) {
    this.awsRegion = awsRegion;
  }
}
