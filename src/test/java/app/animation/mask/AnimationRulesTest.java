/*
 * Checks the motion rules of the animation code: how a FrameBuffer spreads arrow layers and fixed
 * layers into a per-pixel flow, how AnimationFrames shifts pixels by that flow as time moves
 * through the loop, and how the loop's two blend weights cross-fade. Each test builds its own
 * buffer from a fresh bitmap, so the tests share no state.
 */
package app.animation.mask;

import android.graphics.Bitmap;

import app.animation.editor.model.FrameBuffer;
import app.animation.editor.model.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnimationRulesTest {

    @Test
    public void flowFollowsArrowsWhileFixedPointsAndBordersHold() {
        FrameBuffer buffer = new FrameBuffer(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // An arrow from (50, 50) to (80, 40), so the flow at its start should be the vector (30,
        // -10).
        buffer.addLayer(new Layer(50, 50, 80, 40));
        // A fixed point: the flow there must have zero length.
        buffer.addLayer(new Layer(150, 50, true));
        float[] flow = new float[2];
        buffer.flowAt(50, 50, flow, 0);
        assertEquals(30, flow[0], 0.001);
        assertEquals(-10, flow[1], 0.001);
        buffer.flowAt(150, 50, flow, 0);
        assertEquals(0, Math.hypot(flow[0], flow[1]), 0.001);
        // The corner (0, 0) is a border pixel, and borders are expected to stay still.
        buffer.flowAt(0, 0, flow, 0);
        assertEquals(0, Math.hypot(flow[0], flow[1]), 0.001);
        // Halfway between the arrow and the fixed point, the x flow must lie strictly between the
        // arrow's 30 and the fixed point's 0.
        buffer.flowAt(100, 50, flow, 0);
        assertTrue(flow[0] > 0 && flow[0] < 30);
        // the cached field agrees on the grid, and a flush follows a moved arrow
        assertEquals(30, buffer.flow()[(48 * 200 + 52) * 2], 3);
        // The cached field stores x and y per pixel, so (row * width + column) * 2 is the x
        // component. After snapTo(50, 50) and flush, the field at (50, 50) must read 0.
        buffer.layers.get(0).snapTo(50, 50);
        buffer.flush();
        assertEquals(0, buffer.flow()[(50 * 200 + 50) * 2], 0.001);
    }

    @Test
    public void frameMovesPixelsByThePhaseOfTheLoopAndKeepsMaskedOnesClear() {
        Bitmap picture = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 20; y++) {
                // Each pixel's low byte equals its column, so a frame's low byte tells which
                // column a pixel came from.
                picture.setPixel(x, y, 0xff000000 | x);
            }
        }
        // A fully transparent pixel inside the moving band stands in for a masked one and must
        // stay 0 in the frame.
        picture.setPixel(60, 10, 0);
        FrameBuffer buffer = new FrameBuffer(picture);
        buffer.strokes.clear();
        // One arrow from (0, 10) to (40, 10), so all motion is along x.
        buffer.addLayer(new Layer(0, 10, 40, 10));
        // At 500 of a 1000 loop, column 50 must carry column 30's value, a shift of 20. At 1000,
        // the phase is back at its start and column 50 shows itself again.
        Bitmap frame = AnimationFrames.getInstance().frameAt(buffer, 1000, 30f, 500f, Bitmap.Config.ARGB_8888);
        assertEquals(30, frame.getPixel(50, 10) & 0xff);
        assertEquals(0, frame.getPixel(60, 10));
        Bitmap start = AnimationFrames.getInstance().frameAt(buffer, 1000, 30f, 1000f, Bitmap.Config.ARGB_8888);
        assertEquals(50, start.getPixel(50, 10) & 0xff);
        // all of it moves, so nothing is drawn over it as still
        assertEquals(0, buffer.toBitmap(Bitmap.Config.ARGB_8888).getPixel(50, 10));
    }

    @Test
    public void loopWeightsRiseAndFallAndAddUpHalfALoopApart() {
        AnimationFrames frames = AnimationFrames.getInstance();
        // The weight over a 2000 loop is 0 at both ends and 255 at the midpoint, 1000.
        assertEquals(0, frames.alphaAt(2000, 0));
        assertEquals(255, frames.alphaAt(2000, 1000));
        assertEquals(0, frames.alphaAt(2000, 2000));
        // Sampled every 130, weights taken half a loop apart always add up to 255, within 1.
        for (float t = 0; t < 2000; t += 130) {
            assertEquals(255, frames.alphaAt(2000, t) + frames.alphaAt(2000, (t + 1000) % 2000), 1);
        }
        // A negative time wraps into the loop: -500 in 2000 gives a phase of 0.75.
        assertEquals(0.75f, AnimationFrames.phase(2000, -500), 0.0001);
    }
}
