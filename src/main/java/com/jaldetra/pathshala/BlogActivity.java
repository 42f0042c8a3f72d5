/*
 * Shows one blog post, fetched by its id from either a "pageid" extra or the "postid" query
 * parameter of a deep link. onCreate wires the views and the horizontal image gallery, then starts
 * AsyncTaskRunner. That task downloads the post as JSON on a background thread into the shared
 * listpost object and a list of image addresses. On the main thread it then fills in the title,
 * HTML body and gallery, and hides controls the post lacks. Previous and next controls replace
 * this screen with a new instance for the neighbouring id, while the share, PDF and audio actions
 * read listpost when clicked.
 */
package com.jaldetra.pathshala;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogActivity extends AppCompatActivity {
    ImageView imageViewShare,imageViewMusic,imageViewPDF,imageViewBackic;
    ConstraintLayout constraintLayout;
    TextView textViewTitle, textViewData;
    Dialog dialog;
    SeekBar seekBar;
    RecyclerView recyclerViewImageGallery;
    LinearLayoutManager linearLayoutManager;
    TextView textViewSliderCount;
    NestedScrollView nestedScrollView;
    /**
     * One-based index of the first visible gallery image, kept current by the scroll listener in
     * setupgallery and sent as "pos" when an image opens full screen. It stays 1 until the gallery
     * scrolls.
     */
    Integer numberslide = 1;
    GalleryAdapter galleryAdapter;
    Button ButtonNext,buttonPrev;
    /**
     * Id of the post being shown, used in the request URL, in the saved share file name and in the
     * shared link.
     */
    String intentpageid;

    /**
     * GalleryAdapter gets this same list object, so images appended here in onPostExecute appear
     * after notifyDataSetChanged.
     */
    ArrayList<String> imagelist=new ArrayList<>();
    listpost listpost;

    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorAccent));
        }
        // Created before any load, so the click handlers and onPostExecute see empty defaults and
        // neighbour ids of "0" if the fetch fails or has not finished.
        listpost = new listpost();

        setContentView(R.layout.activity_blog);
        // intializecomp must run first because it assigns recyclerViewImageGallery, which
        // setupgallery uses right away.
        intializecomp();
        setupgallery();
        final Bundle extras = getIntent().getExtras();
        // The deep link is read when the intent carries no "pageid" extra. Without either nothing
        // is loaded.
        if (extras != null || getIntent().getData() != null) {
            // The extra takes precedence; a "pageid" extra of "42" loads post 42 and any URI is
            // ignored.
            intentpageid = extras == null ? null : extras.getString("pageid");
            if (intentpageid != null){
                new AsyncTaskRunner(BlogActivity.this).execute();
            }else {
                Uri data = getIntent().getData();
                if (data != null && data.isHierarchical()) {
                    String uri = this.getIntent().getDataString();
                    if (uri!= null) {
                        // For a link ending in blogpost?postid=42 this yields "42", the same form
                        // the share action builds; a link without the parameter leaves
                        // intentpageid null but still starts the task.
                        intentpageid = data.getQueryParameter("postid");
                        new AsyncTaskRunner(BlogActivity.this).execute();
                    }

                    Log.i("MyApp", "Deep link clicked " + uri);
                }
            }
        }
    }

    private void intializecomp(){
        ImageView imageViewforward,imageViewprevious;

        imageViewprevious = findViewById(R.id.imageView15);
        imageViewprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unless previd is "0", opens a new BlogActivity for that id with the slideout and
                // slidein transitions and finishes this one, so paging through posts does not
                // stack screens.
                if(!listpost.previd.equals("0")){
                    Intent intent = new Intent(BlogActivity.this, BlogActivity.class);
                    intent.putExtra("pageid", listpost.previd);
                    startActivity(intent);
                    overridePendingTransition(R.transition.slideoutright, R.transition.slideinleft);
                    finish();

                }
            }
        });
        imageViewforward = findViewById(R.id.imageView16);
        imageViewforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the previous arrow for nextid; clicks are ignored while nextid is
                // still its default "0", which includes the time before the post loads.
                if(!listpost.nextid.equals("0")){
                    Intent intent = new Intent(BlogActivity.this, BlogActivity.class);
                    intent.putExtra("pageid", listpost.nextid);
                    startActivity(intent);
                    overridePendingTransition(R.transition.enter, R.transition.exit);
                    finish();
                }
            }
        });
        ButtonNext  =findViewById(R.id.button10);
        ButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the forward arrow; onPostExecute hides this button when there is
                // no next post.
                if(!listpost.nextid.equals("0")){
                    Intent intent = new Intent(BlogActivity.this, BlogActivity.class);
                    intent.putExtra("pageid", listpost.nextid);
                    startActivity(intent);
                    overridePendingTransition(R.transition.enter, R.transition.exit);
                    finish();
                }
            }
        });
        buttonPrev= findViewById(R.id.button9);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the previous arrow; onPostExecute hides it when previd is "0".
                if(!listpost.previd.equals("0")){
                    Intent intent = new Intent(BlogActivity.this, BlogActivity.class);
                    intent.putExtra("pageid", listpost.previd);
                    startActivity(intent);
                    overridePendingTransition(R.transition.slideoutright, R.transition.slideinleft);
                    finish();
                }
            }
        });
        constraintLayout = findViewById(R.id.constraintLayout);
        constraintLayout.setOnTouchListener(new OnSwipeTouchListener(BlogActivity.this) {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }

        });

        seekBar = findViewById(R.id.seekBar2);
        imageViewShare = findViewById(R.id.imageView12);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save the first gallery image and share it together with the post link
                View parentfirstrow = recyclerViewImageGallery.getChildAt(0);
                // getChildAt returns the first attached child view, which is not necessarily
                // adapter position 0 after scrolling, and null while the gallery has no image.
                if (parentfirstrow == null) {
                    return;
                }
                // imageView4 is the image in each gallery row, filled by Glide in
                // onBindViewHolder.
                ImageView image = parentfirstrow.findViewById(R.id.imageView4);

                // The copy goes to a "pathshala" folder at the root of shared external storage and
                // is named after the post id, for example pathshala/42.png. An earlier file with
                // that name is replaced.
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root,"pathshala");
                if(!myDir.exists()){
                    myDir.mkdirs();
                }
                File file = new File(myDir,intentpageid+".png");

                try {
                    // Canonical paths resolve segments such as "..", so a post id that would put
                    // the file outside myDir makes the click do nothing.
                    if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                        return;
                    }
                    if (file.exists ()) file.delete ();
                    FileOutputStream out = new FileOutputStream(file);
                    // The drawable must be a BitmapDrawable holding the loaded image; it is
                    // written as JPEG at quality 100.
                    Bitmap bmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
                    bmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    // The text carries the title and a link whose postid parameter is the one
                    // onCreate reads back from a deep link.
                    share.putExtra(Intent.EXTRA_TEXT,listpost.posttitle+"\n"+"https://www.blog-app.example/blogpost?postid="+intentpageid);
                    // The file is exposed through a FileProvider whose authority is the package
                    // name plus ".provider", which has to match a provider declared for the app or
                    // getUriForFile throws.
                    share.putExtra(Intent.EXTRA_STREAM,     FileProvider.getUriForFile(
                            BlogActivity.this,
                            getApplicationContext()
                                    .getPackageName() + ".provider",file));
                    startActivity(Intent.createChooser(share, "Share via"));

                } catch (FileNotFoundException e) {
                    // A failure to write the file is only logged, and no chooser opens.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Finishing returns to whichever screen launched this one.
        imageViewBackic = findViewById(R.id.imageView6);
        imageViewBackic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textViewTitle = findViewById(R.id.textView21);
        textViewData = findViewById(R.id.textView24);
        textViewSliderCount = findViewById(R.id.textView13);
        recyclerViewImageGallery =findViewById(R.id.recyclerViewGallery);
        nestedScrollView = findViewById(R.id.nestedScrollView);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress value becomes the text size in scaled pixels, so progress 18 gives
                // 18sp text and progress 0 gives size zero.
                textViewData.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        imageViewPDF = findViewById(R.id.imageView9);
        imageViewPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pdfViewer gets the PDF address and title as they are at click time;
                // onPostExecute hides this icon when postpdf is empty.
                Intent intent=new Intent(BlogActivity.this,pdfViewer.class);
                intent.putExtra("postpdf",listpost.postpdf);
                intent.putExtra("title",listpost.posttitle);
                startActivity(intent);
            }
        });

        imageViewMusic = findViewById(R.id.imageView8);
        imageViewMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty audio shows a toast instead. After a load with no audio the icon is
                // hidden, so this mostly covers clicks before the post arrives.
                if(listpost.audiourl.length()!=0){
                    Intent intent=new Intent(BlogActivity.this,URLMediaPlayerActivity.class);
                    intent.putExtra("urlaudio",listpost.audiourl);
                    intent.putExtra("title",listpost.posttitle);
                    intent.putExtra("content",listpost.postdata);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(BlogActivity.this, "NO AUDIO FILE", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void setupgallery(){
        galleryAdapter = new GalleryAdapter(BlogActivity.this,imagelist);
        // A horizontal list with a PagerSnapHelper settles on one image per swipe, so it works
        // like a slider.
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerViewImageGallery.setLayoutManager(linearLayoutManager);
        recyclerViewImageGallery.setAdapter(galleryAdapter);
        PagerSnapHelper pagerSnapHelper= new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerViewImageGallery);
        recyclerViewImageGallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first visible adapter index is zero-based, so adding 1 gives the counter;
                // index 2 of five images shows "3/5".
                int firstVisiblePosition= linearLayoutManager.findFirstVisibleItemPosition()+1;
                numberslide=firstVisiblePosition;
                textViewSliderCount.setText( Integer.toString(firstVisiblePosition)+"/"+imagelist.size());
            }
        });
    }

    /**
     * Binds each image address in the shared list to one row, loaded by Glide.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.myholder>{
        private Activity act;
        private ArrayList<String> mylist;
        public GalleryAdapter(Activity activity,ArrayList<String> list){
            this.act=activity;
            this.mylist=list;
        }

        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.producgalleryinf,parent,false);
            return new myholder(view);
        }

        class myholder extends RecyclerView.ViewHolder{
            ImageView imageViewItemImg;
            public myholder(@NonNull View itemView) {
                super(itemView);
                imageViewItemImg = itemView.findViewById(R.id.imageView4);
                imageViewItemImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fullscreenslider receives the one-based numberslide of the first visible
                        // image, not the tapped row's adapter position, and the whole imagelist as
                        // a serializable extra.
                        Intent intent=new Intent(act,Fullscreenslider.class);
                        intent.putExtra("pos",numberslide);
                        intent.putExtra("imagelist",imagelist);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(@NonNull myholder holder, int position) {
            // Each bind starts a Glide load that shows loadingbg until the image arrives.
            // DiskCacheStrategy.NONE skips Glide's disk cache, so images are fetched again rather
            // than read from disk.
            Glide.with(act)
                    .load(mylist.get(position))
                    .placeholder(getResources().getDrawable(R.drawable.loadingbg))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(holder.imageViewItemImg);
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }
    }


    /**
     * Fetches one post by intentpageid off the main thread, filling listpost and this task's
     * images, and then applies them to imagelist and the views in onPostExecute. The String result
     * is always null.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        String vailduser="0";
        Context act;
        ArrayList<String> images = new ArrayList<>();

        public AsyncTaskRunner(Context activity){
            this.act=activity;
        }

        @Override
        protected String doInBackground(String... params) {
            // Lines are joined without line breaks before parsing.
            String response = "";
            try {

                String m_id = "0";
                // A missing or empty global.m_id is sent as "0".
                if (global.m_id != null && !global.m_id.isEmpty()) {
                    m_id = global.m_id;
                }

                // Both values go into the query string unencoded, for example pageid=42&m_id=0.
                URL url = new URL(global.urlprefix + "/listpostbyid.asmx/postbyid?pageid="+intentpageid+"&m_id="+m_id);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = "";
                while (line != null) {
                    line = br.readLine();
                    response += line;
                }
                JSONArray jsonArray = new JSONArray(response);
                // Only the first element of the top-level array is read. Each entry in
                // listpostroot overwrites the listpost fields, so the last entry wins, while
                // images from every entry are appended.
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                JSONArray jsonArrayleft = (JSONArray) jsonObject.get("listpostroot");
                for (int i = 0; i < jsonArrayleft.length(); i++) {
                    JSONObject jo = (JSONObject) jsonArrayleft.get(i);
                    listpost.posttitle =jo.getString("posttitle");
                    listpost.postdata =jo.getString("postdata");
                    listpost.postimage = jo.getString("postimage");
                    listpost.postpdf = jo.getString("postpdf");
                    listpost.audiourl=jo.getString("audiourl");
                    listpost.nextid=jo.getString("nextpostid");
                    listpost.previd=jo.getString("prevpostid");
                    JSONArray jsonArrayImagelist = (JSONArray) jo.get("imagelist");
                    // Each entry's postimage comes first, ahead of that entry's imagelist, so an
                    // entry with two listed images adds three slides.
                    images.add(listpost.postimage);

                    for (int k = 0; k < jsonArrayImagelist.length(); k++) {
                        JSONObject jo2 = (JSONObject) jsonArrayImagelist.get(k);
                        images.add(jo2.getString("imagename"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                vailduser = "0";
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread after doInBackground, so views can be touched here; previd
            // and nextid decide whether each button shows.
            if(listpost.previd.equals("0")){
                buttonPrev.setVisibility(View.GONE);
            }else {
                buttonPrev.setVisibility(View.VISIBLE);
            }
            if(listpost.nextid.equals("0")){
                ButtonNext.setVisibility(View.GONE);
            }else {
                ButtonNext.setVisibility(View.VISIBLE);
            }
            // The adapter holds imagelist, so a refresh is enough to show the new images.
            imagelist.addAll(images);
            galleryAdapter.notifyDataSetChanged();
            textViewData.setText(Html.fromHtml(listpost.postdata));
            textViewTitle.setText(listpost.posttitle);

            // Icons are only hidden, never shown again, which is enough because each post gets its
            // own activity instance.
            if(listpost.audiourl.length()==0){
                imageViewMusic.setVisibility(View.GONE);
            }
            if(listpost.postpdf.length()==0){
                imageViewPDF.setVisibility(View.GONE);
            }

            // Closes the progress dialog opened in onPreExecute, also after a failed fetch.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the download starts; onPostExecute dismisses it
            // through the shared dialog field.
            dialog = new progresdailog().progressdialogshow(BlogActivity.this);
            dialog.show();
        }
    }

    /**
     * Holds the fields of the loaded post. nextid and previd use "0" to mean there is no
     * neighbouring post. Until a post loads, or when none does, it is an empty post with no
     * neighbours.
     */
    class listpost{
        String posttitle="";
        String postpdf="";
        String postdata="";
        /**
         * Unlike the other fields, postimage has no default and stays null until a post entry sets
         * it.
         */
        String postimage;
        String audiourl="";
        String nextid="0";
        String previd="0";
    }
}
