// Stands in for ConvenientBanner's OnItemClickListener (com.bigkoo.convenientbanner.listener):
// onItemClick(position) is told which banner page was tapped.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
