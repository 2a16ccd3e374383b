/*
 * Renders a Project into an MP4 on an AsyncTask background thread, then opens a viewer for the
 * result. onPreExecute derives frameCount from durationMs and shows the progress dialog.
 * doInBackground sizes the output from maxDimension, composites the base image, mask and rendered
 * layers through FrameBuffer and AnimationFrames, feeds each frame to VideoEncoder and registers
 * the file with MediaStore. Progress, completion and cancellation come back on the UI thread
 * through onProgressUpdate, onPostExecute and onCancelled, which share the progressDialog, busy
 * and callback fields.
 */
package app.animation.mask;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.WindowManager;

import app.ads.ResolutionErrorHandler;
import app.animation.editor.model.FrameBuffer;
import app.animation.editor.model.Layer;
import app.animation.editor.model.Project;

import com.evbedex.photoeditor.ViewVideoActivity;

import java.io.File;

public class VideoExportTask extends AsyncTask<Object, Integer, Object> {
    public Context context;
    public ProgressDialog progressDialog;
    public Project project;
    /**
     * Pixel length of the output's longer side; the constructor sets it to the project's longer
     * side, so the video matches the project's size unless this is changed before execute.
     */
    public int maxDimension;
    public File outputFile;
    /**
     * Overwritten in onPreExecute, so a different length must be set through durationMs, not here.
     */
    public int frameCount;
    public boolean showWatermark = true;
    public ExportCallback callback;
    /**
     * Clip length in milliseconds; at 30 fps the default 2000 gives round(2000 * 30 / 1000) = 60
     * frames.
     */
    public int durationMs = 2000;
    /**
     * True from onPreExecute until onPostExecute or onCancelled runs.
     */
    public boolean busy = false;

