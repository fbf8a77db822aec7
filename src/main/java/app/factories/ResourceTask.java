package app.factories;

import coil3.memory.MemoryCache;

import androidx.core.content.ContextCompat;

import app.decode.ConfigUtils;

import coil3.decode.DecodeResult;

import app.decode.ErrorCapture;

import app.decode.ExifStream;

import app.decode.ImageSource;

import kotlin.io.CloseableKt;

import app.decode.Orientation;

import app.decode.Paints;

import androidx.exifinterface.media.ExifInterface;

import app.flow.FlowHost;

import app.gallery.host.GalleryPlatformView;

import app.gallery.host.GalleryPlayerListener;

import coil3.Image;

import coil3.Image_androidKt;

import okio.Okio;

import app.messages.codec.GalleryData;

import app.messages.codec.ReplyHandler;

import io.flutter.plugin.common.BasicMessageChannel;

import app.metadata.Holder;

import app.metadata.SizeHolder;

import androidx.media3.common.Player;

import androidx.media3.exoplayer.ExoPlayer;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.plugin.common.MessageCodec;

import app.plugin.ContextHolder;

import app.plugin.ViewCallback;

import coil3.request.ImageRequests_androidKt;

import coil3.request.Options;

import coil3.request.ImageRequestsKt;

import coil3.size.Precision;

import coil3.size.Size;

import coil3.size.Scale;

import app.stream.CacheKeyHolder;

import app.stream.StreamSource;

import coil3.ExtrasKt;

import app.util.EnvelopeFactory;

import coil3.Extras;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.BufferedSource;
import java.io.InputStream;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import kotlin.math.MathKt;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * Runs one of several factories picked by kind; captured is cast to the type that branch expects,
 * so a mismatched kind and captured fails with ClassCastException.
 */
public final class ResourceTask implements Function0 {
   public final int kind;
   public final Object captured;

   public ResourceTask(final Object captured, final int kind) {
      this.kind = kind;
      this.captured = captured;
   }

