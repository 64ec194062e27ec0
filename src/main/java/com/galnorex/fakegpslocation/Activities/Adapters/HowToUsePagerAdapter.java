/*
 * Supplies the pages of the how-to pager. Each page is one inflated pager_item holding the image
 * and title at the same index of two parallel arrays. instantiateItem adds the view to the pager
 * and returns it as the page key. isViewFromObject matches views to keys, and destroyItem removes
 * them.
 */
package com.galnorex.fakegpslocation.Activities.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.galnorex.fakegpslocation.R;

public class HowToUsePagerAdapter extends PagerAdapter {

    int[] detailImage;
    int[] title;
    Context context;
    LayoutInflater mLayoutInflater;

    public HowToUsePagerAdapter(Context ctx, int[] titles, int[] images) {
        context = ctx;
        title = titles;
        detailImage = images;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count comes from the image array, so the title array must be at least as long, or
        // setText fails on the missing index.
        return detailImage.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key is the inflated page view, so the cast requires pager_item's root to be a
        // RelativeLayout.
        return view == ((RelativeLayout) o);
        }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, then added to the container by hand, as PagerAdapter
        // expects.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imgPager);
        TextView textView = (TextView) itemView.findViewById(R.id.txtPager);
        imageView.setImageResource(detailImage[position]);
        textView.setText(title[position]);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object  != null) {
            container.removeView((RelativeLayout) object);
        }
    }
}
