/*
 * Returns a value chosen by kind: kind 0 builds a new MediaSource.Factory from the held Class on every
 * call, kinds 1 and 2 cast the held factory, and any other kind casts to LoadControl. Built with a
 * DataSource.Factory as well, it is one of SubtitleCueProvider's per-content-type suppliers instead:
 * kinds 0 to 2 build the held factory class around that DataSource.Factory (DASH, SmoothStreaming,
 * HLS), and kind 3 builds a ProgressiveMediaSource.Factory from it and the provider's
 * ExtractorsFactory.
 */
package unnamed;

import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.ExtractorsFactory;

import com.google.common.base.Supplier;

public final class TypedSupplier implements Supplier {
  public final byte kind;
  public final Object value;
  public DataSource.Factory dataSourceFactory;

  public TypedSupplier(Object value, byte kind) {
    this.kind = kind;
    this.value = value;
  }

  public TypedSupplier(Object value, DataSource.Factory dataSourceFactory, byte kind) {
    this(value, kind);
    this.dataSourceFactory = dataSourceFactory;
  }

  @Override
  public Object get() {
    if (dataSourceFactory != null) {
      return withDataSource();
    }
    switch (kind) {
      case 0: return defaultInstance((Class) value);
      case 1: return (MediaSource.Factory) value;
      case 2: return (RenderersFactory) value;
      default: return (LoadControl) value;
    }
  }

  private MediaSource.Factory defaultInstance(Class cls) {
    try {
      return (MediaSource.Factory) cls.getConstructor().newInstance();
    } catch (Exception e) {
      // A reflection failure, such as a missing public no-argument constructor, surfaces here as
      // IllegalStateException.
      throw new IllegalStateException(e);
    }
  }

  private MediaSource.Factory withDataSource() {
    if (kind == 3) {
      return new ProgressiveMediaSource.Factory(dataSourceFactory, (ExtractorsFactory) ((SubtitleCueProvider) value).parser);
    }
    try {
      return (MediaSource.Factory) ((Class) value).getConstructor(DataSource.Factory.class).newInstance(dataSourceFactory);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
