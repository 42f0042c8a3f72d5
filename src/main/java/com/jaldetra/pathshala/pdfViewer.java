/*
 * Downloads the PDF whose URL and title come in as intent extras into a "pathshala" folder on
 * external storage, then shows it in a PDFView. DownloadFile sets the shared file field on the
 * background thread, and onPostExecute loads it only if it still exists. Without extras nothing is
 * downloaded.
 */
package com.jaldetra.pathshala;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class pdfViewer extends AppCompatActivity {

    String postpdf,posttitle;
    PDFView pdfview;
    /**
     * Target file, set only after the path check passes; it stays null if the title resolves
     * outside the folder.
     */
    File file;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            postpdf = extras.getString("postpdf");
            posttitle = extras.getString("title");
            pdfview=findViewById(R.id.mypdf);
           new DownloadFile().execute();
        }
    }

    private class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            dialog.dismiss();
            // file is null after a rejected title and missing after a failed download, and either
            // case leaves the viewer empty.
            if (file != null && file.exists()) {
                pdfview.fromFile(file).load();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new progresdailog().progressdialogshow(pdfViewer.this);
            dialog.show();


        }

        private static final int  MEGABYTE = 1024 * 1024;
        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = postpdf;
            String fileName = posttitle;
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "pathshala");
            // mkdir returns false when the folder already exists; the download goes ahead either
            // way.
            folder.mkdir();
            // The title becomes the file name, e.g. "Notes" gives pathshala/Notes.pdf.
            File target = new File(folder, fileName + ".pdf");
            try {
                String basePath = folder.getCanonicalPath() + File.separator;
                // Canonical paths resolve ".." and links, so a title like "../x" lands outside the
                // folder and the download is skipped. The trailing separator keeps a sibling
                // folder such as pathshala2 from matching the prefix.
                if (!target.getCanonicalPath().startsWith(basePath)) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            file = target;
            try {
                // Removes a copy left by an earlier view, so the new download starts from an empty
                // file.
                if(file.exists()){
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                URL url = new URL(fileUrl);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                InputStream inputStream = new BufferedInputStream(url.openStream());
                OutputStream outputStream = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
                // A partial file is no PDF: onPostExecute loads only a file that exists.
                file.delete();
            }
            return null;
        }


    }


}
