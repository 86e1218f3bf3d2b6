/*
 * Resolves the AWS region from the marketplace ID and stores it in the shared dependencies on
 * first use. Later calls, from this or any other supplier over the same dependencies, return that
 * stored region.
 */
package com.amazon.tv.ime.qrcode;

import com.amazon.tv.ime.models.FireTvImeSupplier;
import com.amazon.tv.ime.types.AmazonMarketplace;
import com.amazon.tv.ime.types.AwsRegion;

public final class AwsRegionSupplier implements FireTvImeSupplier<AwsRegion> {

    private final QRCodeDependencies dependencies;

    public AwsRegionSupplier(QRCodeDependencies dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public AwsRegion get() {
        if (dependencies.mAwsRegion == null) {
            // US is the fallback. A marketplace ID that matches no entry, null included, yields
            // US's region.
            AmazonMarketplace market = AmazonMarketplace.US; // Default
            for (AmazonMarketplace marketplace : AmazonMarketplace.values()) {
                // The first enum entry whose pfm equals the ID wins, because of the break.
                if (marketplace.pfm.equals(dependencies.mAmazonMarketPlaceID)) {
                    market = marketplace;
                    break;
                }
            }

            dependencies.mAwsRegion = market.awsRegion;
        }
        return dependencies.mAwsRegion;
    }

}
