/*
 * Binds a GLeaflets collection to a RecyclerView grid in which each cell shows a leaflet's cover
 * name and cover image. While binding a cell, it also has Glide preload the first entry of that
 * leaflet's image list into the cache, before that image is shown anywhere. Taps go to a
 * GMyTransactionDetailAdapter.ClickListener with the cell's bound position and null as the second
 * argument. The grid reports zero items when no GLeaflets was given.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.model.GLeaflet;
import com.garnovel.carrefourkuwait.model.GLeaflets;

import java.util.List;

public class GLeafLetGridAdapter extends RecyclerView.Adapter<GLeafLetGridAdapter.ViewHolder> {

    private GLeaflets gLeaflets;
    private Context context;
    /**
     * Called on every tap without a null check, so it must be non-null once any cell can be
     * clicked.
     */
    GMyTransactionDetailAdapter.ClickListener clickListener;

    public GLeafLetGridAdapter(GLeaflets gLeaflets, Context context,GMyTransactionDetailAdapter.ClickListener clickListener){

        this.gLeaflets = gLeaflets;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public GLeafLetGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.leaflets_grid_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GLeafLetGridAdapter.ViewHolder holder, int position) {
        GLeaflet gLeaflet = gLeaflets.get(position);
        // A null leaflet skips the text and image binding, so a recycled cell keeps whatever its
        // last bind set. The click tag below is still updated.
        if (gLeaflet != null) {
            List<String> listImages = gLeaflet.getImages();
            if(listImages != null && listImages.size() > 0){
                // preload only fetches, and nothing is displayed. DiskCacheStrategy.ALL keeps both
                // the source and the result on disk, and dontTransform applies no transformation
                // to the image.
                Glide.with(context)
                        .load(listImages.get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontTransform()
                        .preload();

            }
            holder.coverName.setText(gLeaflet.getCoverName());
            Glide.with(context)
                    .load(gLeaflet.getCoverImage())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).into(holder.coverImage);

        }
        // The position is stored as a string tag and parsed back on click. For example, position 3
        // becomes "3" and then 3 again. It is the position at bind time.
        holder.viewContainer.setTag("" + position);
        holder.viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedPosition = Integer.parseInt((String) v.getTag());
                clickListener.onclickPosition(clickedPosition,null);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null GLeaflets yields an empty grid rather than a failure.
        return gLeaflets != null ? gLeaflets.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView coverName;
        public ImageView coverImage;
        public LinearLayout viewContainer;

        public ViewHolder(View v) {
            super(v);
            coverName = v.findViewById(R.id.coverName);
            coverImage = v.findViewById(R.id.coverImage);
            viewContainer = v.findViewById(R.id.viewContainer);

        }
    }
}