    @Override
    public Object doInBackground(Object... args) {
        // args[0]: output path, args[1]: optional watermark logo.
        String path = (String) args[0];
        Bitmap watermarkLogo = null;
        if (args.length > 1)
            watermarkLogo = (Bitmap) args[1];
        this.outputFile = new File(path);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        VideoEncoder encoder;
        try {
            int W, H;

            // The longer side gets maxDimension and the other is scaled by the aspect ratio; e.g.
            // a 1000x750 project with maxDimension 1000 gives W = 1000 and H = round(0.75 * 1000)
            // = 750, while a square project gets maxDimension on both sides.
            W = project.getWidth() > project.getHeight()
                    ? maxDimension
                    : Math.round(((float) project.getWidth() / project.getHeight()) * maxDimension);
            // Odd sizes are raised by one so both dimensions are even, e.g. 751 becomes 752.
            if (W % 2 != 0)
                W++;
            H = project.getWidth() < project.getHeight()
                    ? maxDimension
                    : Math.round(((float) project.getHeight() / project.getWidth()) * maxDimension);
            if (H % 2 != 0)
                H++;
            encoder = new VideoEncoder(outputFile, W, H, 30f, durationMs);
            // watermark logo, scaled to 15% of the longer side but at least 80px; no logo, no
            // watermark
            final float logoProp = (watermarkLogo != null) ? (float) watermarkLogo.getHeight() / watermarkLogo.getWidth() : 0f;
            float logoPadding = 0.1f;
            int longerDimension = (W > H) ? W: H;
            // E.g. a 1000-pixel longer side gives a 150-pixel-wide logo, while a 400-pixel side
            // gives 60, which is raised to 80.
            float scaleLogoTo = 0.15f * longerDimension;
            if (scaleLogoTo < 80f)
                scaleLogoTo = 80f;
            if (watermarkLogo != null)
                watermarkLogo = Bitmap.createScaledBitmap(watermarkLogo,
                        Math.round(scaleLogoTo), Math.round(scaleLogoTo * logoProp), true);
            Paint watermarkPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            watermarkPaint.setFilterBitmap(true);

            Paint gradientPt = new Paint(Paint.FILTER_BITMAP_FLAG);
            gradientPt.setFilterBitmap(true);
            gradientPt.setStyle(Paint.Style.FILL);
            gradientPt.setColor(Color.WHITE);
            // Both ends share the same y, so the gradient varies only along x: opaque white at x =
            // 0, fading to transparent at W / 2, and CLAMP keeps it transparent beyond that.
            Shader shader = new LinearGradient(0, Math.round(scaleLogoTo * logoProp), W / 2, Math.round(scaleLogoTo * logoProp),
                    Color.WHITE, Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP);
            gradientPt.setShader(shader);
            Bitmap baseFrame = Bitmap.createScaledBitmap(project.image, W, H, true);
            // Layers and the overlay are rendered in this output scale so they line up with
            // baseFrame; the overlay is stored at the project's scaleFactor.
            float scale = W / (float) project.getWidth();
            // E.g. a 1000-wide project whose overlay is stored at scaleFactor 0.5 is 500 wide;
            // with W = 1000 the scale is 1, so it becomes 500 / 0.5 * 1 = 1000 pixels, matching
            // baseFrame. With no overlay, mask stays null: applyMaskOut then returns a plain copy
            // of baseFrame and applyMaskIn returns a blank transparent bitmap.
            Bitmap mask = (project.bitmap != null)
                    ? Bitmap.createScaledBitmap(project.bitmap, Math.round(project.bitmap.getWidth() / project.scaleFactor * scale),
                    Math.round(project.bitmap.getHeight() / project.scaleFactor * scale), true) :
                    null;

            // The buffer starts from baseFrame with the mask's pixels erased; layers are added in
            // project.layers order, each rendered at output scale.
            FrameBuffer buffer = new FrameBuffer(ImageUtils.applyMaskOut(baseFrame, mask, Bitmap.Config.ARGB_8888));
            for (Layer layer : project.layers) {
                buffer.addLayer(layer.render(scale));
            }
            buffer.setBase(ImageUtils.applyMaskOut(baseFrame, mask, Bitmap.Config.ARGB_8888));

            Paint pt = new Paint(Paint.FILTER_BITMAP_FLAG);
            Bitmap out = buffer.toBitmap(Bitmap.Config.ARGB_8888);
            Bitmap dst = Bitmap.createBitmap(out);
            Canvas canvas = new Canvas(dst);
            // Only the parts of baseFrame covered by the mask, drawn over the buffer's composite
            // in dst; dst is then laid over every animated frame in the loop.
            Bitmap maskPt = ImageUtils.applyMaskIn(baseFrame, mask, Bitmap.Config.ARGB_8888);
            canvas.drawBitmap(maskPt, 0, 0, pt);

            pt = new Paint(Paint.FILTER_BITMAP_FLAG);
            pt.setFilterBitmap(true);
            pt.setAntiAlias(true);
            // One bitmap is reused for every encoded frame. baseFrame is painted on it only once,
            // and it is never cleared, so each iteration draws over what the previous one left.
            out = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(out);
            int n = frameCount;
            canvas.drawBitmap(baseFrame, 0, 0, pt);

            for (int i=0; i<n; ++i) {
                // Frame i's time in milliseconds at 30 fps. A second frame is sampled half a clip
                // later, wrapped around; e.g. with durationMs 2000 and i = 45, time is 1500 and
                // the other is (1500 + 1000) % 2000 = 500. Each is drawn with alphaAt of its own
                // time.
                float time = i * 1000f / 30f;
                Bitmap layerFrames = AnimationFrames.getInstance().frameAt(buffer, durationMs, 30f,
                        time, Bitmap.Config.ARGB_8888);
                Bitmap nextLayerFrames = AnimationFrames.getInstance().frameAt(buffer, durationMs, 30f,
                        (time + durationMs / 2f) % durationMs, Bitmap.Config.ARGB_8888);
                pt.setAlpha(AnimationFrames.getInstance().alphaAt(durationMs, time));
                canvas.drawBitmap(layerFrames, 0, 0, pt);
                pt.setAlpha(AnimationFrames.getInstance().alphaAt(durationMs, (time + durationMs / 2f) % durationMs));
                canvas.drawBitmap(nextLayerFrames, 0, 0, pt);
                // dst is drawn with the alpha last set, the one for the half-clip-offset frame.
                canvas.drawBitmap(dst, 0, 0, pt);
                if (showWatermark && watermarkLogo != null) {
                    // A white band fading to the right, under the logo at full opacity.
                    canvas.drawRect(0, logoPadding * scaleLogoTo -5, W, logoPadding * scaleLogoTo + watermarkLogo.getHeight() + 5, gradientPt);
                    canvas.drawBitmap(watermarkLogo, logoPadding * scaleLogoTo, logoPadding * scaleLogoTo, watermarkPaint);
                }
                encoder.addFrame(out);
                publishProgress(i, n);
            }
            encoder.finish();
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.Media.TITLE, project.name);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, outputFile.getAbsolutePath());
            // The DATA column carries the absolute file path.
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            // With a callback, onError gets the exception message on this background thread. Then
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which
            // reports "Cancel" to the same callback. Without a callback, onPostExecute runs as
            // usual.
            if (callback != null) {
                ((ResolutionErrorHandler) callback).onError(e.getMessage());
                cancel(true);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (this.progressDialog != null && this.progressDialog.isShowing())
            this.progressDialog.dismiss();
        this.progressDialog = null;
        this.busy = false;
        // Only with a callback does it open ViewVideoActivity, passing the file path under
        // "videourl", and then finish the handler's activity.
        if (callback != null) {
            ResolutionErrorHandler handler = (ResolutionErrorHandler) callback;
            Intent intent = new Intent(handler.activity.getApplicationContext(), ViewVideoActivity.class);
            intent.putExtra("videourl", outputFile.getAbsolutePath());
            handler.activity.startActivity(intent);
            handler.activity.finish();
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate((Integer[]) values);
        Integer[] vals = (Integer[]) values;
        if (this.progressDialog != null) {
            // Uses (index + 1) / frameCount; e.g. index 29 of 60 gives 50, and the last index, 59,
            // gives 100.
            float ratio = (vals[0] + 1f) / frameCount * 100f;
            this.progressDialog.setProgress(Math.round(ratio));
        }
    }

    public VideoExportTask(Context context, Project project) {
        this.context = context;
        this.project = project;
        this.maxDimension =
                project.getWidth() > project.getHeight() ? project.getWidth(): project.getHeight();
    }

    /**
     * The dialog is built once and reused. It can't be dismissed by back or an outside touch.
     * FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind, and the screen stays
     * on during the export.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setTitle("In Progress...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        progressDialog.show();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        busy = false;
        if (callback != null) {
            ((ResolutionErrorHandler) callback).onError("Cancel");
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The loop length and the progress percentages both depend on this value, so durationMs
        // must be set before execute.
        this.frameCount = Math.round(durationMs * 30f / 1000f);
        showProgress();
        this.busy = true;
    }

    /**
     * Both the error path and onPostExecute cast the callback to ResolutionErrorHandler, so an
     * implementation of any other class throws ClassCastException.
     */
    public interface ExportCallback {
        void onError(String error);
    }
}
