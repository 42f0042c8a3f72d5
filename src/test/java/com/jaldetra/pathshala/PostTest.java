package com.jaldetra.pathshala;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** The post screen and what it opens: PDF, audio and the full-screen gallery. */
public class PostTest extends AppTest {

    static BlogActivity openPost(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogActivity.class).putExtra("pageid", id);
        BlogActivity post = Robolectric.buildActivity(BlogActivity.class, intent).setup().get();
        idle();
        return post;
    }

    static int visibility(BlogActivity post, int id) {
        return post.findViewById(id).getVisibility();
    }

    @Test
    public void postShowsItsTextGalleryAndNeighbours() {
        BlogActivity post = openPost("1");
        assertEquals("Navkar Sutra", text(post.getWindow().getDecorView(), R.id.textView21));
        assertEquals("The Navkar is the first sutra learnt.", post.textViewData.getText().toString().trim());
        row(post.recyclerViewImageGallery, 0);
        assertEquals("1/3", text(post.getWindow().getDecorView(), R.id.textView13));
        assertEquals(View.GONE, visibility(post, R.id.button9));
        assertEquals(View.VISIBLE, visibility(post, R.id.imageView8));
        assertEquals(View.VISIBLE, visibility(post, R.id.imageView9));

        ((SeekBar) view(post, R.id.seekBar2)).setProgress(30);
        assertEquals(30 * post.getResources().getDisplayMetrics().scaledDensity, post.textViewData.getTextSize(), 0.01);

        view(post, R.id.button10).performClick();
        assertEquals("2", started(post).getStringExtra("pageid"));
        assertTrue(post.isFinishing());

        BlogActivity last = openPost("12");
        assertEquals(View.GONE, visibility(last, R.id.button10));
        view(last, R.id.imageView15).performClick();
        assertEquals("11", started(last).getStringExtra("pageid"));

        BlogActivity plain = openPost("2");
        assertEquals(View.GONE, visibility(plain, R.id.imageView8));
        assertEquals(View.GONE, visibility(plain, R.id.imageView9));
    }

    @Test
    public void deepLinkOpensThePostThatItNames() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.blog-app.example/blogpost?postid=13"));
        assertEquals(BlogActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        BlogActivity post = Robolectric.buildActivity(BlogActivity.class, link).setup().get();
        idle();
        assertEquals("Bhaktamar Stotra", post.textViewTitle.getText().toString());
    }

    @Test
    public void aPostThatIsGoneOpensEmptyAndShareDoesNothing() {
        BlogActivity post = openPost("999");
        assertEquals("", post.textViewTitle.getText().toString());
        assertEquals(View.GONE, visibility(post, R.id.button9));
        assertEquals(View.GONE, visibility(post, R.id.button10));
        view(post, R.id.imageView12).performClick();
        assertNull(started(post));
    }

    @Test
    public void shareSendsTheSavedFirstImageAndTheLink() throws Exception {
        BlogActivity post = openPost("1");
        ImageView first = row(post.recyclerViewImageGallery, 0).findViewById(R.id.imageView4);
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
        view(post, R.id.imageView12).performClick();

        Intent chooser = started(post);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Navkar Sutra\nhttps://www.blog-app.example/blogpost?postid=1", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jaldetra.pathshala.provider", stream.getAuthority());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "pathshala/1.png").length() > 0);
    }

    @Test
    public void pdfIsDownloadedToExternalStorageAndShown() throws Exception {
        BlogActivity post = openPost("1");
        view(post, R.id.imageView9).performClick();
        pdfViewer pdf = Robolectric.buildActivity(pdfViewer.class, started(post)).setup().get();
        idle();
        File saved = new File(Environment.getExternalStorageDirectory(), "pathshala/Navkar Sutra.pdf");
        assertEquals(saved, pdf.file);
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/pdf/navkar.pdf").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void audioPlaysWithTitleAndTextAndPauses() {
        BlogActivity post = openPost("1");
        view(post, R.id.imageView8).performClick();
        Intent audio = started(post);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getStringExtra("urlaudio")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        URLMediaPlayerActivity player = Robolectric.buildActivity(URLMediaPlayerActivity.class, audio).setup().get();
        idle();
        assertEquals("Navkar Sutra", player.textViewTitle.getText().toString());
        assertEquals("The Navkar is the first sutra learnt.", player.textViewContent.getText().toString().trim());
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("PAUSE", player.buttonPlay.getText().toString());

        player.buttonPlay.performClick();
        assertTrue(!player.mediaPlayer.isPlaying());
        assertEquals("PLAY", player.buttonPlay.getText().toString());
        player.buttonPlay.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void tappedGalleryImageOpensFullScreenOnIt() throws Exception {
        BlogActivity post = openPost("1");
        RecyclerView gallery = post.recyclerViewImageGallery;
        lay(gallery, 1000, 600);
        gallery.scrollBy(1000, 0);
        assertEquals("2/3", ((TextView) view(post, R.id.textView13)).getText().toString());
        gallery.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView4).performClick();

        Intent full = started(post);
        assertEquals(3, full.getStringArrayListExtra("imagelist").size());
        Fullscreenslider slider = Robolectric.buildActivity(Fullscreenslider.class, full).setup().get();
        lay(slider.recyclerViewFull, 1000, 600);
        assertEquals(1, ((LinearLayoutManager) slider.recyclerViewFull.getLayoutManager()).findFirstVisibleItemPosition());
        ImageView page = slider.recyclerViewFull.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView4);
        waitFor(() -> page.getDrawable() instanceof BitmapDrawable);
        assertTrue(page.getDrawable() instanceof BitmapDrawable);
    }
}
