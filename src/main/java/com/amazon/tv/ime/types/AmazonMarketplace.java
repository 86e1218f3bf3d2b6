/*
 * Enumerates marketplaces by country code, each carrying a fixed identifier string in pfm and the
 * AwsRegion group it is assigned to. Several countries share a group: for example UK and IN both
 * map to EU, while JP, AU and SG map to FE. Both fields are public and final and are set once by
 * the constructor, so callers read them directly rather than through getters.
 */
package com.amazon.tv.ime.types;

public enum AmazonMarketplace {
  US("ATVPDKIKX0DER", AwsRegion.NA),
  UK("A1F83G8C2ARO7P", AwsRegion.EU),
  DE("A1PA6795UKMFR9", AwsRegion.EU),
  FR("A13V1IB3VIYZZH", AwsRegion.EU),
  IT("APJ6JRA9NG5V4", AwsRegion.EU),
  ES("A1RKKUPIHCS9HS", AwsRegion.EU),
  EG("ARBP9OOSHTCHU", AwsRegion.EU),
  IN("A21TJRUUN4KGV", AwsRegion.EU),
  JP("A1VC38T7YXB528", AwsRegion.FE),
  CA("A2EUQ1WTGCTBG2", AwsRegion.NA),
  CN("AAHKV2X7AFYLW", AwsRegion.EU),
  BR("A2Q3Y263D00KWC", AwsRegion.NA),
  MX("A1AM78C64UM0Y8", AwsRegion.NA),
  AU("A39IBJ37TRP1C6", AwsRegion.FE),
  RU("AD2EMQ3L3PG8S", AwsRegion.EU),
  NL("A1805IZSGTT6HS", AwsRegion.EU),
  AE("A2VIGQ35RCS4UG", AwsRegion.EU),
  SA("A17E79C6D8DWNP", AwsRegion.EU),
  TR("A33AVAJ2PDY3EV", AwsRegion.EU),
  SG("A19VAU5U5O7RUS", AwsRegion.FE),
  PL("A1C3SOZRARQ6R3", AwsRegion.EU),
  SE("A2NODRKZP88ZB9", AwsRegion.EU),
  BE("AMEN7PMS3EDWL", AwsRegion.EU),
  CO("A1ZXRLSQW2V54D", AwsRegion.NA),
  CL("A2WDZJZ5TCRMLH", AwsRegion.NA),
  NG("A3OCL2LJ6GDH9T", AwsRegion.EU),
  ZA("AE08WJ6YKNBMC", AwsRegion.EU),
  IE("A28R8C7NBKEWEA", AwsRegion.EU);

  public final String pfm;
  public final AwsRegion awsRegion;

  AmazonMarketplace(String pfm, AwsRegion awsRegion) {
    this.pfm = pfm;
    this.awsRegion = awsRegion;
  }
}
