package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnovel.carrefourkuwait.R;

/**
 * List of the app's frame-animation drawables (the animation-list drawables the onboarding pages
 * also play), one row each. A row is a plain ImageView built in code whose background animation
 * starts as soon as the row is bound.
 */
public class GAnimationListAdapter extends BaseAdapter {
    private static final int[] ANIMATIONS = {R.drawable.onboarding_guy_dance, R.drawable.on_boarding_box,
            R.drawable.onboarding_smiley};

    private Context context;

    public GAnimationListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ANIMATIONS.length;
    }

    @Override
    public Integer getItem(int position) {
        return ANIMATIONS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // A recycled row may still run the previous drawable's frames: stop it before swapping.
        if (imageView.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) imageView.getBackground()).stop();
        }
        imageView.setBackgroundResource(ANIMATIONS[position]);
        ((AnimationDrawable) imageView.getBackground()).start();
        return imageView;
    }
}
