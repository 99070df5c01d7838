// Stands in for ConvenientBanner's OnItemClickListener (com.bigkoo.convenientbanner), under its
// obfuscated name: a(position) is told which banner page was tapped.
package com.bigkoo.convenientbanner.c;

public interface b {

    void a(int position);
}
