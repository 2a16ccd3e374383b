/*
 * Turns a picked or shared image into a stored Project and lets the user edit it by touch, with
 * the tool mode deciding what each gesture does: add layers, place fixed points, paint or erase a
 * mask, or select layers. Each touch is mapped from view to image coordinates, handled per down,
 * move and up for the current mode, and followed by redraw, which builds renderedBitmap from the
 * project image, layers, temporary layer, mask buffer, selection rectangle and brush outline, then
 * shows it in zoomView and the magnifier. The activity shares state through static singletons
 * (instance, HistoryManager.instance, MaskTool.instance, Editor.instance). openProject must run
 * before touches or redraw do anything, because hasProject and editor are only set there. Picking
 * a gallery image and saving can first show an interstitial ad; pendingAction records which of the
 * two to run when the Audience Network ad is dismissed.
 */
package com.evbedex.photoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.ads.AddAnimationAdLoader;
import app.animation.mask.AppState;
import app.animation.mask.Editor;
import app.animation.mask.HistoryManager;
import app.animation.mask.ImageUtils;
import app.animation.mask.MaskTool;
import app.animation.editor.model.Layer;
import app.animation.editor.model.Project;
import app.animation.editor.model.ProjectDatabase;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.evbedex.photoeditor.Views.LupaView;
import com.evbedex.photoeditor.Views.ZoomView;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AddAnimationActivity extends AppCompatActivity {

    /**
     * Request code handed to ImageUtils.requestPermissions from both onCreate and pickImage, and
     * compared in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 2;
    /**
     * Request code for the gallery chooser; onActivityResult only loads the returned image when it
     * sees this code with RESULT_OK.
     */
    private static final int PICK_IMAGE_RESULT = 1;

    /**
     * Set in onCreate; the save menu action uses it as the Toast context.
     */
    public static AddAnimationActivity instance;

    public ImageView chooseImage;
    public Menu menu;
    /**
     * An AdMob interstitial despite its name; this class only reads it, showing it as the second
     * choice when the Audience Network ad is not loaded.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd rewardedAd;

    /**
     * emptyHint is visible while no project is shown; the save action checks its visibility to
     * decide whether an image has been chosen yet.
     */
    public RelativeLayout mainLayout, emptyHint;

    // project
    public boolean hasProject = false;
    /**
     * The open project; its scaleFactor converts between the stored mask size and the display size
     * in openProject and setScaledBitmap.
     */
    public Project project;
    /**
     * Fetched in the constructor so the final field is set before onCreate; loadLastProject also
     * locks on it while querying.
     */
    public final ProjectDatabase projectStore;

    // editor
    public Editor editor;
    /**
     * The latest composite built by redraw; PreviewCallback takes its width and height as the
     * canvas size for preview overlays.
     */
    public Bitmap renderedBitmap;

    // shape
    public Layer activeShape;
    /**
     * Holds the layers created during one random-mode drag, so the up event can record them in
     * history together.
     */
    public List<Layer> shapeList = new CopyOnWriteArrayList<>();
    /**
     * Set on down and cleared on up; move events are ignored while it is false.
     */
    public boolean isTouching = false;

    // zoom
    public HistoryManager history;
    /**
     * Image coordinates of the last down event, used as the start point for the tool's first step.
     */
    public float downX, downY;

    // tool
    public MaskTool toolManager;
    /**
     * Copy of the mask bitmap taken at the start of a brush stroke; it is handed to history when
     * the stroke ends.
     */
    public Bitmap backupBitmap;

    // UI
    public RelativeLayout createButton;
    public LinearLayout bottomPlayButton;
    public ImageView detailImage, playPauseIcon;

    public LupaView magnifier;
    public ZoomView zoomView;

    public InterstitialAd interstitialAd;
    /**
     * Either "gallery" or "save"; set just before an ad is shown and read in the Audience Network
     * dismissal handler to continue the interrupted action.
     */
    public String pendingAction;

    public PermissionCallback permissionCallback;


    /**
     * The store is looked up once per activity object, before any lifecycle callback runs.
     */
    public AddAnimationActivity() {
        projectStore = ProjectDatabase.getInstance(this);
    }

    static {
        // Allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so updateMenuIcons can be called again from the touch handler and openProject; it
        // stays null until the menu is inflated.
        this.menu = menu;

        getMenuInflater().inflate(R.menu.menu, menu);
        updateMenuIcons(menu);
        return true;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the views, ads, tool singletons and the touch handler, then either opens an
        // image shared to the app or asks for storage permissions, which leads to the last
        // project.
        super.onCreate(savedInstanceState);
        this.getResources().getDisplayMetrics();
        // The status bar color API exists only from API 21; the same fixed color is applied to the
        // action bar further down.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#e54817"));
        }
        setContentView(R.layout.activity_add_animation);

        // Starts Audience Network and immediately begins loading its interstitial; AdMob is
        // initialized with a listener that does nothing.
        AudienceNetworkAds.initialize(this);
        loadInterstitialAd();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });

        LinearLayout allToolsLayout = (LinearLayout) findViewById(R.id.allToolsLayout);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e54817")));

        emptyHint = findViewById(R.id.sp_ext);
        emptyHint.setVisibility(View.VISIBLE);
        // Tapping the empty-state hint opens the image picker straight away, with no ad in front
        // of it.
        emptyHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(AddAnimationActivity.this);
            }
        });

        createButton=findViewById(R.id.create);
        // Ad order: a loaded Audience Network interstitial first, then the AdMob one if present,
        // otherwise the picker opens at once. With an ad, pendingAction = "gallery" lets the
        // dismissal handler open the picker afterwards.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded()) {
                    pendingAction = "gallery";
                    interstitialAd.show();
                } else {
                    if (rewardedAd != null) {
                        pendingAction = "gallery";
                        rewardedAd.show(AddAnimationActivity.this);
                    } else {
                        pickImage(AddAnimationActivity.this);
                    }
                }
            }
        });

        // Published statically before the managers are wired, since MaskTool and AppState receive
        // this activity here.
        instance = this;
        AppState.instance = new AppState(this);

        mainLayout = (RelativeLayout)findViewById(R.id.layoutPrincipal);
        zoomView = (ZoomView) findViewById(R.id.imageView);

        detailImage = findViewById(R.id.imageDetalhesTools);
        detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        chooseImage=findViewById(R.id.chooseimg);

        // Keeps touches and redraw inert until openProject succeeds.
        hasProject = false;

        mainLayout.setBackgroundColor(getResources().getColor(R.color.white));

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage(AddAnimationActivity.this);
            }
        });
        playPauseIcon=findViewById(R.id.mPlayPauseBottom);
        bottomPlayButton=findViewById(R.id.bottom_play);
        // Toggles the preview: stops it if it is playing, otherwise clears any selection and
        // starts playback.
        bottomPlayButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toolManager.clearSelection();
                if (toolManager.previewing)
                    toolManager.dismiss();
                else
                    toolManager.startPlayback();
            }
        });
        detailImage.setVisibility(View.VISIBLE);


        // Configuration Magnifier View
        magnifier = findViewById(R.id.imageZoom);
        // Hidden until a fixed-point or brush tool is touched; the up event hides it again.
        magnifier.setVisibility(View.GONE);

        zoomView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // managers
        if(HistoryManager.instance == null) {
            // Only created when absent, so history held in the static field outlives this activity
            // object and a recreated activity reuses it.
            HistoryManager.instance = new HistoryManager();
        }
        history = HistoryManager.instance;

        if(MaskTool.instance == null) {
            // The tool singleton is reused like history, but its activity pointer is set again and
            // its state reset on every create.
            MaskTool.instance = new MaskTool();
        }
        MaskTool.activity = this;
        MaskTool.instance.setToInitialState();

        MaskTool tool = MaskTool.instance;
        int mode = tool.mode;
        toolManager = tool;
        // Receives preview frames from the tool and draws them into detailImage.
        tool.callback = new PreviewCallback(this);

        zoomView.setScaleListener(new ZoomScaleListener(this));

        zoomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returning false without a project leaves the event unconsumed, so no
                // down/move/up sequence is tracked.
                if (!hasProject)
                    return false;

                Drawable dr = zoomView.getDrawable();
                Rect bounds = dr.getBounds();
                int dX = (zoomView.getWidth()-bounds.right)/2;
                int dY = (zoomView.getHeight()-bounds.bottom)/2;

                // While the preview plays, touches are not consumed and cannot edit.
                if (toolManager.previewing)
                    return false;

                // map the touch point into image coordinates
                int index = e.getActionIndex();
                // Maps the touch into bitmap space by inverting the view's image matrix and then
                // adding the scroll offset. Example: a matrix that scales by 2 and translates by
                // (100, 50), with no scroll, maps a touch at (300, 250) to (100, 100).
                float[] coords = new float[] { e.getX(index), e.getY(index) };
                Matrix matrix = new Matrix();
                zoomView.getImageMatrix().invert(matrix);
                matrix.postTranslate(zoomView.getScrollX(), zoomView.getScrollY());
                matrix.mapPoints(coords);

                final float x = coords[0];
                final float y = coords[1];
                // building temp guidelines
                final Layer tempLayer = new Layer(x,y,true);

                // Both sub-tool panels are hidden on every touch event, not only on down.
                toolManager.maskSubTool.setVisibility(View.INVISIBLE);
                toolManager.speedSubTool.setVisibility(View.INVISIBLE);

                Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
                outline.setStyle(Paint.Style.FILL);
                outline.setFilterBitmap(true);
                outline.setColor(Color.RED);

                float scale = zoomView.getZoomScale();
                MaskTool.MaskBuffer buffer = toolManager.buffer;
                outline.setMaskFilter(buffer != null ? buffer.createBlurFilter(scale) : null);

                // getAction() is compared whole, so pointer-down and pointer-up events from a
                // second finger match none of the branches and fall through to return false.
                if(e.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Arms the move branch; up disarms it.
                    isTouching = true;

                    // Update Down
                    downX = x;
                    downY = y;

                    // Touched positions
                    activeShape = new Layer(x, y, true);

                    // case Touch down
                    switch (toolManager.mode) {
                        // Figure mode swaps the placeholder for a non-fixed layer at the down
                        // point and adds it to both the project store and the frame buffer only
                        // when editor.hitTest rejects it; activeShape is set either way and later
                        // gets moved and saved on up.
                        case 1: // figure
                            activeShape = new Layer(downX, downY, false);
                            if(!editor.hitTest(activeShape)) {

                                project.addLayer(projectStore,activeShape);
                                editor.frameBuffer.addLayer(activeShape);
                            }
                            break;

                        case 2: // fixed point
                            // Fixed-point mode moves the magnifier away from the finger, shows it
                            // focused on the image point and sets editor.tempLayer; the redraw
                            // after the switch is the first to draw that layer.
                            adjustLupaPosition(AddAnimationActivity.this, downX, downY);
                            redraw();
                            // show magnifier tool
                            magnifier.focusX = x;
                            magnifier.focusY = y;
                            magnifier.setVisibility(View.VISIBLE);

                            editor.tempLayer = tempLayer;
                            break;

                        case 3: // erase brush
                            // Erase mode shows the brush outline and copies the current mask
                            // bitmap before the first dab, so history gets the state from before
                            // the stroke as a separate bitmap.
                            adjustLupaPosition(AddAnimationActivity.this, x, y);
                            toolManager.showBrush = true;

                            // backup the current bitmap into memory
                            backupBitmap = MaskTool.currentBitmap();
                            if (backupBitmap != null) {
                                backupBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            // create and start applying erase to new bitmap
                            toolManager.createEraseBitmap(downX, downY, zoomView.getZoomScale());

                            redraw();
                            // show magnifier tool
                            magnifier.focusX = x;
                            magnifier.focusY = y;
                            magnifier.setVisibility(View.VISIBLE);
                            break;

                        case 4: // select
                            // Select mode starts by clearing any earlier selection; the rectangle
                            // is built during move.
                            toolManager.clearSelection();
                            break;

                        case 5: // random
                            // Circle Size - to Random
                            activeShape = new Layer(downX, downY, false);
                            if(!editor.hitTest(activeShape)) {

                                project.addLayer(projectStore,activeShape);
                                editor.frameBuffer.addLayer(activeShape);
                                shapeList = new CopyOnWriteArrayList<>();
                                shapeList.add(activeShape);
                            }
                            break;

                        case 6: // mask brush
                            // Mask-brush mode mirrors erase mode but paints with createMaskBitmap;
                            // the backup is likewise taken before the first dab.
                            adjustLupaPosition(AddAnimationActivity.this, x, y);
                            toolManager.showBrush = true;

                            // backup the current bitmap into memory
                            backupBitmap = MaskTool.currentBitmap();
                            if (backupBitmap != null) {
                                backupBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            // create and start applying mask to new bitmap
                            toolManager.createMaskBitmap(downX, downY, zoomView.getZoomScale());

                            redraw();
                            // show magnifier tool
                            magnifier.focusX = x;
                            magnifier.focusY = y;
                            magnifier.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                    }

                    // Every down ends with a redraw and consumes the event, which keeps the
                    // following move and up events coming to this listener.
                    redraw();
                    return true;
                }
                else if (e.getAction() == MotionEvent.ACTION_MOVE)
                {
                    // check if touching is allowed
                    if (!isTouching)
                        return true;

                    // get movement
                    final float mx = e.getX();
                    // mx and my are raw view coordinates, used only to place the magnifier because
                    // adjustLupaPosition compares against view sizes; the tools use the mapped x
                    // and y.
                    final float my = e.getY();

                    switch (toolManager.mode)
                    {
                        case 1: // figure
                            // The figure layer follows the finger; it is only persisted on up.
                            activeShape.snapTo(x, y);
                            break;
                        case 2: // fixed point
                            // tempLayer is a fresh layer at the current point on every event, so
                            // replacing editor.tempLayer makes the drawn point follow the finger.
                            adjustLupaPosition(AddAnimationActivity.this, mx, my);
                            redraw();
                            magnifier.focusX = x;
                            magnifier.focusY = y;
                            editor.tempLayer = tempLayer;
                            break;
                        case 3: // erase brush
                            // adjust position
                            adjustLupaPosition(AddAnimationActivity.this, mx, my);
                            // apply erase to mask buffer
                            toolManager.createEraseBitmap(x, y, zoomView.getZoomScale());
                            redraw();
                            magnifier.focusX = x;
                            magnifier.focusY = y;
                            break;
                        case 4: // select
                            // Selects layers using the down point (activeShape) and the current
                            // point (tempLayer) with the inverse zoom scale, then scans the frame
                            // buffer so the delete control shows only while at least one layer is
                            // selected.
                            toolManager.selectInside(activeShape,tempLayer,1/zoomView.getZoomScale());
                            boolean hasSelectedLayer = false;
                            for (Layer shape : editor.frameBuffer.layers)
                            {
                                if (shape.selected)
                                {
                                    hasSelectedLayer = true;
                                    break;
                                }
                            }
                            if (!hasSelectedLayer) {
                                toolManager.setDeleteVisible(false);
                            }
                            else {
                                toolManager.setDeleteVisible(true);
                            }
                            break;
                        case 5: // random
                            activeShape.snapTo(x, y);
                            // A new layer starts once distanceTo reaches sequenceSize divided by
                            // the zoom scale; for example sequenceSize 40 at zoom 2 needs a
                            // distance of 20 image units. The finished layer is saved, and the new
                            // one begins at the finger and is added to the project, frame buffer
                            // and shapeList.
                            double distanceRandom = activeShape.distanceTo(tempLayer);
                            if(distanceRandom >= toolManager.sequenceSize/zoomView.getZoomScale()){
                                project.updateLayer(projectStore,activeShape);
                                activeShape = new Layer(x, y, false);

                                project.addLayer(projectStore,activeShape);
                                editor.frameBuffer.addLayer(activeShape);
                                shapeList.add(activeShape);
                            }
                            break;
                        case 6: // mask brush
                            // adjust position
                            adjustLupaPosition(AddAnimationActivity.this, mx, my);
                            // apply mask to mask buffer
                            toolManager.createMaskBitmap(x, y, zoomView.getZoomScale());
                            redraw();
                            magnifier.focusX = x;
                            magnifier.focusY = y;
                            break;
                        default:
                            break;
                    }

                    redraw();
                    return true;
                }
                else if (e.getAction() == MotionEvent.ACTION_UP)
                {
                    // update touching
                    isTouching = false;
                    // The magnifier is hidden on every up, whatever the mode.
                    magnifier.setVisibility(View.INVISIBLE);

                    switch (toolManager.mode)
                    {
                        case 1: // figure
                            // Final position, saved to the store, and one history entry for the
                            // single layer.
                            activeShape.snapTo(x,y);
                            project.updateLayer(projectStore,activeShape);
                            history.recordLayer(activeShape, true);
                            break;
                        case 2: // fixed point
                            // The temporary point becomes a real layer in store, frame buffer and
                            // history; clearing editor.tempLayer stops redraw from drawing it a
                            // second time.
                            project.addLayer(projectStore, tempLayer);
                            editor.frameBuffer.addLayer(tempLayer);
                            history.recordLayer(tempLayer, true);
                            editor.tempLayer = null;
                            break;
                        case 3: // erase brush
                            // The edited mask is written back at project scale and saved in the
                            // background, and the backup from the down event goes to history with
                            // the flag set to true.
                            toolManager.showBrush = false;

                            // get edited bitmap
                            final Bitmap bitmap = MaskTool.currentBitmap();

                            // set bitmap to editor
                            setScaledBitmap(AddAnimationActivity.this, bitmap);
                            history.recordBitmap(backupBitmap,true);
                            break;
                        case 4: // select
                            // One last selection pass at the release point, then the selection
                            // flag is dropped so redraw stops drawing the dashed rectangle.
                            toolManager.selectInside(activeShape,tempLayer,1/zoomView.getZoomScale());
                            toolManager.hasSelection = false;
                            break;
                        case 5: // random
                            // Every layer made during the drag goes to history as one recordLayers
                            // call.
                            activeShape.snapTo(x,y);
                            project.updateLayer(projectStore,activeShape);
                            history.recordLayers(shapeList, true);
                            break;
                        case 6: // mask brush
                            toolManager.showBrush = false;

                            // get edited bitmap
                            final Bitmap newBitmap = MaskTool.currentBitmap();

                            // set bitmap to editor
                            setScaledBitmap(AddAnimationActivity.this, newBitmap);
                            try {
                                // Same as erase except the flag passed to history is false; any
                                // exception from recording is discarded, so the stroke stays
                                // applied even when recording fails.
                                history.recordBitmap(backupBitmap,false);
                            }
                            catch (Exception ex) {}
                            break;
                        default:
                            break;
                    }

                    // The redraw after the switch reflects the cleared brush and magnifier state;
                    // menu icons are refreshed after each gesture.
                    redraw();
                    updateMenuIcons(menu);

                    return true;
                }

                // Other actions such as cancel are not consumed.
                return false;
            }
        });
        // mode 7 is the zoom tool
        zoomView.setZoomAtivado(toolManager.mode == 7);


        // Set before a shared image returns early, as picking a photo later hands it on.
        permissionCallback = new ActivityPermissionCallback(this);

        if (savedInstanceState == null)

        {
            Intent abrirImagem = getIntent();
            String action = abrirImagem.getAction();
            String type = abrirImagem.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null)
            {
                if (type.startsWith("image/"))
                {
                    history.clear();
                    Uri uri = abrirImagem.getParcelableExtra(Intent.EXTRA_STREAM);
                    loadImage(uri);
                    return;
                }
            }

        }

        // Normal start path: after storage permissions are granted, permissionCallback leads on to
        // the last project.
        ImageUtils.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                getResources().getText(R.string.read_write).toString(),
                getResources().getText(R.string.permission_text).toString(),
                REQUEST_PERMISSION,
                permissionCallback);
    }

    // ============================== UI ==============================

    public static void pickImage(AddAnimationActivity activity) {

        // Stops tool activity and resets zoom before the chooser covers the editor.
        activity.toolManager.dismiss();
        activity.zoomView.resetZoom();

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");


        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // Bring up gallery to select a photo
            activity.startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_RESULT);
        }

        // Storage permissions are requested on every pick, after the chooser has been launched.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        ImageUtils.requestPermissions(activity, permissions,
                activity.getResources().getText(R.string.read_write).toString(),
                activity.getResources().getText(R.string.permission_text).toString(), REQUEST_PERMISSION,
                activity.permissionCallback);
    }

    // moves the magnifier to the other side when the touch gets near it
    public static void adjustLupaPosition(AddAnimationActivity addanim, float x, float y) {
        // dist is half the magnifier width. Example: a 200-wide magnifier in a 1080-wide view
        // moves to the start side when x > 780 and to the end side when x < 300, in both cases
        // only when y is above zoomView's top plus magnifier height plus 100; between those bands
        // its side stays as it is.
        int dist = addanim.magnifier.getWidth() / 2;
        if (x > addanim.zoomView.getWidth() - addanim.magnifier.getWidth() - dist && y < addanim.zoomView.getY() + addanim.magnifier.getHeight() + dist) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addanim.magnifier.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            addanim.magnifier.setLayoutParams(layoutParams);
        }
        if (x < addanim.magnifier.getWidth() + dist && y < addanim.zoomView.getY() + addanim.magnifier.getHeight() + dist) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addanim.magnifier.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            addanim.magnifier.setLayoutParams(layoutParams);
        }
    }

    // ============================== ACTIONS ==============================

    public void redraw()
    {
        // editor is only assigned in openProject, so every call before a project exists returns
        // here.
        if (!hasProject)
            return;

        // Once a project is drawn, the empty-state hint is removed for good.
        emptyHint.setVisibility(View.GONE);

        // render the layers over a copy of the project image
        Editor current = editor;
        float zoomScale = zoomView.getZoomScale();
        // Drawing goes onto a fresh mutable copy each call, so the editor's source bitmap never
        // collects overlays.
        Bitmap bitmap = current.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Before drawing, every non-fixed layer gets its origin copied from its current position.
        for (Layer layer : current.frameBuffer.layers) {
            if (!layer.fixed) {
                float layerX = layer.x;
                float layerY = layer.y;
                layer.originX = layerX;
                layer.originY = layerY;
            }
        }
        // The canvas is kept on the editor; non-fixed layers get a guide and then the layer
        // itself, and the temporary layer is drawn last so it sits on top.
        current.canvas = new Canvas(bitmap);
        for (Layer layer : current.frameBuffer.layers) {
            if (!layer.fixed) {
                layer.drawGuide(current.canvas, 255, zoomScale);
            }
            layer.draw(current.canvas, 255, zoomScale);
        }
        Layer temp = current.tempLayer;
        if (temp != null) {
            temp.draw(current.canvas, 255, zoomScale);
        }
        // renderedBitmap points at the same bitmap object, so the mask, selection and brush drawn
        // below also appear in it.
        renderedBitmap = bitmap;

        // draw the mask, the selection rectangle and the brush outline
        MaskTool tool = toolManager;
        float toolScale = zoomView.getZoomScale();
        MaskTool.MaskBuffer buffer = tool.buffer;
        // The mask buffer is drawn with its own paint over the layers; without a buffer bitmap
        // this step is skipped.
        if (buffer.bitmap != null) {
            new Canvas(bitmap).drawBitmap(buffer.bitmap, 0.0F, 0.0F, buffer.paint);
        }
        Canvas canvas = new Canvas(bitmap);
        float strokeWidth = MaskTool.strokeWidth;
        // Outline width is strokeWidth divided by zoom, but never below half of strokeWidth: with
        // strokeWidth 4 it is 4 at zoom 1 and 2 at zoom 2 or 4. The dash lengths are also divided
        // by zoom so they look the same size on screen.
        float max = Math.max(strokeWidth / toolScale, strokeWidth / 2.0F);
        // The dashed rectangle needs both corners and the hasSelection flag, which the select tool
        // clears on up.
        if (tool.startPoint != null && tool.endPoint != null && tool.hasSelection) {
            tool.outlinePaint.setPathEffect(new DashPathEffect(new float[]{8.0F / toolScale, 16.0F / toolScale}, 0.0F));
            tool.outlinePaint.setStrokeWidth(max);
            Layer start = tool.startPoint;
            float startX = start.x;
            float startY = start.y;
            Layer end = tool.endPoint;
            canvas.drawRect(startX, startY, end.x, end.y, tool.outlinePaint);
            Log.w("-----tamStroke", "" + max);
        }
        if (tool.showBrush) {
            // Dividing the radius by zoom keeps the brush circle the same size on screen at any
            // zoom level.
            tool.strokePaint.setStrokeWidth(max);
            canvas.drawCircle(tool.touchX, tool.touchY, MaskTool.instance.brushSize / toolScale, tool.strokePaint);
        }

        int mode = toolManager.mode;
        // Only the modes that show the magnifier update it. Its scale is zoomFactor × zoom, capped
        // at maxScale, and the translation puts the focus point at its center. Example: focus
        // (100,100), scale 3, a 300×300 view gives a translation of (-150,-150), so the point
        // lands at (150,150).
        if (mode == 3 || mode == 6 || mode == 2)
        {
            LupaView view = magnifier;
            Bitmap image = renderedBitmap;
            float lupaZoom = zoomView.getZoomScale();
            view.scale = Math.min(view.zoomFactor * lupaZoom, view.maxScale);
            view.setImageBitmap(image);
            Matrix lupaMatrix = view.matrix = new Matrix();
            float lupaScale = view.scale;
            lupaMatrix.postScale(lupaScale, lupaScale);
            view.matrix.postTranslate(view.focusX * -1.0F * view.scale + view.getWidth() / 2,
                    view.focusY * -1.0F * view.scale + view.getHeight() / 2);
            view.setImageMatrix(view.matrix);
        }

        // setting mask
        zoomView.setImageBitmap(renderedBitmap);
        zoomView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data nothing is loaded, but the project check below still runs.
        if (data != null)
        {
            // A returned project id takes precedence over the request code; -1 is the default when
            // the extra cannot be read as a long.
            if(data.hasExtra("idProjeto")){
                history.clear();
                Project proj = projectStore.findById(data.getLongExtra("idProjeto", -1));
                openProject(proj);
            }
            else if (requestCode == PICK_IMAGE_RESULT) {
                // A cancelled pick leaves the current project open.
                if (resultCode == RESULT_OK) {
                    history.clear();
                    // Load image
                    Uri uri = data.getData();
                    loadImage(uri);
                    mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        }

        // Validar projeto
        if (project != null && projectStore.findById(project.id) == null) {
            // If the open project has been removed from the store while another screen was
            // showing, the editor falls back to the last or newest stored project.
            history.clear();
            loadLastProject();
        }
    }

    public final void openProject(Project proj) {
        Editor current = editor;
        // There is no editor on the first open; afterwards the preview timer is cancelled and the
        // frame buffer emptied so no layers from the previous project remain.
        if (current != null)
        {
            // dismiss preview loop
            CountDownTimer timer = current.timer;
            if (timer != null) {
                timer.cancel();
            }
            // clear editor data
            current.frameBuffer.clear();
            toolManager.dismiss();
        }

        // hasProject stays false and the tools disabled while the switch runs, so touch handling
        // and redraw cannot see a half-loaded project.
        hasProject = false;
        toolManager.setToInitialState();
        toolManager.setToolsEnabled(false);
        zoomView.resetZoom();

        // A project without a file path gets its file written before it is used.
        if (proj.filePath == null)
            proj.saveFile(this, projectStore);

        detailImage.setClickable(false);
        SharedPreferences.Editor prefsEditor = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        // commit() writes the last-project id synchronously, so a later loadLastProject reopens
        // this project.
        prefsEditor.putLong("idUltimoProjeto",proj.id);
        prefsEditor.commit();

        // set project
        project = proj;
        hasProject = true;

        toolManager.setToolsEnabled(true);

        // load the saved mask at display size
        Bitmap mask = proj.bitmap;
        // The stored mask is scaled by 1/scaleFactor to display size: with scaleFactor 0.5, a
        // 540×960 mask becomes 1080×1920. setScaledBitmap does the reverse when saving. Without a
        // stored mask the buffer is left untouched here.
        if (mask != null) {
            MaskTool tool = toolManager;
            float maskWidth = mask.getWidth();
            int width = Math.round(1.0F / proj.scaleFactor * maskWidth);
            float maskHeight = proj.bitmap.getHeight();
            Bitmap scaled = Bitmap.createScaledBitmap(mask, width, Math.round(1.0F / proj.scaleFactor * maskHeight), true);
            if (scaled == null) {
                MaskTool.MaskBuffer buffer = tool.buffer;
                if (buffer.bitmap != null) {
                    buffer.bitmap = null;
                }
            } else {
                MaskTool.MaskBuffer buffer = tool.buffer;
                // A mutable copy plus its own canvas lets the brush tools draw straight into the
                // buffer.
                buffer.bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
                buffer.canvas = new Canvas(buffer.bitmap);
            }
        }
        detailImage.setVisibility(View.VISIBLE);
        updateMenuIcons(menu);

        // A single Editor is kept in a static field and given the new project, rather than
        // building a new one per open.
        Editor loaded = Editor.instance;
        if (loaded == null) {
            Editor.instance = new Editor(project);
        } else {
            loaded.setProject(project);
        }
        editor = Editor.instance;
        // The listener is replaced on each open so preview frames reach this activity's zoomView.
        editor.listener = new EditorListenerImpl(this);

        redraw();
    }

    /** With storage access held, the last project comes back with the work in progress. */
    public void onPermissionsGranted() {
        loadLastProject();
    }

    public final void loadLastProject() {
        SharedPreferences sharedpreference = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // -1 means no project has been remembered; an id whose row is gone is removed from
        // preferences and the newest row is used in its place.
        long idProjeto = sharedpreference.getLong("idUltimoProjeto",-1);
        Project proj = null;
        if (idProjeto != -1){
            proj = projectStore.findById(idProjeto);
            if (proj == null)
                sharedpreference.edit().remove("idUltimoProjeto").commit();
            else {

                openProject(proj);
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white));

                return;
            }
        }


        // acquire the newest project from the database
        synchronized (projectStore) {
            // Picks the row with the largest id. Columns by index: 0 id, 1 description, 2 mask
            // blob, 3 image uri, 4 resolution, 5 duration.
            Cursor cursor = projectStore.getReadableDatabase().query(
                    "tb_projeto",
                    new String[]{"id", "descricao", "mascara", "uri", "resolucao", "tempo"},
                    "id=(SELECT MAX(id)  FROM tb_projeto)", null, null, null, null, null);

            if (cursor.moveToFirst())
            {
                // The id is read as a string and parsed; resolution and duration go to the
                // constructor and are set again through the setters.
                proj = new Project(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), null, Uri.parse(cursor.getString(3)),cursor.getInt(4), cursor.getInt(5));
                proj.setMaxDimension(cursor.getInt(4));
                proj.setDurationMs(cursor.getInt(5));
                if (cursor.getBlob(2) != null)
                {
                    // A stored mask blob is decoded and copied into a mutable ARGB_8888 bitmap so
                    // the tools can paint on it.
                    byte[] byteArray = cursor.getBlob(2);
                    proj.bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length).copy(Bitmap.Config.ARGB_8888, true);
                }
                proj.save(projectStore);
            }
            else
            {
                proj = null;
            }
            // The cursor is closed inside the lock, whether or not a row was found.
            cursor.close();
        }

        if (proj != null)
            openProject(proj);
        else
        {
            // With an empty store the activity stays in its empty state with the hint showing.
            emptyHint.setVisibility(View.VISIBLE);
            detailImage.setClickable(true);
        }
    }

    public void loadImage(Uri uri)
    {
        // Clearing hasProject at once makes touch handling and redraw ignore the old project while
        // the new image loads.
        hasProject = false;
        history.clear();

        // lets get the original size and dimensions of the imageshow to consume the lesser memory as possible
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, so no pixels are allocated before the sample size
        // is known.
        options.inJustDecodeBounds = true;

        try
        {
            InputStream input = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            final int outWidth = options.outWidth;
            final int outHeight = options.outHeight;

            // largest side of the image
            int largestSide;

            if (outWidth > outHeight)
            {
                largestSide = outWidth;
            }
            else
            {
                largestSide = outHeight;
            }

            // limit the largest side to 1080 pixels
            int maxvert = 1080;

            // The target side is 1080, or the image's own largest side if smaller.
            if (largestSide <= 1080)
            {
                maxvert = largestSide;
            }

            // calculating our sample size to then decode a previous version for our image in a new instance o canva
            int sampleSize;
            // The sample size doubles while both halved sides, divided by it, are still at least
            // the target. Example: 4000×3000 with target 1080 gives halves 2000 and 1500; size 1
            // passes, size 2 gives 750 < 1080, so it stops at 2 and decodes 2000×1500. Images no
            // larger than the target use 1.
            if (outHeight <= maxvert && outWidth <= maxvert) {
                sampleSize = 1;
            } else {
                int halfHeight = outHeight / 2;
                int halfWidth = outWidth / 2;
                for (sampleSize = 1; halfHeight / sampleSize >= maxvert && halfWidth / sampleSize >= maxvert; sampleSize *= 2) {}
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;

            // No density scaling, so the decoded pixel size depends only on the sample size.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;
            options.inScaled = false;
            try {
                // decode the sampled image
                InputStream in = getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(in, null, options);

                // Project name is the localized prefix plus a random number from 0 to 999999.
                String projetoName = getResources().getString(R.string.project_name)+"_"+(int) (Math.random()*1000000);

                String[] filePathColumn = {MediaStore.Images.Media.ORIENTATION};
                Cursor cursor = this.getContentResolver().query(uri,filePathColumn, null, null, null);
                // The orientation column comes from the content provider; -1 remains when the
                // provider has no row, and only positive values rotate the bitmap.
                int orientation = -1;

                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    orientation = cursor.getInt(columnIndex);
                }
                if (cursor != null)
                    cursor.close();

                in.close();

                if(orientation > 0){
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation);

                    // Rotates the pixels with filtering, so width and height are swapped for 90
                    // and 270 degree images.
                    bmp =  Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
                }

                // begin project
                Project newProject = new Project(projetoName, bmp.copy(Bitmap.Config.ARGB_8888, true), ImageUtils.saveBitmap(this,bmp, projetoName));
                // The project keeps a mutable copy of the decoded image plus the path of the saved
                // file; it is inserted into the store before openProject so it has an id to
                // remember.
                newProject.setMaxDimension(maxvert);
                newProject.insert(projectStore);

                openProject(newProject);
            }
            catch (Exception e) {
                Toast.makeText(this, "Image Failed to Load",Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            Toast.makeText(this, "Image Failed to Load",Toast.LENGTH_LONG).show();
        }
    }

    // ============================== LIFECYCLE ==============================

    @Override
    public void onPause()
    {
        // Tool activity such as the preview is dismissed whenever the activity leaves the
        // foreground.
        toolManager.dismiss();

        super.onPause();
    }

    @Override
    public void onLowMemory()
    {
        // Requests a garbage collection, as the editor holds several full-size bitmaps.
        Runtime.getRuntime().gc();
        super.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            int length = grantResults.length;
            for (int i = 0; i < length && grantResults[i] == PackageManager.PERMISSION_GRANTED; i++) {}
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Same toggle as the bottom play button; any RuntimeException from the tool is
            // discarded.
            case R.id.action_preview:
                try {
                    toolManager.clearSelection();

                    if (toolManager.previewing) {
                        toolManager.dismiss();
                    } else {
                        toolManager.startPlayback();
                    }
                } catch (RuntimeException ex) {
                }
                return true;

            case R.id.action_save:

                    // Saving needs an image; the hint's visibility stands for whether one is
                    // loaded.
                    if (emptyHint.getVisibility() == View.VISIBLE) {
                        Toast.makeText(instance, "Please Select Image First", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Same ad order as the create button; with no ad ready the editor
                            // state is reset and the project is passed to ResolutionActivity under
                            // "PROJETO", after which this activity finishes.
                            if(interstitialAd.isAdLoaded()){
                                pendingAction = "save";
                                interstitialAd.show();
                            }
                            else if(rewardedAd != null)
                            {
                                pendingAction = "save";
                                rewardedAd.show(this);
                            }
                            else{
                                toolManager.clearSelection();
                                toolManager.dismiss();

                                zoomView.resetZoom();

                                Intent intent = new Intent(this, ResolutionActivity.class);

                                intent.putExtra("PROJETO", project);

                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Atualiza os icones do menu
     */
    public final void updateMenuIcons(Menu menu) {
        // The menu may not be inflated yet, so null is skipped; both items get the same fixed icon
        // and are made visible every time.
        if (menu != null) {

            MenuItem mSave = menu.findItem(R.id.action_save);
            mSave.setIcon(R.drawable.download);
            mSave.setVisible(true);


            MenuItem mPreview = menu.findItem(R.id.action_preview);
            mPreview.setIcon(R.drawable.ic_round_play_circle_outline_24);
            mPreview.setVisible(true);

        }
    }


    public static void setScaledBitmap(AddAnimationActivity activity, Bitmap bitmap){
        if (bitmap != null) {
            // Scales the edited mask by scaleFactor back to stored size, the reverse of
            // openProject (1080×1920 at 0.5 becomes 540×960). The project's mask is replaced and
            // written to the store on a background task; a null bitmap changes nothing.
            activity.project.bitmap = Bitmap.createScaledBitmap(bitmap,Math.round(bitmap.getWidth() * activity.project.scaleFactor), Math.round( bitmap.getHeight() * activity.project.scaleFactor), true);

            activity.new SaveProjectTask(activity).execute();
        }
    }

    public final void loadInterstitialAd() {

        // Each call makes a new Audience Network interstitial and stores it in the field the
        // create and save actions check.
        InterstitialAd ad = new InterstitialAd(this, getString(R.string.interstitialFaceBook));
        interstitialAd = ad;

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("FBAudienceNetwork", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The dismissed ad is dropped and a new one is loaded, so the next action can show
                // an ad again.
                interstitialAd = null;
                try{
                    loadInterstitialAd();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                Log.e("FBAudienceNetwork", "Interstitial ad dismissed.");

                // continue with the action that was waiting for the ad
                if(pendingAction == "gallery"){
                    pickImage(AddAnimationActivity.this);
                }
                else if(pendingAction == "save"){
                    // Continues a save that waited for the ad, running the same steps as saving
                    // with no ad ready.
                    toolManager.clearSelection();
                    toolManager.dismiss();

                    zoomView.resetZoom();

                    Intent intent = new Intent(AddAnimationActivity.this, ResolutionActivity.class);

                    intent.putExtra("PROJETO", project);

                    startActivity(intent);
                    finish();
                }


            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // fall back to the AdMob interstitial
                AdRequest adRequest = new AdRequest.Builder().build();
                // When the Audience Network ad fails, an AdMob interstitial is requested instead,
                // and the result goes to AddAnimationAdLoader.
                com.google.android.gms.ads.interstitial.InterstitialAd.load(AddAnimationActivity.this,
                        getString(R.string.interstitial_ad_unit), adRequest,
                        new AddAnimationAdLoader(AddAnimationActivity.this));
                Log.e("FBAudienceNetwork", "Interstitial ad failed to load: " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("FBAudienceNetwork", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("FBAudienceNetwork", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("FBAudienceNetwork", "Interstitial ad impression logged!");
            }
        };

        ad.loadAd(
                ad.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Links the editor to this activity's zoomView; openProject installs a new one each time.
     */
    public class EditorListenerImpl implements Editor.EditorListener {
        public final AddAnimationActivity activity;

        public EditorListenerImpl(AddAnimationActivity addanim) {
            this.activity = addanim;
        }

        /** Shows a frame of the preview loop in place of the editing view. */
        @Override
        public void onFrame(Bitmap frame) {
            activity.zoomView.setImageBitmap(frame);
        }
    }

    /**
     * Holds the activity for the permission flow; the PermissionCallback interface declares no
     * methods.
     */
    public class ActivityPermissionCallback implements PermissionCallback {

        public final AddAnimationActivity activity;

        public ActivityPermissionCallback(AddAnimationActivity addanim) {
            this.activity = addanim;
        }
    }

    /**
     * Draws preview feedback into detailImage and clears it one second later. onFrameDraw centers
     * the frame on a transparent canvas the size of renderedBitmap at the tool's default alpha: a
     * 200×100 frame on 1080×1920 goes to (440, 910).
     */
    public class PreviewCallback implements MaskTool.ToolCallback {

        public final AddAnimationActivity owner;

        public PreviewCallback(AddAnimationActivity addanim) {
            this.owner = addanim;
        }

        @Override
        public void onFrameDraw(int frame, Bitmap frameBitmap) {

            Bitmap bitmap = Bitmap.createBitmap(owner.renderedBitmap.getWidth(), owner.renderedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            final float x = bitmap.getWidth() / 2f - frameBitmap.getWidth() / 2f;
            final float y = bitmap.getHeight() / 2f - frameBitmap.getHeight() / 2f;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            paint.setAlpha(MaskTool.getDefaultAlpha());

            canvas.drawBitmap(frameBitmap,x, y, paint);

            owner.detailImage.setImageBitmap(bitmap);

            // The Handler is bound to the calling thread's looper, so the clear runs there a
            // second later.
            new Handler().postDelayed(new ClearFrameRunnable(), 1000);
        }

        @Override
        public void onFrameReady(int frame, Bitmap previewStrip) {

            // A strip is drawn on a 50-pixel band as wide as renderedBitmap, filled with
            // translucent black, centered horizontally with its top at the band's middle. A null
            // strip instead turns zoom off and redraws the editing view.
            if (previewStrip != null) {

                Bitmap bitmap = Bitmap.createBitmap(owner.renderedBitmap.getWidth(), 50, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.argb(MaskTool.getDefaultAlpha(),0,0,0));

                canvas.drawBitmap(previewStrip,bitmap.getWidth() / 2 - previewStrip.getWidth() / 2, bitmap.getHeight() / 2, null);

                owner.detailImage.setImageBitmap(bitmap);

                new Handler().postDelayed(new ClearStripRunnable(), 1000);
                return;
            }
            owner.zoomView.setZoomAtivado(false);
            owner.redraw();
        }

        /**
         * Removes the overlay from detailImage when the delay ends.
         */
        public class ClearFrameRunnable implements Runnable {
            @Override
            public void run() {
                owner.detailImage.setImageBitmap(null);
            }
        }

        /**
         * Does the same for the strip overlay.
         */
        public class ClearStripRunnable implements Runnable {
            @Override
            public void run() {
                owner.detailImage.setImageBitmap(null);
            }
        }
    }

    /**
     * Redraws on every scale step, so stroke widths, dash lengths, brush radius and magnifier
     * scale, which all depend on zoom, stay correct while pinching.
     */
    public class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        public final AddAnimationActivity activity;

        public ZoomScaleListener(AddAnimationActivity addanim) {
            this.activity = addanim;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            activity.redraw();
            return super.onScale(detector);
        }
    }

    /**
     * Writes the project's mask to the store off the main thread; there is no completion callback,
     * so nothing on screen waits for it.
     */
    public class SaveProjectTask extends AsyncTask {

        public final AddAnimationActivity activity;

        public SaveProjectTask(AddAnimationActivity addanim) {
            this.activity = addanim;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Runs on the background thread and reads activity.project at that moment.
            activity.project.saveMask(activity.projectStore);
            return null;
        }
    }

    /**
     * Empty type used only to pass the permission callback to ImageUtils.requestPermissions.
     */
    public interface PermissionCallback {}
}
