/*
 * Acts as a time-indexed subtitle. The first constructor turns a parsed SubtitleNode tree into
 * sorted event times and, for any given time, into image and text cues placed by region. Two other
 * constructors reuse the same untyped fields for different roles: a plugin lifecycle holder and a
 * per-content-type cache of media-source suppliers. Each method therefore casts the fields to
 * whatever its matching constructor stored there.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Pair;

import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;

import com.google.common.base.Supplier;

import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.PluginHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class SubtitleCueProvider implements TimeIndex {

    public final Object parser;
    public final Object cache;
    public Object regions;
    /**
     * After the first constructor this holds the sorted, duplicate-free long[] of event times,
     * while getSourceForType instead reads it as a DataSource.Factory.
     */
    public Object eventTimesUs;
    public final Object encodedImages;

    public SubtitleCueProvider(SubtitleNode parser, HashMap regions, HashMap cache, HashMap encodedImages) {
        this.parser = parser;
        this.cache = cache;
        this.encodedImages = encodedImages;
        this.regions = Collections.unmodifiableMap(regions);
        // The TreeSet sorts the collected times and drops duplicates, so collected times 5, 2, 5
        // become the array {2, 5}.
        TreeSet eventTimes = new TreeSet();
        parser.collectEventTimes(eventTimes, false);
        long[] times = new long[eventTimes.size()];
        Iterator it = eventTimes.iterator();
        int i = 0;
        while (it.hasNext()) {
            times[i] = ((Long) it.next());
            i++;
        }
        this.eventTimesUs = times;
    }

    @Override
    public final int findIndex(long timeUs) {
        long[] times = (long[]) this.eventTimesUs;
        // Any index from Util.binarySearchCeil that is at or beyond times.length is reported
        // as -1 instead of being returned out of range.
        int index = Util.binarySearchCeil(times, timeUs, false, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    /**
     * Returns one supplier per content type, created on first request and cached after that: 0
     * DASH, 1 SmoothStreaming, 2 HLS, 3 RTSP and 4 this object. Only the RTSP supplier is built
     * without the DataSource.Factory. Factory classes resolved by name with Class.forName raise
     * ClassNotFoundException when absent, and sneakyThrow rethrows it unchecked.
     */
    public final Supplier getSourceForType(int contentType) {
        try {
            HashMap suppliers = (HashMap) this.cache;
            Supplier cached = (Supplier) suppliers.get(contentType);
            if (cached != null) {
                return cached;
            }
            // On any cache miss eventTimesUs must hold a DataSource.Factory, because getClass()
            // throws NullPointerException when it is null.
            DataSource.Factory dataSourceFactory = (DataSource.Factory) this.eventTimesUs;
            dataSourceFactory.getClass();
            Supplier supplier;
            if (contentType != 0) {
                if (contentType == 1) {
                    Class<? extends MediaSource.Factory> factoryClass = Class.forName("androidx.media3.exoplayer.smoothstreaming.SsMediaSource$Factory").asSubclass(MediaSource.Factory.class);
                    supplier = new TypedSupplier(factoryClass, dataSourceFactory, (byte) 1);
                } else if (contentType == 2) {
                    Class<? extends MediaSource.Factory> factoryClass = HlsMediaSource.Factory.class.asSubclass(MediaSource.Factory.class);
                    supplier = new TypedSupplier(factoryClass, dataSourceFactory, (byte) 2);
                } else if (contentType == 3) {
                    Class<? extends MediaSource.Factory> factoryClass = Class.forName("androidx.media3.exoplayer.rtsp.RtspMediaSource$Factory").asSubclass(MediaSource.Factory.class);
                    supplier = new TypedSupplier(factoryClass, (byte) 0);
                } else if (contentType == 4) {
                    supplier = new TypedSupplier(this, dataSourceFactory, (byte) 3);
                } else {
                    // An unknown type is logged and returns null without being cached, so every
                    // later call with that type logs again.
                    Log.w("DMediaSourceFactory", JsonBuilder.withPrefix(contentType, "Unrecognized contentType: "));
                    return null;
                }
            } else {
                Class<? extends MediaSource.Factory> factoryClass = Class.forName("androidx.media3.exoplayer.dash.DashMediaSource$Factory").asSubclass(MediaSource.Factory.class);
                supplier = new TypedSupplier(factoryClass, dataSourceFactory, (byte) 0);
            }
            suppliers.put(contentType, supplier);
            return supplier;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final long getTimeUs(int index) {
        // There is no bounds check here, so index must lie in [0, getCount()) or an
        // ArrayIndexOutOfBoundsException follows.
        return ((long[]) this.eventTimesUs)[index];
    }

    @Override
    public final List getEntriesAt(long timeUs) {
        SubtitleNode node = (SubtitleNode) this.parser;
        Map globalStyles = (Map) this.regions;
        HashMap regionMap = (HashMap) this.cache;
        HashMap images = (HashMap) this.encodedImages;
        ArrayList imageRefs = new ArrayList();
        // Image cues come first in the result and text cues after them. Each image arrives as a
        // pair holding a region key (first) and an image key (second).
        node.collectImages(timeUs, node.regionId, imageRefs);
        TreeMap regionOutputs = new TreeMap();
        // Text is gathered per region key into a TreeMap, so text cues come out in ascending key
        // order once applyRegions has run over them.
        node.collectText(timeUs, false, node.regionId, regionOutputs);
        node.applyRegions(timeUs, globalStyles, regionMap, node.regionId, regionOutputs);
        ArrayList cues = new ArrayList();
        for (Object entry : imageRefs) {
            Pair pair = (Pair) entry;
            String encoded = (String) images.get(pair.second);
            // An image whose key has no entry in encodedImages is skipped. A present entry is
            // Base64 text that is decoded into a Bitmap.
            if (encoded != null) {
                byte[] bytes = Base64.decode(encoded, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                CueRegion region = (CueRegion) regionMap.get(pair.first);
                // getClass() makes a missing region fail with NullPointerException rather than
                // silently skipping the cue.
                region.getClass();
                cues.add(new Cue.Builder().setBitmap(bitmap).setPosition(region.position).setPositionAnchor(0).setLine(region.line, 0).setLineAnchor(region.lineAnchor).setSize(region.width).setBitmapHeight(region.height).setVerticalType(region.verticalType).build());
            }
        }
        Iterator it = regionOutputs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            CueRegion region = (CueRegion) regionMap.get(entry.getKey());
            region.getClass();
            Cue.Builder cueBuilder = (Cue.Builder) entry.getValue();
            SpannableStringBuilder builder = (SpannableStringBuilder) cueBuilder.getText();
            int length = builder.length();
            // Text under each IgnoredSpan is removed first. Span bounds are re-read at every step
            // because each replace shifts the later offsets.
            for (IgnoredSpan span : builder.getSpans(0, length, IgnoredSpan.class)) {
                builder.replace(builder.getSpanStart(span), builder.getSpanEnd(span), "");
            }
            // Collapse runs of spaces into a single space
            for (int i = 0; i < builder.length(); i++) {
                if (builder.charAt(i) == ' ') {
                    int next = i + 1;
                    int end = next;
                    while (end < builder.length() && builder.charAt(end) == ' ') {
                        end++;
                    }
                    // extraSpaces counts the spaces after the first one; deleting them from i keeps
                    // exactly one, so "a   b" becomes "a b".
                    int extraSpaces = end - next;
                    if (extraSpaces > 0) {
                        builder.delete(i, i + extraSpaces);
                    }
                }
            }
            // The passes below trim around line breaks. Tracing "  a \n b ": collapsing gives " a
            // \n b ", then "a \n b ", "a \nb ", "a \nb", and finally "a\nb".
            if (builder.length() > 0 && builder.charAt(0) == ' ') {
                builder.delete(0, 1);
            }
            // Runs of spaces are already collapsed, so at most one space can follow a newline and
            // deleting a single character is enough.
            for (int i = 0; i < builder.length() - 1; i++) {
                if (builder.charAt(i) == '\n') {
                    int next = i + 1;
                    if (builder.charAt(next) == ' ') {
                        builder.delete(next, i + 2);
                    }
                }
            }
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
                builder.delete(builder.length() - 1, builder.length());
            }
            for (int i = 0; i < builder.length() - 1; i++) {
                if (builder.charAt(i) == ' ') {
                    int next = i + 1;
                    if (builder.charAt(next) == '\n') {
                        builder.delete(i, next);
                    }
                }
            }
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
                builder.delete(builder.length() - 1, builder.length());
            }
            // The region's layout values replace whatever line, position and size the builder held
            // before build().
            cueBuilder.setLine(region.line, region.lineType);
            cueBuilder.setLineAnchor(region.lineAnchor);
            cueBuilder.setPosition(region.position);
            cueBuilder.setSize(region.width);
            cueBuilder.setTextSize(region.textSize, region.textSizeType);
            cueBuilder.setVerticalType(region.verticalType);
            cues.add(cueBuilder.build());
        }
        return cues;
    }

    @Override
    public final int getCount() {
        return ((long[]) this.eventTimesUs).length;
    }

    /**
     * In the plugin role, parser holds the host, cache the PlaybackController and encodedImages
     * the host context. regions holds the lifecycle Handle registered with a LifecycleCallback
     * bound to this object, and a null handle fails at getClass().
     */
    public SubtitleCueProvider(PluginHost pluginHost, PlaybackController playbackController) {
        this.parser = pluginHost;
        this.cache = playbackController;
        this.encodedImages = pluginHost.context();
        Handle lifecycleHandle = pluginHost.device().lifecycle(new LifecycleCallback(this));
        lifecycleHandle.getClass();
        this.regions = lifecycleHandle;
    }

    /**
     * In the media-source role, parser holds the ExtractorsFactory, regions the
     * SubtitleParser.Factory, and cache starts empty for getSourceForType. eventTimesUs is not set
     * by this constructor.
     */
    public SubtitleCueProvider(ExtractorsFactory extractorsFactory, SubtitleParser.Factory subtitleParserFactory) {
        this.parser = extractorsFactory;
        this.regions = subtitleParserFactory;
        this.cache = new HashMap();
        this.encodedImages = new HashMap();
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