   // kind 0: cache built with size fraction 0.25
   // kind 1: looping muted player; the initial volume is requested over the gallery channel
   // kind 2: cache built with size fraction 0.2, or 0.15 on low-RAM devices
   // kind 3: decodes the image with BitmapFactory, applying EXIF orientation, sampling and density scaling
   // kind 4: buffer holding a copy of the byte array
   // kind 5: cache key with "&imageInfo=null" appended
   // kind 6: reads an EXIF value from the source
   // default: stroke paint half a density unit wide
   @Override
   public final Object invoke() {
      try {
         switch (kind) {
            case 0:
               return bitmapScopedCache((Context) captured);
            case 1:
               return createPlayer((GalleryPlatformView) captured);
            case 2:
               return imageCache((ContextHolder) captured);
            case 3: {
               BitmapFactory.Options options = new BitmapFactory.Options();
               ImageSource imageSource = (ImageSource) captured;
               BufferedSource openedSource = imageSource.sourceFactory.source();
               ErrorCapture errorCapture = new ErrorCapture(openedSource);
               BufferedSource source_ = Okio.buffer(errorCapture);
               // This first pass only fills outWidth, outHeight, outMimeType and outConfig and
               // returns no bitmap; source_ itself is decoded again for the pixels below.
               options.inJustDecodeBounds = true;
               BufferedSource boundsSource = source_.peek();
               BitmapFactory.decodeStream(boundsSource.inputStream(), null, options);
               // A read failure recorded by ErrorCapture is rethrown here, since decodeStream does
               // not surface it and would only report missing data.
               Exception err = errorCapture.error;
               if (err != null) {
                  throw err;
               }
               options.inJustDecodeBounds = false;
               Paint paint = Paints.PAINT;
               String outMimeType = options.outMimeType;
               Orientation orientation_;
               if (imageSource.exifOrientationStrategy.supports(outMimeType, source_)) {
                  BufferedSource sourceSafe = source_.peek();
                  InputStream sourceInputStream = sourceSafe.inputStream();
                  ExifInterface exifInterface = new ExifInterface(new ExifStream(sourceInputStream));
                  int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                  // EXIF orientations 2, 4, 5 and 7 are the mirrored ones; together with the
                  // rotation below, 4 is a mirror plus 180, 5 a mirror plus 270, and 7 a mirror
                  // plus 90.
                  boolean z3 = orientation == 2 || orientation == 7 || orientation == 4 || orientation == 5;
                  int rotation;
                  switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                     case 3:
                     case 4:
                        rotation = 180;
                        break;
                     case 5:
                     case 8:
                        rotation = 270;
                        break;
                     case 6:
                     case 7:
                        rotation = 90;
                        break;
                     default:
                        rotation = 0;
                        break;
                  }
                  orientation_ = new Orientation(rotation, z3);
               } else {
                  orientation_ = Orientation.NONE;
               }
               err = errorCapture.error;
               if (err != null) {
                  throw err;
               }
               options.inMutable = false;
               Options decodeOptions = imageSource.colorOptions;
               if (ImageRequests_androidKt.getColorSpace(decodeOptions) != null) {
                  options.inPreferredColorSpace = ExtrasKt.getExtra(decodeOptions, ImageRequests_androidKt.getColorSpace(Extras.Key.Companion));
               }
               options.inPremultiplied = ExtrasKt.getExtra(decodeOptions, ImageRequests_androidKt.getPremultipliedAlpha(Extras.Key.Companion));
               Bitmap.Config config = ExtrasKt.getExtra(decodeOptions, ImageRequests_androidKt.getBitmapConfig(Extras.Key.Companion));
               int i3 = orientation_.rotation;
               boolean z6 = orientation_.flipped;
               // A flipped or rotated image is redrawn onto a new bitmap later, so ARGB_8888 is
               // forced when no config is given or ConfigUtils.needsArgb asks for it.
               if ((z6 || i3 > 0) && (config == null || ConfigUtils.needsArgb(config))) {
                  config = Bitmap.Config.ARGB_8888;
               }
               // RGB_565 has no alpha, so it is swapped in only for JPEG and only when ARGB_8888
               // was the choice.
               if (ExtrasKt.getExtra(decodeOptions, ImageRequests_androidKt.getAllowRgb565(Extras.Key.Companion)) && config == Bitmap.Config.ARGB_8888 && Intrinsics.areEqual(options.outMimeType, "image/jpeg")) {
                  config = Bitmap.Config.RGB_565;
               }
               // A source that reports RGBA_F16 keeps that depth unless HARDWARE was requested.
               options.inPreferredConfig = options.outConfig == Bitmap.Config.RGBA_F16 && config != Bitmap.Config.HARDWARE ? Bitmap.Config.RGBA_F16 : config;
               int i4 = options.outWidth;
               int i5;
               if (i4 > 0 && (i5 = options.outHeight) > 0) {
                  // Width and height as they will be after the EXIF rotation is applied.
                  int srcWidth = (i3 == 90 || i3 == 270) ? i5 : i4;
                  int srcHeight = (i3 == 90 || i3 == 270) ? i4 : i5;
                  Size maxSize = ExtrasKt.getExtra(decodeOptions, ImageRequestsKt.getMaxBitmapSize(Extras.Key.Companion));
                  Scale scaleType = decodeOptions.getScale();
                  // The target size comes back packed, with width in the high 32 bits and height
                  // in the low 32.
                  long jMeasure = EnvelopeFactory.measure(srcWidth, srcHeight, decodeOptions.getSize(), scaleType, maxSize);
                  int i6 = (int) (jMeasure >> 32);
                  int i7 = (int) (jMeasure & 4294967295L);
                  // inSampleSize must be a power of two. For 4000x3000 to 1000x1000, the ratios 4
                  // and 3 give 4 and 2. Ordinal 0 takes 2, giving 2000x1500, and ordinal 1 takes
                  // 4, giving 1000x750.
                  int iHighestOneBit = Integer.highestOneBit(srcWidth / i6);
                  int iHighestOneBit2 = Integer.highestOneBit(srcHeight / i7);
                  int i8 = scaleType.ordinal();
                  if (i8 == 0) {
                     iHighestOneBit = Math.min(iHighestOneBit, iHighestOneBit2);
                  } else {
                     if (i8 != 1) {
                        throw new NoWhenBranchMatchedException();
                     }
                     iHighestOneBit = Math.max(iHighestOneBit, iHighestOneBit2);
                  }
                  int iCoerceAtLeast = iHighestOneBit < 1 ? 1 : iHighestOneBit;
                  options.inSampleSize = iCoerceAtLeast;
                  // This is the remaining scale after sampling. In the example, ordinal 0 gives
                  // max(0.5, 0.667) = 0.667, and ordinal 1 gives min(1.0, 1.333) = 1.0, so no
                  // scaling.
                  double d = i6 / (srcWidth / (double) iCoerceAtLeast);
                  double d2 = i7 / (srcHeight / (double) iCoerceAtLeast);
                  int i9 = scaleType.ordinal();
                  if (i9 == 0) {
                     d = Math.max(d, d2);
                  } else {
                     if (i9 != 1) {
                        throw new NoWhenBranchMatchedException();
                     }
                     d = Math.min(d, d2);
                  }
                  // INEXACT precision never upscales; it returns the sampled size instead.
                  if (decodeOptions.getPrecision() == Precision.INEXACT && d > 1.0d) {
                     d = 1.0d;
                  }
                  options.inScaled = !(d == 1.0d);
                  if (options.inScaled) {
                     if (d > 1.0d) {
                        // BitmapFactory scales by inTargetDensity / inDensity. Putting
                        // Integer.MAX_VALUE on one side keeps that ratio precise. For d = 0.5, the
                        // target density is about half of MAX_VALUE.
                        options.inDensity = MathKt.roundToInt(Integer.MAX_VALUE / d);
                        options.inTargetDensity = Integer.MAX_VALUE;
                     } else {
                        options.inDensity = Integer.MAX_VALUE;
                        options.inTargetDensity = MathKt.roundToInt((Integer.MAX_VALUE) * d);
                     }
                  }
               } else {
                  // Unknown bounds mean the image is decoded at full size with no scaling.
                  options.inSampleSize = 1;
                  options.inScaled = false;
               }
               Bitmap bitmapDecodeStream;
               try {
                  // source_ is closed on both paths; on failure the decode error is the one
                  // thrown.
                  bitmapDecodeStream = BitmapFactory.decodeStream(source_.inputStream(), null, options);
               } catch (Throwable decodeError) {
                  try {
                     throw decodeError;
                  } finally {
                     CloseableKt.closeFinally(source_, decodeError);
                  }
               }
               CloseableKt.closeFinally(source_, null);
               err = errorCapture.error;
               if (err != null) {
                  throw err;
               }
               // A null result with no captured read error means the data was not a decodable
               // image.
               if (bitmapDecodeStream == null) {
                  throw new IllegalStateException("BitmapFactory returned a null bitmap. Often this means BitmapFactory could not decode the image data read from the image source (e.g. network, disk, or memory) as it's not encoded as a valid image format.");
               }
               Context context = decodeOptions.getContext();
               // Matching the display density keeps BitmapDrawable from rescaling the pixels when
               // it is drawn.
               bitmapDecodeStream.setDensity(context.getResources().getDisplayMetrics().densityDpi);
               if (z6 || i3 > 0) {
                  Matrix matrix = new Matrix();
                  float width = bitmapDecodeStream.getWidth() / 2.0f;
                  float height = bitmapDecodeStream.getHeight() / 2.0f;
                  // Mirroring is applied before rotation, both about the centre, which matches the
                  // EXIF pairing above.
                  if (z6) {
                     matrix.postScale(-1.0f, 1.0f, width, height);
                  }
                  if (i3 > 0) {
                     matrix.postRotate(i3, width, height);
                  }
                  RectF rectF = new RectF(0.0f, 0.0f, bitmapDecodeStream.getWidth(), bitmapDecodeStream.getHeight());
                  matrix.mapRect(rectF);
                  // Rotating about the centre can move the bitmap off the origin, so it is shifted
                  // back to 0,0.
                  if (rectF.left != 0.0f || rectF.top != 0.0f) {
                     matrix.postTranslate(-rectF.left, -rectF.top);
                  }
                  // A quarter turn swaps the output width and height.
                  if (i3 == 90 || i3 == 270) {
                     int height2 = bitmapDecodeStream.getHeight();
                     int width2 = bitmapDecodeStream.getWidth();
                     Bitmap.Config config2 = bitmapDecodeStream.getConfig();
                     if (config2 == null) {
                        config2 = Bitmap.Config.ARGB_8888;
                     }
                     Bitmap bitmapCreateBitmap = Bitmap.createBitmap(height2, width2, config2);
                     new Canvas(bitmapCreateBitmap).drawBitmap(bitmapDecodeStream, matrix, Paints.PAINT);
                     // The unrotated bitmap is freed once copied, so only one full-size copy is
                     // kept.
                     bitmapDecodeStream.recycle();
                     bitmapDecodeStream = bitmapCreateBitmap;
                  } else {
                     int width3 = bitmapDecodeStream.getWidth();
                     int height3 = bitmapDecodeStream.getHeight();
                     Bitmap.Config config3 = bitmapDecodeStream.getConfig();
                     if (config3 == null) {
                        config3 = Bitmap.Config.ARGB_8888;
                     }
                     Bitmap bitmapCreateBitmap2 = Bitmap.createBitmap(width3, height3, config3);
                     new Canvas(bitmapCreateBitmap2).drawBitmap(bitmapDecodeStream, matrix, Paints.PAINT);
                     bitmapDecodeStream.recycle();
                     bitmapDecodeStream = bitmapCreateBitmap2;
                  }
               }
               Resources resources = context.getResources();
               Image drawableRef = Image_androidKt.asImage(new BitmapDrawable(resources, bitmapDecodeStream));
               // The flag is true when the result is smaller or larger than the source's own pixel
               // size.
               return new DecodeResult(drawableRef, options.inSampleSize > 1 || options.inScaled);
            }
            case 4: {
               Buffer buffer = new Buffer();
               byte[] bArr = (byte[]) captured;
               buffer.write(bArr);
               return buffer;
            }
            case 5:
               return ((CacheKeyHolder) captured).entry.getKey() + "&imageInfo=null";
            case 6: {
               StreamSource streamSource = ((Holder) captured).source;
               BufferedSource source = Okio.buffer(streamSource.open());
               InputStream sourceInputStream = source.inputStream();
               Integer orientation = null;
               Throwable failure = null;
               try {
                  orientation = new ExifInterface(sourceInputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
               } catch (Throwable readError) {
                  failure = readError;
               }
               // The stream is always closed. A close failure is thrown only when reading
               // succeeded; otherwise it is attached to the read failure.
               try {
                  sourceInputStream.close();
               } catch (Throwable closeError) {
                  if (failure == null) {
                     failure = closeError;
                  } else {
                     kotlin.ExceptionsKt.addSuppressed(failure, closeError);
                  }
               }
               if (failure != null) {
                  throw failure;
               }
               // orientation cannot be null here, because any read failure was thrown above.
               return new SizeHolder(orientation.intValue());
            }
            default: {
               Paint paint2 = new Paint();
               paint2.setStyle(Paint.Style.STROKE);
               // The stroke is half a density unit wide, so it is one pixel at density 2.0.
               paint2.setStrokeWidth(((FlowHost) captured).context.getResources().getDisplayMetrics().density * 0.5f);
               return paint2;
            }
         }
      } catch (Throwable undeclared) {
         // Checked exceptions from any branch pass through unwrapped.
         throw sneakyThrow(undeclared);
      }
   }

