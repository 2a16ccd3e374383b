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

import b.b.c.j;

import c.d.a.b.d_2;
import c.d.a.b.e_2;
import c.d.a.b.f_2;
import c.d.a.b.g_2;
import c.d.a.b.h;
import c.d.a.b.m;
import app.ads.DeleteVideoListener;
import app.ads.Label;
import app.ads.MyCreationAdListener;

import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lists this app's saved videos from MediaStore in a grid, with thumbnails, delete and playback.
 */
public class MyCreationActivity extends j {
    public ImageButton backButton;
    public List<Label> videos = new ArrayList<Label>();
    public GridView gridView;
    public Cursor cursor;
    public MyCreationActivity.VideoAdapter videoAdapter;
    public d_2 imageLoader;
    public AdView adView;

    public com.facebook.ads.AdView facebookBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        AudienceNetworkAds.initialize(this);

        facebookBanner = new com.facebook.ads.AdView(this, getString(R.string.bannerFacebook), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.facebookAds);
        adContainer.addView(facebookBanner);
        MyCreationAdListener bannerAdListener = new MyCreationAdListener(this);
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = facebookBanner.buildLoadAdConfig()
                .withAdListener(bannerAdListener)
                .build();
        facebookBanner.loadAd(loadAdConfig);

        b.v.a_2.i(this, new c.c.b.b.a.v.c_2() {
            @Override
            public void a(c.c.b.b.a.v.b_2 initializationStatus) {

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
        e_2.b_2 cb = new e_2.b_2(getApplicationContext());
        // cb.g is set here, so the size-based default further down does not run for it.
        cb.g = new c.d.a.a.b.b.b_2();
        c.d.a.b.c_2.b_2 b = new c.d.a.b.c_2.b_2();
        b.h = true;
        b.i = true;
        Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
        if (bitmapConfig == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }
        b.k.inPreferredConfig = bitmapConfig;
        // RGB_565 is the bitmap format for the loader's default options. Row thumbnails build
        // their own options in getView.
        b.q = new c.d.a.b.p.b_2(400);
        c.d.a.b.c_2 defaultOptions = b.a();
        cb.l = defaultOptions;

        // Each builder field that is still null gets a default. A field that was already set keeps
        // its value, and the paired flag is set instead.
        if (cb.b == null) {
            cb.b = c.c.b.c.a_2.f(3, 3, 1);
        } else {
            cb.d = true;
        }
        if (cb.c == null) {
            cb.c = c.c.b.c.a_2.f(3, 3, 1);
        } else {
            cb.e = true;
        }
        if (cb.h == null) {
            if (cb.i == null) {
                cb.i = new c.d.a.a.a.c.a_2();
            }

            Context context = cb.a;
            c.d.a.a.a.c.a_2 diskCacheFileNameGenerator = cb.i;
            File rootDirectory = c.c.b.c.a_2.j(context, false);
            File cacheDirectory = new File(rootDirectory, "uil-images");
            // Cached files go in a "uil-images" subfolder. If that folder neither exists nor can
            // be created, the root cache folder is used.
            if (!(cacheDirectory.exists() || cacheDirectory.mkdir())) {
                cacheDirectory = rootDirectory;
            }
            File individualCacheDirectory = c.c.b.c.a_2.j(context, true);
            cb.h = new c.d.a.a.a.b.b_2(individualCacheDirectory, cacheDirectory, diskCacheFileNameGenerator);
        }
        if (cb.g == null) {
            Context context2 = cb.a;
            ActivityManager am = ((ActivityManager) context2.getSystemService("activity"));
            int memoryClass = am.getMemoryClass();
            // Large heap flag of the application
            if ((context2.getApplicationInfo().flags & 1048576) != 0) {
                memoryClass = am.getLargeMemoryClass();
            }
            // getMemoryClass reports megabytes, so this takes one eighth of the heap in bytes. For
            // example, 192 MB gives 1048576 * 192 / 8 = 25165824 bytes.
            int memoryCacheSize = 1048576 * memoryClass / 8;
            cb.g = new c.d.a.a.b.b.a_2(memoryCacheSize);
        }
        if (cb.j == null) {
            Context context3 = cb.a;
            cb.j = new c.d.a.b.q.a_2(context3);
        }
        if (cb.k == null) {
            cb.k = new c.d.a.b.o.a_2(false);
        }
        if (cb.l == null) {
            cb.l = new c.d.a.b.c_2.b_2().a();
        }
        e_2 config = new e_2(cb, null);
        imageLoader = d_2.b();
        // The loader is process-wide, so the first configuration wins. Reopening this activity
        // only logs a warning and keeps the earlier configuration.
        synchronized (imageLoader) {
            if (imageLoader.c == null) {
                c.d.a.c.c_2.a("Initialize ImageLoader with configuration");
                imageLoader.d = new g_2(config);
                imageLoader.c = config;
            } else {
                c.d.a.c.c_2.c(5, null, "Try to initialize ImageLoader which had already been initialized before. To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.");
            }
        }
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
        // Matches videos whose file path contains the images_folder string, newest first by
        // descending _ID. managedQuery ties the cursor to this activity's lifecycle.
        cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA
                + " like ? ", new String[]{"%" + getResources().getString(R.string.images_folder) + "%"}, MediaStore.Video.Media._ID + " DESC");

        cursor.moveToFirst();

        if (cursor.moveToFirst()) {
            do {

                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String path = getFilePath(getApplicationContext(), uri);
                File tmp = new File(path);
                // Rows whose file is gone from disk are left out, so the grid only shows files
                // that still exist.
                if (tmp.exists()) {
                    videos.add(new Label(name, uri.toString(), path));
                }
            } while (cursor.moveToNext());
        }
        videoAdapter = new MyCreationActivity.VideoAdapter();
        gridView.setAdapter(videoAdapter);


    }

    /**
     * Looks up the file path stored in the DATA column for a content URI. The cursor is closed in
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

    /**
     * Back starts MainActivity explicitly and finishes this screen, so it is not left on the
     * stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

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
            // Rows have no stable id, so the id is just the list position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so no listener or
            // image target carries over from an earlier row.
            convertView = getLayoutInflater().inflate(R.layout.custom_video_view, parent, false);

            LinearLayout l1 = (LinearLayout) convertView.findViewById(R.id.l1);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            final ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.deleteIcon);

            final Label video = videos.get(position);
            c.d.a.b.c_2.b_2 b = new c.d.a.b.c_2.b_2();
            b.b = R.color.purple_500;
            b.h = true;
            b.i = true;
            b.j = 6;
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            if (config == null) {
                throw new IllegalArgumentException("bitmapConfig can't be null");
            }
            b.k.inPreferredConfig = config;
            b.l = 100;
            b.q = new c.d.a.b.p.c_2(0);
            c.d.a.b.c_2 defaultOptions = b.a();
            imageLoader = d_2.b();

            // Display the video thumbnail in the item's image view
            String imageUri = video.uri;
            c.d.a.b.r.b_2 imageAware = new c.d.a.b.r.b_2(imageView);
            // The loader must already hold a configuration. onCreate sets it before the adapter is
            // attached.
            if (imageLoader.c == null) {
                throw new IllegalStateException("ImageLoader must be init with configuration before using");
            }
            c.d.a.b.s.b_2 loadingListener = imageLoader.e;
            // With an empty URI, the view's pending key is dropped and the empty drawable or null
            // is shown in its place.
            if (TextUtils.isEmpty(imageUri)) {
                imageLoader.d.e.remove(Integer.valueOf(imageAware.a()));
                imageAware.e();
                Drawable emptyDrawable = defaultOptions.e;
                if (emptyDrawable != null || defaultOptions.b != 0) {
                    Resources resources = imageLoader.c.a;
                    int emptyRes = defaultOptions.b;
                    imageAware.c(emptyRes != 0 ? resources.getDrawable(emptyRes) : emptyDrawable);
                } else {
                    imageAware.c(null);
                }
                imageAware.e();
            } else {
                DisplayMetrics displayMetrics = imageLoader.c.a.getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                c.d.a.b.n.c_2 maxImageSize = c.d.a.c.a_2.a;

                // Target size: the view's size if known, else its max size, else the screen size
                View targetView = imageAware.a.get();
                int viewWidth;
                if (targetView != null) {
                    ViewGroup.LayoutParams params = targetView.getLayoutParams();
                    // Measured size is only trusted when checked via imageAware.b and the layout
                    // param is not WRAP_CONTENT. Otherwise the layout param value is tried next.
                    if (imageAware.b && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        viewWidth = targetView.getWidth();
                    } else {
                        viewWidth = 0;
                    }
                    if (viewWidth <= 0 && params != null) {
                        viewWidth = params.width;
                    }
                } else {
                    viewWidth = 0;
                }
                if (viewWidth <= 0) {
                    ImageView targetImageView = (ImageView) imageAware.a.get();
                    if (targetImageView != null) {
                        // If nothing is known yet, the ImageView's max width is read by field
                        // name. The screen size is kept when that is also not positive.
                        viewWidth = c.d.a.b.r.b_2.d(targetImageView, "mMaxWidth");
                    }
                }
                if (viewWidth > 0) {
                    width = viewWidth;
                }
                View heightView = imageAware.a.get();
                int viewHeight;
                if (heightView != null) {
                    ViewGroup.LayoutParams params = heightView.getLayoutParams();
                    if (imageAware.b && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        viewHeight = heightView.getHeight();
                    } else {
                        viewHeight = 0;
                    }
                    if (viewHeight <= 0 && params != null) {
                        viewHeight = params.height;
                    }
                } else {
                    viewHeight = 0;
                }
                if (viewHeight <= 0) {
                    ImageView targetImageView = (ImageView) imageAware.a.get();
                    if (targetImageView != null) {
                        viewHeight = c.d.a.b.r.b_2.d(targetImageView, "mMaxHeight");
                    }
                }
                if (viewHeight > 0) {
                    height = viewHeight;
                }
                c.d.a.b.n.c_2 targetSize = new c.d.a.b.n.c_2(width, height);
                // The key includes the target size, so the same video shown at two sizes is cached
                // twice. For example, uri + "_360x1920".
                String memoryCacheKey = imageUri + "_" + width + "x" + height;
                // The view is mapped to its newest key, so a later request for the same view
                // replaces an earlier one.
                imageLoader.d.e.put(imageAware.a(), memoryCacheKey);
                imageAware.e();
                Bitmap bitmap = imageLoader.c.i.a(memoryCacheKey);
                if (bitmap == null || bitmap.isRecycled()) {
                    // Not in the memory cache: show the loading image and load it
                    Drawable loadingDrawable = defaultOptions.d;
                    if (loadingDrawable != null || defaultOptions.a != 0) {
                        Resources resources = imageLoader.c.a;
                        int loadingRes = defaultOptions.a;
                        if (loadingRes != 0) {
                            loadingDrawable = resources.getDrawable(loadingRes);
                        }
                        imageAware.c(loadingDrawable);
                    } else if (defaultOptions.g) {
                        imageAware.c(null);
                    }
                    g_2 engine = imageLoader.d;
                    // One lock per URI is shared by every load of that URI. It is created on first
                    // use and kept in the engine's map.
                    ReentrantLock lock = engine.f.get(imageUri);
                    if (lock == null) {
                        lock = new ReentrantLock();
                        engine.f.put(imageUri, lock);
                    }
                    h loadingInfo = new h(imageUri, imageAware, targetSize, memoryCacheKey, defaultOptions, loadingListener, null, lock);
                    Handler handler = d_2.a(defaultOptions);
                    c.d.a.b.l loadTask = new c.d.a.b.l(imageLoader.d, loadingInfo, handler);
                    // When defaultOptions.s is set, the task runs on the calling thread. Otherwise
                    // it is handed to the engine's executor.
                    if (defaultOptions.s) {
                        loadTask.run();
                    } else {
                        g_2 taskEngine = imageLoader.d;
                        taskEngine.d.execute(new f_2(taskEngine, loadTask));
                    }
                } else {
                    c.d.a.c.c_2.a("Load image from memory cache [%s]", memoryCacheKey);
                    // On a cache hit, the display goes through a task only when defaultOptions.p
                    // is set. Otherwise the bitmap is shown straight away through
                    // defaultOptions.q.
                    if (defaultOptions.p != null) {
                        g_2 engine = imageLoader.d;
                        ReentrantLock lock = engine.f.get(imageUri);
                        if (lock == null) {
                            lock = new ReentrantLock();
                            engine.f.put(imageUri, lock);
                        }
                        h loadingInfo = new h(imageUri, imageAware, targetSize, memoryCacheKey, defaultOptions, loadingListener, null, lock);
                        Handler handler = d_2.a(defaultOptions);
                        m displayTask = new m(imageLoader.d, bitmap, loadingInfo, handler);
                        if (defaultOptions.s) {
                            displayTask.run();
                        } else {
                            g_2 taskEngine = imageLoader.d;
                            taskEngine.a();
                            taskEngine.c_4.execute(displayTask);
                        }
                    } else {
                        defaultOptions.q.a(bitmap, imageAware, c.d.a.b.n.d_2.MEMORY_CACHE);
                        imageAware.e();
                    }
                }
            }


            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's URI and position go to the confirm dialog, where
                    // DeleteVideoListener handles YES.
                    deleteVideo(video.uri, position);
                }
            });

            l1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyCreationActivity.this, ViewVideoActivity.class);
                    // The viewer receives a file path string, not the content URI.
                    intent.putExtra("videourl", "" + new File(getFilePath(getApplicationContext(), Uri.parse(video.uri))));
                    startActivity(intent);
                    // This screen is finished, so the list is only queried again when a new
                    // instance is started.
                    finish();
                }
            });
            return convertView;
        }

        private void deleteVideo(String videoUri, final int position) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MyCreationActivity.this);
            builder.setMessage("Really want to delete this video?");
            builder.setPositiveButton("YES", new DeleteVideoListener(MyCreationActivity.this, videoUri, position));
            // NO has no listener, so it only closes the dialog.
            builder.setNegativeButton("NO", null);
            builder.show();

        }

    }
}
