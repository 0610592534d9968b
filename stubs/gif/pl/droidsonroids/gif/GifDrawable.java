package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable's GifDrawable (it decodes natively, on devices only): shows the
 * GIF's first frame, still, and tells the length of one loop from the frames' delays.
 */
public class GifDrawable extends Drawable {
  private final Bitmap frame;
  private final int duration;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

  public GifDrawable(Resources res, int id) throws IOException {
    // A resource that does not decode leaves frame null, drawing nothing; the library throws
    // instead.
    frame = BitmapFactory.decodeResource(res, id);
    try (InputStream in = res.openRawResource(id)) { duration = loopMillis(in.readAllBytes()); }
  }

  /** One loop in milliseconds: the sum of the graphic-control delays (hundredths of a second). */
  public int getDuration() { return duration; }

  private static int loopMillis(byte[] b) {
    int sum = 0, i = 13;
    if (b.length < 13) return 0;
    if ((b[10] & 0x80) != 0) i += 3 << ((b[10] & 7) + 1);
    while (i < b.length && b[i] != 0x3B) {
      if (b[i] == 0x21) {
        if ((b[i + 1] & 0xFF) == 0xF9) sum += ((b[i + 4] & 0xFF) | (b[i + 5] & 0xFF) << 8) * 10;
        i += 2;
      } else if (b[i] == 0x2C) {
        int packed = b[i + 9];
        i += 10 + ((packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0) + 1;
      } else return sum;
      while (i < b.length && b[i] != 0) i += (b[i] & 0xFF) + 1; // data sub-blocks
      i++;
    }
    return sum;
  }

  @Override public void draw(Canvas canvas) {
    if (frame != null) canvas.drawBitmap(frame, null, getBounds(), paint);
  }

  @Override public int getIntrinsicWidth() { return frame == null ? -1 : frame.getWidth(); }

  @Override public int getIntrinsicHeight() { return frame == null ? -1 : frame.getHeight(); }

  @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }

  @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); }

  @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
