// Stand-in for the phone's display, not part of the app: Robolectric gives a SurfaceView no
// surface, so this shadow hands GraphicsSurface a holder with a valid Surface and a canvas over a
// bitmap of the display's size. The last posted frame is kept for the start and the tests to read.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowPhoneDisplay extends ShadowSurfaceView {

	@RealObject
	SurfaceView realView;

	DisplayHolder holder;

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		if (holder == null) {
			DisplayMetrics dm = realView.getResources().getDisplayMetrics();
			holder = new DisplayHolder(dm.widthPixels, dm.heightPixels);
		}
		return holder;
	}

	/** Number of frames posted so far. */
	public int frames() {
		return holder == null ? 0 : holder.frames;
	}

	/** A copy of the last posted frame, or null before the first. */
	public Bitmap lastFrame() {
		if (holder == null) return null;
		synchronized (holder) {
			return holder.frames == 0 ? null : holder.front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public static class DisplayHolder extends FakeSurfaceHolder {
		final Surface surface;
		Bitmap back, front;
		volatile int frames;

		DisplayHolder(int width, int height) {
			back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
				surface = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2).getSurface();
			} else {
				surface = new Surface(new SurfaceTexture(false));
			}
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, back.getWidth(), back.getHeight());
		}

		/** The app draws into the back buffer; posting swaps it to the front. */
		@Override
		public Canvas lockCanvas() {
			return new Canvas(back);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			Bitmap shown = back;
			back = front;
			front = shown;
			frames++;
		}
	}
}
