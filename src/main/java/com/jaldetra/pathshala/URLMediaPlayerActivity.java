/*
 * Plays the audio stream named by the "urlaudio" extra, below the "title" text and the "content"
 * text rendered as HTML. The MediaPlayer prepares asynchronously. Its prepared listener starts
 * playback and enables the button, which from then on toggles between pause and play. The player
 * is released when the activity is destroyed.
 */
package com.jaldetra.pathshala;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * Plays a post's audio from its URL ("urlaudio"), with the post's title and text below.
 */
public class URLMediaPlayerActivity extends AppCompatActivity {

    TextView textViewTitle, textViewContent;
    Button buttonPlay;
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urlmedia_player);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewContent = findViewById(R.id.textViewContent);
        buttonPlay = findViewById(R.id.buttonPlay);

        Bundle extras = getIntent().getExtras();
        textViewTitle.setText(extras.getString("title"));
        textViewContent.setText(Html.fromHtml(extras.getString("content")));

        // The button stays off until the stream is prepared and starts playing.
        buttonPlay.setEnabled(false);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                buttonPlay.setEnabled(true);
                buttonPlay.setText("PAUSE");
            }
        });
        try {
            mediaPlayer.setDataSource(extras.getString("urlaudio"));
            // prepareAsync returns at once. If setDataSource throws, the error is only printed and
            // the button stays disabled.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label always names the next action: "PAUSE" while playing and "PLAY" while
                // paused.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    buttonPlay.setText("PLAY");
                } else {
                    mediaPlayer.start();
                    buttonPlay.setText("PAUSE");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources; the player must not be used after this call.
        mediaPlayer.release();
    }
}