   private final Object createPlayer(GalleryPlatformView galleryPlatformView) {
      Context context = galleryPlatformView.context;
      ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(context);
      // An ExoPlayer.Builder builds only once; a second build() fails.
      Player player = playerBuilder.build();
      // The player loops and starts muted; the volume from the channel reply is handled by
      // ViewCallback.
      player.setRepeatMode(1);
      player.setVolume(0.0f);
      GalleryPlayerListener galleryPlayerListener = galleryPlatformView.playerListener;
      galleryPlayerListener.getClass();
      player.addListener(galleryPlayerListener);
      ViewCallback viewCallback = new ViewCallback(galleryPlatformView, 2);
      GalleryData galleryData = galleryPlatformView.galleryData;
      galleryData.getClass();
      String name = galleryData.messageChannelSuffix;
      // The channel name gets a "." suffix only for a non-empty gallery name, so an empty name
      // uses the base channel.
      String strF = "dev.flutter.pigeon.azari.FlutterGalleryData.initialVolume" + (name.length() > 0 ? ".".concat(name) : "");
      MessageCodec<Object> codec = (MessageCodec<Object>) GalleryData.codec.getValue();
      BinaryMessenger binaryMessenger = galleryData.binaryMessenger;
      new BasicMessageChannel<>(binaryMessenger, strF, codec, null).send(null, new ReplyHandler(viewCallback, strF, 0));
      return player;
   }

   private final Object bitmapScopedCache(Context context) {
      MemoryCache.Builder cacheBuilder = new MemoryCache.Builder();
      cacheBuilder.maxSizePercent(context, 0.25d);
      return cacheBuilder.build();
   }

   private final Object imageCache(ContextHolder contextHolder) {
      MemoryCache.Builder cacheBuilder = new MemoryCache.Builder();
      Context context = (Context) contextHolder.context;
      double d = 0.2d;
      // Any failure looking up ActivityManager keeps the 0.2 fraction.
      try {
         Object systemService = ContextCompat.getSystemService(context, ActivityManager.class);
         Intrinsics.checkNotNull(systemService);
         ActivityManager activityManager = (ActivityManager) systemService;
         if (activityManager.isLowRamDevice()) {
            d = 0.15d;
         }
      } catch (Exception unused) {
      }
      cacheBuilder.maxSizePercent(context, d);
      return cacheBuilder.build();
   }

   // Rethrows checked exceptions from invoke(), which cannot declare them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
