// Stands in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner), under its
// obfuscated name: a() makes a new Holder for a banner page.
package com.bigkoo.convenientbanner.b;

public interface a<Holder> {

    Holder a();
}
