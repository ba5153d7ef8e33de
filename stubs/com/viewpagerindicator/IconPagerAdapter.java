// Stand-in for ViewPagerIndicator's IconPagerAdapter: the library is served only as an apklib, which can't be
// used here. The same two-method interface.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
