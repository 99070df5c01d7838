// Stands in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner.holder):
// createHolder() makes a new Holder for a banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}
