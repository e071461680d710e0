/*
 * Supplies the pager's fragments and also controls the pager. The page count is the configured
 * number of welcome pages plus one waiting page. Welcome pages load localized HTML assets named by
 * position, and the final page hosts WelcomeWaitFragment. Button bar children serve as page
 * selectors whose images are swapped to mark the current page. On each selection the adapter
 * updates the activity's info text and, on the last page, asks the activity to launch the main
 * activity.
 */
package com.milerio.android.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;

/**
 * Adapter for pages submitted to the pager widget.
 * <p>
 * This class acts also as controller for the pager.
 * <p>
 * Uses the resource <code>integer.commons_welcome_activity_pages</code> to set the number
 * of welcome pages. One more page is added as last page.
 * <p>
 * If the last page was shown and the backup thread has finished, the activity will be finished and
 * the real main activity will be launched.
 */
class WelcomePagerAdapter extends FragmentPagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {

    // needed for some callbacks
    final WelcomeActivity welcomeActivity;

    // folder of the localized welcome pages
    private String languagesDir;

    // pager to switch images in
    private ViewPager pager;

    // these images at the bottom of the activity
    private ViewGroup buttonBar;

    // fixed
    private int pageCount;

    // the current page shown or {@code -1}
    int currentPage;

    /**
     * Create the adapter.
     *
     * @param welcomeActivity control
     * @param fragmentManager  used to create the fragments
     * @param pagerView        top most control to display only one page at the same time
     * @param buttonBarView    static combination of buttons to switch current page
     */
    public WelcomePagerAdapter(WelcomeActivity welcomeActivity, FragmentManager fragmentManager, ViewPager pagerView, ViewGroup buttonBarView) {
        // initialize super class and store current page with its index
        super(fragmentManager);

        // Needed for the info text and for launchMainActivity when the selected page changes.
        this.welcomeActivity = welcomeActivity;

        // folder of the localized welcome pages
        Resources resources = welcomeActivity.getResources();
        // Names the asset folder used when building each page URL.
        languagesDir = resources.getString(R.string.commons_welcome_activity_languages);

        // add waiting page for backup
        pageCount = resources.getInteger(R.integer.commons_welcome_activity_pages) + 1;

        // no pages to show yet
        currentPage = -1;

        // connect the buttons and set default welcome page
        pager = pagerView;
        // Kept so onClick can map a clicked view to its index and onPageSelected can swap button
        // images.
        buttonBar = buttonBarView;

        // connect pager with this class
        pagerView.setAdapter(this);

        // this class a page change listener
        pagerView.setOnPageChangeListener(this);

        // add this as click listener to buttons in button bar
        for (int pi = 0, pc = buttonBarView.getChildCount(); pi < pc; pi++) {
            // With 3 configured pages, pageCount is 4. Children 0 to 2 get click listeners, and
            // every later child, including one for the waiting page, is hidden.
            if (pi < pageCount - 1) {
                // set this as lister for page start
                buttonBarView.getChildAt(pi).setOnClickListener(this);
            } else {
                // page is the waiting page, make the control invisible
                buttonBarView.getChildAt(pi).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set current page.
     *
     * @param pageNo index of the page to display
     */
    public void setPage(int pageNo) {
        // currentPage is not set here. It is updated only through onPageSelected when the pager
        // reports the selection.
        pager.setCurrentItem(pageNo);
    }

    /**
     * @return pages of this adapter a fixed
     * @see FragmentPagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Fixed at construction, so the adapter never adds or removes pages.
        return pageCount;
    }

    /**
     * Return fragment for next page, containing a load of the appropriate web page.
     *
     * @param page index of the current page
     * @see FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int page) {
        // Index pageCount - 1 is the waiting page. With pageCount 4 that is index 3.
        if (page == pageCount - 1) {
            // the last page waits for the backup
            return new WelcomeWaitFragment();
        } else {
            // welcome page from the localized HTML files
            String url = TApplication.getHtmlAssetPath(languagesDir) + "welcome_0" + (page + 1) + ".html";

            // File names count from 1. Index 0 loads welcome_01.html and index 1 loads
            // welcome_02.html inside the localized asset folder.
            TApplication.logDebug("Create fragment for page #" + page + " => " + url);
            return WelcomePageFragment.newInstance(url);
        }
    }

    /**
     * Shows the page belonging to the clicked button.
     *
     * @param button clicked button of the button bar
     */
    @Override
    public void onClick(View button) {
        // indexOfChild returns -1 for a view outside the bar, and such views are ignored below.
        int buttonIndex = buttonBar.indexOfChild(button);

        if (buttonIndex >= 0) {
            // start another page
            pager.setCurrentItem(buttonIndex);
        }
    }

    /**
     * @param state
     * @see ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // not implemented
    }

    /**
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     * @see ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // not implemented
    }

    /**
     * Swaps image for active page.
     *
     * @param page next shown page
     * @see ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int page) {
        // button of the page shown so far, the first one if none
        int buttonIndex = (currentPage < 0) ? 0 : currentPage;

        // swaps symbols between current depressed button and page to jump to
        ImageView oldButton = (ImageView) buttonBar.getChildAt(buttonIndex);
        // Swapping the two drawables moves the highlighted image from the previous page's button
        // to the new one. On the first selection of page 0, old and new are the same button, so
        // nothing changes.
        Drawable oldImage = oldButton.getDrawable();

        // The bar must have a child at every page index, including the hidden one for the waiting
        // page, or this lookup yields null.
        ImageView newButton = (ImageView) buttonBar.getChildAt(page);
        Drawable newImage = newButton.getDrawable();

        oldButton.setImageDrawable(newImage);
        newButton.setImageDrawable(oldImage);

        // remember current page
        currentPage = page;

        // differ between several pages
        switch (pageCount - currentPage) {
        // pageCount - currentPage is 1 on the last page and 2 on the page before it. For example,
        // with pageCount 4, page 3 gives 1, page 2 gives 2, and pages 0 and 1 take the default
        // branch.
        case 1:
            // last page is reached, start the main activity if the backup has finished
            welcomeActivity.infoText.setText("");
            // Proceeds only if the task has also finished. Otherwise onTaskFinish calls it once
            // the task ends.
            welcomeActivity.launchMainActivity();
            break;
        case 2:
            // next page
            welcomeActivity.infoText.setText(R.string.commons_welcome_activity_swipe_start);
            break;
        default:
            welcomeActivity.infoText.setText(R.string.commons_welcome_activity_swipe_more);
        }
    }

    /**
     * Returns {@code true} if the last page is shown.<br/>
     * This is important to start the real main activity when backup has finished.
     *
     * @return current page is the last page
     */
    public boolean isLastPage() {
        // page index is page count minus one
        return currentPage == pageCount - 1;
    }

}
