/*
 * Shows image URLs as horizontal pages, one full-screen image per page. onCreate reads the
 * "imagelist" and "pos" extras and hands the list to the inner adapter, which loads each URL into
 * its row with Glide. A PagerSnapHelper makes each fling settle on a single page, and the list
 * then scrolls straight to the requested page.
 */
package com.jaldetra.pathshala;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * A post's images, one full-screen page each, opened on the tapped one ("pos", 1-based).
 */
public class Fullscreenslider extends AppCompatActivity {

    RecyclerView recyclerViewFull;
    ArrayList<String> imagelist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreenslider);
        Bundle extras = getIntent().getExtras();
        // The adapter keeps this same list object, so the list's size is the page count.
        imagelist = extras.getStringArrayList("imagelist");
        int pos = extras.getInt("pos");

        recyclerViewFull = findViewById(R.id.recyclerViewFull);
        recyclerViewFull.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerViewFull.setAdapter(new SliderAdapter(this, imagelist));
        // Snapping settles on one whole page after each scroll, so the view never stops between
        // two images.
        new PagerSnapHelper().attachToRecyclerView(recyclerViewFull);
        // Adapter positions count from 0: a "pos" of 3 opens the third image, at index 2.
        recyclerViewFull.scrollToPosition(pos - 1);
    }

    public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.myholder> {
        private Activity act;
        private ArrayList<String> mylist;

        public SliderAdapter(Activity act, ArrayList<String> mylist) {
            this.act = act;
            this.mylist = mylist;
        }

        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.producgalleryinf, parent, false);
            return new myholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull myholder holder, int position) {
            // Glide never writes these images to its disk cache, so a page that is bound again
            // loads from its URL. The placeholder shows until the image arrives, and fitCenter
            // scales the image to fit inside the view whole.
            Glide.with(act).load(mylist.get(position)).placeholder(R.drawable.loadingbg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public myholder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView4);
            }
        }
    }
}
