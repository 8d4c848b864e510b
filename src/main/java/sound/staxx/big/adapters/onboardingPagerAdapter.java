/*
 * Supplies onboarding pages to a ViewPager from two string arrays read once in the constructor.
 * Each page is inflated from item_onboarding and filled from the same index in both arrays. The
 * page view itself serves as the pager's key object.
 */
package sound.staxx.big.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sound.staxx.big.soundpriority.R;

/**
 * The onboarding pages: each shows a title and a line of text taken from res/values/onboarding.xml.
 */
public class onboardingPagerAdapter extends PagerAdapter {

    private final Context context;
    private final String[] titles;
    private final String[] lines;

    public onboardingPagerAdapter(Context context) {
        this.context = context;
        this.titles = context.getResources().getStringArray(R.array.onboarding_titles);
        this.lines = context.getResources().getStringArray(R.array.onboarding_lines);
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so lines needs at least as many entries or
        // instantiateItem fails on the missing index.
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view, so a view matches its object only by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated unattached and then added explicitly, because the pager expects the adapter to
        // add the page.
        View page = LayoutInflater.from(context).inflate(R.layout.item_onboarding, container, false);
        ((TextView) page.findViewById(R.id.onboarding_title)).setText(titles[position]);
        ((TextView) page.findViewById(R.id.onboarding_line)).setText(lines[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
