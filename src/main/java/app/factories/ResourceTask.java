/*
 * Wraps one captured value and a kind number fixed at construction; each call to invoke() switches
 * on the kind, casts the captured object to the type that branch expects and builds a new result
 * from it. A kind paired with the wrong captured type ends in a ClassCastException from invoke().
 * Any throwable, checked or not, leaves invoke() unchanged through sneakyThrow. The longest branch
 * decodes an image in passes over one buffered source: a bounds pass and an EXIF read on peeked
 * copies, then the real decode, then an optional redraw that applies the orientation.
 */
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

public final class ResourceTask implements Function0 {
   /**
    * Selects the branch in invoke(); any value outside 0 to 6 falls to the default paint branch.
    */
   public final int kind;
   /**
    * Its required type depends on kind, and it is cast on each invoke() call.
    */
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
      // The whole switch sits in this try so that checked exceptions, such as the rethrown capture
      // errors or ExifInterface I/O errors, can leave invoke() through sneakyThrow.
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
               BufferedSource openedSource = imageSource.source.source();
               // errorCapture.error is checked after the bounds pass, after the EXIF read and
               // after the final decode, and thrown when set, so a read failure surfaces as itself
               // instead of as the null-bitmap error further down.
               ErrorCapture errorCapture = new ErrorCapture(openedSource);
               BufferedSource source = Okio.buffer(errorCapture);
               // This first pass only fills outWidth, outHeight, outMimeType and outConfig and
               // returns no bitmap; source itself is decoded again for the pixels below.
               options.inJustDecodeBounds = true;
               // peek() reads ahead without consuming, so source still starts at the first byte
               // for the EXIF read and the real decode.
               BufferedSource boundsSource = source.peek();
               BitmapFactory.decodeStream(boundsSource.inputStream(), null, options);
               Exception err = errorCapture.error;
               if (err != null) {
                  throw err;
               }
               options.inJustDecodeBounds = false;
               String outMimeType = options.outMimeType;
               Orientation imageOrientation;
               if (imageSource.exifOrientationStrategy.supports(outMimeType, source)) {
                  // A second peek, so reading EXIF also leaves source untouched.
                  BufferedSource sourceSafe = source.peek();
                  InputStream sourceInputStream = sourceSafe.inputStream();
                  ExifInterface exifInterface = new ExifInterface(new ExifStream(sourceInputStream));
                  int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                  // The four mirrored orientations set flipped; the switch below gives the
                  // rotation that goes with each orientation, so TRANSPOSE yields flipped with 270
                  // and TRANSVERSE yields flipped with 90.
                  boolean flipped = orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL || orientation == ExifInterface.ORIENTATION_TRANSVERSE || orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL || orientation == ExifInterface.ORIENTATION_TRANSPOSE;
                  int rotation;
                  switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                     case ExifInterface.ORIENTATION_ROTATE_180:
                     case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        rotation = 180;
                        break;
                     case ExifInterface.ORIENTATION_TRANSPOSE:
                     case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                     case ExifInterface.ORIENTATION_ROTATE_90:
                     case ExifInterface.ORIENTATION_TRANSVERSE:
                        rotation = 90;
                        break;
                     default:
                        rotation = 0;
                        break;
                  }
                  imageOrientation = new Orientation(rotation, flipped);
               } else {
                  imageOrientation = Orientation.NONE;
               }
               err = errorCapture.error;
               if (err != null) {
                  throw err;
               }
               options.inMutable = false;
               Options decodeOptions = imageSource.options;
               // The colour space is copied into the options only when the request sets one.
               if (ImageRequests_androidKt.getColorSpace(decodeOptions) != null) {
                  options.inPreferredColorSpace = ExtrasKt.getExtra(decodeOptions, ImageRequests_androidKt.getColorSpace(Extras.Key.Companion));
               }
               options.inPremultiplied = ExtrasKt.getExtra(decodeOptions, ImageRequests_androidKt.getPremultipliedAlpha(Extras.Key.Companion));
               Bitmap.Config config = ExtrasKt.getExtra(decodeOptions, ImageRequests_androidKt.getBitmapConfig(Extras.Key.Companion));
               int rotation = imageOrientation.rotation;
               boolean flipped = imageOrientation.flipped;
               // When a rotation or mirror will be drawn and no config is set or
               // ConfigUtils.needsArgb accepts it, the decode is forced to ARGB_8888.
               if ((flipped || rotation > 0) && (config == null || ConfigUtils.needsArgb(config))) {
                  config = Bitmap.Config.ARGB_8888;
               }
               // RGB_565 replaces ARGB_8888 only for JPEG data and only when the request allows
               // it.
               if (ExtrasKt.getExtra(decodeOptions, ImageRequests_androidKt.getAllowRgb565(Extras.Key.Companion)) && config == Bitmap.Config.ARGB_8888 && Intrinsics.areEqual(options.outMimeType, "image/jpeg")) {
                  config = Bitmap.Config.RGB_565;
               }
               // A source whose own config is RGBA_F16 keeps that config unless HARDWARE was
               // chosen.
               options.inPreferredConfig = options.outConfig == Bitmap.Config.RGBA_F16 && config != Bitmap.Config.HARDWARE ? Bitmap.Config.RGBA_F16 : config;
               int outWidth = options.outWidth;
               int outHeight;
               // Sampling and scaling are worked out only when the bounds pass produced a positive
               // width and height; otherwise the image is decoded at full size.
               if (outWidth > 0 && (outHeight = options.outHeight) > 0) {
                  // Width and height as they will be after the EXIF rotation is applied.
                  int srcWidth = (rotation == 90 || rotation == 270) ? outHeight : outWidth;
                  int srcHeight = (rotation == 90 || rotation == 270) ? outWidth : outHeight;
                  Size maxSize = ExtrasKt.getExtra(decodeOptions, ImageRequestsKt.getMaxBitmapSize(Extras.Key.Companion));
                  Scale scale = decodeOptions.getScale();
                  // measure packs the target size into one long, with the width in the high 32
                  // bits and the height in the low 32; (400L << 32) | 300 means 400 by 300.
                  long dstSize = EnvelopeFactory.measure(srcWidth, srcHeight, decodeOptions.getSize(), scale, maxSize);
                  int dstWidth = (int) (dstSize >> 32);
                  int dstHeight = (int) (dstSize & 4294967295L);
                  // Each sample size is the largest power of two not above the source-to-target
                  // ratio. For 4000 by 3000 into 1000 by 1000, the width gives 4 and the height
                  // gives 3, so 2; scale ordinal 0 keeps the smaller (2), and ordinal 1 keeps the
                  // larger (4).
                  int sampleSize = Integer.highestOneBit(srcWidth / dstWidth);
                  int heightSampleSize = Integer.highestOneBit(srcHeight / dstHeight);
                  int sampleScaleOrdinal = scale.ordinal();
                  if (sampleScaleOrdinal == 0) {
                     sampleSize = Math.min(sampleSize, heightSampleSize);
                  } else {
                     if (sampleScaleOrdinal != 1) {
                        throw new NoWhenBranchMatchedException();
                     }
                     sampleSize = Math.max(sampleSize, heightSampleSize);
                  }
                  // A source smaller than the target gives a ratio of 0, and highestOneBit(0) is
                  // 0, so the sample size is clamped to 1.
                  int inSampleSize = sampleSize < 1 ? 1 : sampleSize;
                  options.inSampleSize = inSampleSize;
                  // multiplier is the scaling still needed after sampling. Continuing 4000 by
                  // 3000: with sample 2 (2000 by 1500), the factors are 0.5 and about 0.667, and
                  // ordinal 0 takes 0.667; with sample 4 (1000 by 750), they are 1.0 and about
                  // 1.333, and ordinal 1 takes 1.0, so no scaling happens.
                  double multiplier = dstWidth / (srcWidth / (double) inSampleSize);
                  double heightMultiplier = dstHeight / (srcHeight / (double) inSampleSize);
                  int multiplierScaleOrdinal = scale.ordinal();
                  if (multiplierScaleOrdinal == 0) {
                     multiplier = Math.max(multiplier, heightMultiplier);
                  } else {
                     if (multiplierScaleOrdinal != 1) {
                        throw new NoWhenBranchMatchedException();
                     }
                     multiplier = Math.min(multiplier, heightMultiplier);
                  }
                  // An INEXACT request never upscales; it keeps the sampled size instead.
                  if (decodeOptions.getPrecision() == Precision.INEXACT && multiplier > 1.0d) {
                     multiplier = 1.0d;
                  }
                  options.inScaled = !(multiplier == 1.0d);
                  if (options.inScaled) {
                     if (multiplier > 1.0d) {
                        // BitmapFactory scales by inTargetDensity / inDensity. Putting
                        // Integer.MAX_VALUE on one side keeps that ratio precise. For multiplier = 0.5, the
                        // target density is about half of MAX_VALUE.
                        options.inDensity = MathKt.roundToInt(Integer.MAX_VALUE / multiplier);
                        options.inTargetDensity = Integer.MAX_VALUE;
                     } else {
                        // For shrinking, MAX_VALUE goes on the density side and the target density
                        // is MAX_VALUE times the multiplier.
                        options.inDensity = Integer.MAX_VALUE;
                        options.inTargetDensity = MathKt.roundToInt((Integer.MAX_VALUE) * multiplier);
                     }
                  }
               } else {
                  options.inSampleSize = 1;
                  options.inScaled = false;
               }
               Bitmap bitmap;
               try {
                  // source is closed on both paths; on failure the decode error is the one
                  // thrown.
                  bitmap = BitmapFactory.decodeStream(source.inputStream(), null, options);
               } catch (Throwable decodeError) {
                  try {
                     throw decodeError;
                  } finally {
                     CloseableKt.closeFinally(source, decodeError);
                  }
               }
               // Closes source on the success path.
               CloseableKt.closeFinally(source, null);
               err = errorCapture.error;
               if (err != null) {
                  throw err;
               }
               // BitmapFactory returns null instead of throwing for data it cannot decode.
               if (bitmap == null) {
                  throw new IllegalStateException("BitmapFactory returned a null bitmap. Often this means BitmapFactory could not decode the image data read from the image source (e.g. network, disk, or memory) as it's not encoded as a valid image format.");
               }
               Context context = decodeOptions.getContext();
               // The bitmap's density is set to the display's, so the drawable below is not
               // rescaled by a density mismatch.
               bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
               // The mirror and rotation both pivot on the bitmap centre, and the mapped bounds
               // are then moved back to the origin. For a 400 by 300 bitmap turned 90 degrees
               // about (200, 150), the mapped rect has left 50 and top -50, so the matrix is
               // translated by (-50, 50) to fill the 300 by 400 output.
               if (flipped || rotation > 0) {
                  Matrix matrix = new Matrix();
                  float centerX = bitmap.getWidth() / 2.0f;
                  float centerY = bitmap.getHeight() / 2.0f;
                  if (flipped) {
                     matrix.postScale(-1.0f, 1.0f, centerX, centerY);
                  }
                  if (rotation > 0) {
                     matrix.postRotate(rotation, centerX, centerY);
                  }
                  RectF rectF = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                  matrix.mapRect(rectF);
                  if (rectF.left != 0.0f || rectF.top != 0.0f) {
                     matrix.postTranslate(-rectF.left, -rectF.top);
                  }
                  if (rotation == 90 || rotation == 270) {
                     int height = bitmap.getHeight();
                     int width = bitmap.getWidth();
                     Bitmap.Config bitmapConfig = bitmap.getConfig();
                     // getConfig() can return null, and ARGB_8888 is then used for the output.
                     if (bitmapConfig == null) {
                        bitmapConfig = Bitmap.Config.ARGB_8888;
                     }
                     Bitmap output = Bitmap.createBitmap(height, width, bitmapConfig);
                     new Canvas(output).drawBitmap(bitmap, matrix, Paints.PAINT);
                     // The source bitmap is recycled once it has been drawn into the new one, so
                     // only the output stays in memory.
                     bitmap.recycle();
                     bitmap = output;
                  } else {
                     int width = bitmap.getWidth();
                     int height = bitmap.getHeight();
                     Bitmap.Config bitmapConfig = bitmap.getConfig();
                     if (bitmapConfig == null) {
                        bitmapConfig = Bitmap.Config.ARGB_8888;
                     }
                     Bitmap output = Bitmap.createBitmap(width, height, bitmapConfig);
                     new Canvas(output).drawBitmap(bitmap, matrix, Paints.PAINT);
                     bitmap.recycle();
                     bitmap = output;
                  }
               }
               Resources resources = context.getResources();
               Image image = Image_androidKt.asImage(new BitmapDrawable(resources, bitmap));
               // The second argument marks the result as sampled whenever the decode was
               // subsampled or density-scaled.
               return new DecodeResult(image, options.inSampleSize > 1 || options.inScaled);
            }
            case 4: {
               Buffer buffer = new Buffer();
               byte[] bytes = (byte[]) captured;
               buffer.write(bytes);
               return buffer;
            }
            case 5:
               return ((CacheKeyHolder) captured).key.getKey() + "&imageInfo=null";
            case 6: {
               StreamSource streamSource = ((Holder) captured).source;
               // Orientation defaults to ORIENTATION_UNDEFINED when the tag is absent.
               BufferedSource source = Okio.buffer(streamSource.open());
               InputStream sourceInputStream = source.inputStream();
               Integer orientation = null;
               Throwable failure = null;
               try {
                  orientation = new ExifInterface(sourceInputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
               } catch (Throwable readError) {
                  failure = readError;
               }
               // The stream is closed even when reading fails; a close error is then added as
               // suppressed to the read error, or thrown alone if the read succeeded.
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
               // orientation is non-null here, because any failure to read it was thrown above.
               return new SizeHolder(orientation.intValue());
            }
            default: {
               Paint paint = new Paint();
               paint.setStyle(Paint.Style.STROKE);
               paint.setStrokeWidth(((FlowHost) captured).context.getResources().getDisplayMetrics().density * 0.5f);
               return paint;
            }
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Builds a player that loops one item with volume 0, registers the view's listener and asks the
    * Dart side for the initial volume.
    */
   private final Object createPlayer(GalleryPlatformView galleryPlatformView) {
      Context context = galleryPlatformView.context;
      ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(context);
      // An ExoPlayer.Builder builds only once; a second build() fails.
      Player player = playerBuilder.build();
      player.setRepeatMode(Player.REPEAT_MODE_ONE);
      player.setVolume(0.0f);
      GalleryPlayerListener galleryPlayerListener = galleryPlatformView.playerListener;
      player.addListener(galleryPlayerListener);
      ViewCallback viewCallback = new ViewCallback(galleryPlatformView, 2);
      GalleryData galleryData = galleryPlatformView.galleryData;
      String name = galleryData.messageChannelSuffix;
      // The suffix is joined with a dot only when non-empty; with an empty suffix the channel name
      // ends at initialVolume.
      String channelName = "dev.flutter.pigeon.azari.FlutterGalleryData.initialVolume" + (name.length() > 0 ? ".".concat(name) : "");
      MessageCodec<Object> codec = GalleryData.codec.getValue();
      BinaryMessenger binaryMessenger = galleryData.binaryMessenger;
      // The message body is null and the reply goes to the ReplyHandler later, since
      // BasicMessageChannel.send is asynchronous, so the player is returned while still muted.
      new BasicMessageChannel<>(binaryMessenger, channelName, codec, null).send(null, new ReplyHandler(viewCallback, channelName, 0));
      return player;
   }

   private final Object bitmapScopedCache(Context context) {
      MemoryCache.Builder cacheBuilder = new MemoryCache.Builder();
      // The cache may use a quarter of the memory size that the coil builder derives from the
      // context.
      cacheBuilder.maxSizePercent(context, 0.25d);
      return cacheBuilder.build();
   }

   private final Object imageCache(ContextHolder contextHolder) {
      MemoryCache.Builder cacheBuilder = new MemoryCache.Builder();
      Context context = contextHolder.context;
      double percent = 0.2d;
      // Any failure to get the ActivityManager, including the NullPointerException from
      // checkNotNull, is ignored and leaves the 0.2 fraction.
      try {
         Object systemService = ContextCompat.getSystemService(context, ActivityManager.class);
         Intrinsics.checkNotNull(systemService);
         ActivityManager activityManager = (ActivityManager) systemService;
         if (activityManager.isLowRamDevice()) {
            percent = 0.15d;
         }
      } catch (Exception unused) {
      }
      cacheBuilder.maxSizePercent(context, percent);
      return cacheBuilder.build();
   }

   // Rethrows checked exceptions from invoke(), which cannot declare them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // At the call site T is inferred as RuntimeException, so this unchecked cast lets the
      // original throwable propagate unchanged, and the declared return type lets callers write
      // throw sneakyThrow(...).
      throw (T) thrown;
   }
}
