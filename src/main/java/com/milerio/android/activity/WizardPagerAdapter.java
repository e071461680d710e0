/*
 * Adapts an array of AbstractTask pages to a pager with one SetupPageFragment per page and keeps a
 * reference to each fragment created or restored. onPageSelected uses those references to tell
 * every known fragment whether it is the selected page. Titles are "OBJECT " followed by the
 * 1-based position.
 */
package com.milerio.android.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import io.info.StringFormatter;

public class WizardPagerAdapter extends FragmentPagerAdapter {
    
    /**
     * The page array's length fixes the page count and the size of the fragment slot array.
     */
    private AbstractTask[] pages;
    private SetupPageFragment[] fragments;
    
    
    public WizardPagerAdapter(FragmentManager fm, AbstractTask[] pages) {
        super(fm);
        this.pages = pages;
        // One slot per page; a slot stays null until that page has been instantiated.
        fragments = new SetupPageFragment[this.pages.length];
    }

    @Override
    public Fragment getItem(int position) {

        SetupPageFragment fragment = new SetupPageFragment();
        
        AbstractTask pageModel = pages[position];
        
        Bundle args = new Bundle();
        // The page index travels in the fragment's arguments under "position".
        args.putInt("position", position);

        fragment.setArguments(args);
        fragments[position] = fragment;

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment that the FragmentManager restored instead of
        // calling getItem, so the slot is filled here too; otherwise a restored page would keep a
        // null slot.
        SetupPageFragment fragment = (SetupPageFragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gives "OBJECT 1", position 2 gives "OBJECT 3".
        return StringFormatter.builder("OBJECT ").append(position + 1).toString();
    }
    
    public void onPageSelected(int position) {
        for(int i = 0; i < fragments.length; ++i) {
            if(fragments[i] != null) {
                // A slot still null means its page has not been instantiated yet, so that page is
                // skipped.
                fragments[i].setActive(i == position);
            }
        }
    }

}
