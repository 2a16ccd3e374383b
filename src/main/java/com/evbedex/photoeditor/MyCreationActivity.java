/*
 * Lists the device's videos whose stored path contains the app's images_folder name, newest first,
 * as a grid of thumbnails. onCreate queries MediaStore and resolves each row's content URI to a
 * file path through getFilePath. Only rows whose file still exists go into the shared videos list.
 * VideoAdapter renders that list with the singleton ImageLoader. Tapping a cell opens
 * ViewVideoActivity with the resolved path, and the delete icon asks for confirmation before
 * handing the URI and position to DeleteVideoListener.
 */
package com.evbedex.photoeditor;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.ads.DeleteVideoListener;
import app.ads.Label;
import app.ads.MyCreationAdListener;

import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MyCreationActivity extends AppCompatActivity {
    public ImageButton backButton;
    /**
     * Filled once in onCreate. The adapter reads each Label's text as the content URI for
     * thumbnails, playback and deletion.
     */
    public List<Label> videos = new ArrayList<Label>();
    public GridView gridView;
    public Cursor cursor;
    public MyCreationActivity.VideoAdapter videoAdapter;
    public ImageLoader imageLoader;
    public AdView bannerAd;

    public com.facebook.ads.AdView facebookBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        AudienceNetworkAds.initialize(this);

        // Same Audience Network banner as the home screen, but its events go to
        // MyCreationAdListener.
        facebookBanner = new com.facebook.ads.AdView(this, getString(R.string.bannerFacebook), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.facebookAds);
        adContainer.addView(facebookBanner);
        MyCreationAdListener bannerAdListener = new MyCreationAdListener(this);
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = facebookBanner.buildLoadAdConfig()
                .withAdListener(bannerAdListener)
                .build();
        facebookBanner.loadAd(loadAdConfig);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        gridView = (GridView) findViewById(R.id.list);
        backButton = (ImageButton) findViewById(R.id.btnbackpress1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Image loader configuration with its default display options
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        // WeakMemoryCache lets the garbage collector reclaim cached bitmaps. RGB_565 uses 2 bytes
        // per pixel instead of the 4 that ARGB_8888 uses.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imageLoader = ImageLoader.getInstance();
        // The singleton must be initialized before any displayImage call in the adapter.
        imageLoader.init(config);
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
        // The LIKE pattern wraps the folder name in %, so any path containing it matches anywhere.
        // Sorting by _ID descending puts the most recently added rows first. Because the cursor
        // comes from managedQuery, its lifecycle is tied to the activity.
        cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA
                + " like ? ", new String[]{"%" + getResources().getString(R.string.images_folder) + "%"}, MediaStore.Video.Media._ID + " DESC");

        cursor.moveToFirst();

        // On an empty result moveToFirst returns false, so the list stays empty and the grid shows
        // no cells.
        if (cursor.moveToFirst()) {
            do {

                // The row id is appended to the external video URI; for example, id 42 gives that
                // URI followed by /42.
                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String path = getFilePath(getApplicationContext(), uri);
                // Skips rows whose file is gone from disk even though the MediaStore row remains.
                File tmp = new File(path);
                if (tmp.exists()) {
                    videos.add(new Label(name, uri.toString(), path));
                }
            } while (cursor.moveToNext());
        }
        videoAdapter = new MyCreationActivity.VideoAdapter();
        gridView.setAdapter(videoAdapter);


    }

    /**
     * Queries the single row behind uri and returns its DATA column. That column name is shared
     * across MediaStore media tables, so it also works for a video URI. The cursor is closed in
     * finally, even when the lookup throws.
     */
    public String getFilePath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens a new MainActivity and finishes this screen.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Exposes the videos list to the grid, using the position as the item id.
     */
    public class VideoAdapter extends BaseAdapter {
        public VideoAdapter() {

        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated for every position; convertView is not reused.
            convertView = getLayoutInflater().inflate(R.layout.custom_video_view, parent, false);

            LinearLayout l1 = (LinearLayout) convertView.findViewById(R.id.l1);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            final ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.deleteIcon);

            final Label video = videos.get(position);
            // The placeholder for an empty URI is the purple_500 color. Loading starts after a 100
            // ms delay, images are stretched to the view, and the corner radius is 0.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.color.purple_500)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .delayBeforeLoading(100)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            imageLoader = ImageLoader.getInstance();

            // Display the video thumbnail in the item's image view
            String imageUri = video.text;
            // The loader decodes a thumbnail from the content URI held in the Label's text.
            imageLoader.displayImage(imageUri, imageView, defaultOptions);


            // Both the URI and the grid position go to the confirmation dialog, so the listener
            // can act on the right entry.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteVideo(video.text, position);
                }
            });

            l1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyCreationActivity.this, ViewVideoActivity.class);
                    // The URI is resolved to a file path again and passed as the "videourl" extra.
                    // This screen is then finished, so back from the player does not return here.
                    intent.putExtra("videourl", "" + new File(getFilePath(getApplicationContext(), Uri.parse(video.text))));
                    startActivity(intent);
                    finish();
                }
            });
            return convertView;
        }

        /**
         * YES hands the URI and position to DeleteVideoListener; NO has no listener and only
         * closes the dialog.
         */
        private void deleteVideo(String videoUri, final int position) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MyCreationActivity.this);
            builder.setMessage("Really want to delete this video?");
            builder.setPositiveButton("YES", new DeleteVideoListener(MyCreationActivity.this, videoUri, position));
            builder.setNegativeButton("NO", null);
            builder.show();

        }

    }
}
