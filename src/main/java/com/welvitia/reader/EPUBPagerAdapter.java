/*
 * Supplies one EPUBSingleFragment per ViewPager position, with the count taken from
 * EPUBManager.getViewPagerCount. Fragments are recorded in a SparseArray by position while
 * attached and dropped on destroy, so getRegisteredFragment returns null for positions not
 * currently instantiated. A shared content size is pushed into every fragment as it is
 * instantiated.
 */
package com.welvitia.reader;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Size;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welvitia.EPUB.EPUBManager;

public class EPUBPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Cached count; it changes only through notifyDataSetChanged.
     */
    private int itemCount;
    private EPUBManager epubManager;
    private SparseArray<EPUBSingleFragment> registeredFragments = new SparseArray<EPUBSingleFragment>();
    private Size contentSize;

    public EPUBPagerAdapter(FragmentManager fm, EPUBManager manager) {
        super(fm);

        this.epubManager = manager;
        this.itemCount = epubManager.getViewPagerCount();
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloaded before super so the pager sees the new count during the refresh.
        itemCount = epubManager.getViewPagerCount();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a restored or existing fragment, so the size is applied here rather
        // than in getItem.
        EPUBSingleFragment fragment = (EPUBSingleFragment) super.instantiateItem(container, position);
        fragment.setContentSize(contentSize);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public EPUBSingleFragment getItem(int position) {
        return EPUBSingleFragment.create(position);
    }

    @Override
    public int getCount() {

        return itemCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every fragment be recreated on each notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * Return the fragment corresponding to the given position in the viewPager
     *
     * @param position position in viewPager (not in number of page of the Epub)
     * @return the fragment
     */
    public EPUBSingleFragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public void cleanup() {
    }

    public Size getContentSize() {
        return contentSize;
    }

    /**
     * Only fragments instantiated after this call receive the new size.
     */
    public void setContentSize(Size contentSize) {
        this.contentSize = contentSize;
    }
}
