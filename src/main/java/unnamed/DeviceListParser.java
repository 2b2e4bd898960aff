/*
 * Serves two unrelated callbacks, chosen by constructor: one parses a device list and asks the
 * user where to play, the other builds the audio track infos of a track group. Both store their
 * inputs in the same four generic fields and cast them back on use. Calling the method of the role
 * an instance was not built for therefore fails with a ClassCastException. The device path ends
 * either by playing here at once when no remote target exists, or by showing a list dialog
 * whose choice goes to a DeviceChoiceCallback.
 */
package unnamed;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.google.common.collect.ImmutableList;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Ui;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceListParser implements Function1 {
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final Object extra;

    public DeviceListParser(TaskExecutor executor, LocalPlayback playHere, JSONObject json, boolean flag) {
        first = playHere;
        second = executor;
        extra = json;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object content) {
        try {
            LocalPlayback playHere = (LocalPlayback) first;
            TaskExecutor executor = (TaskExecutor) second;
            PluginHost host = (PluginHost) executor.host;
            JSONObject data = (JSONObject) extra;

            // content must be JSON text. A missing "devices" array counts as empty, while
            // malformed JSON throws and is rethrown unchecked below.
            JSONObject json = new JSONObject((String) content);
            JSONArray devices = json.optJSONArray("devices");
            if (devices == null) {
                devices = new JSONArray();
            }

            ArrayList deviceList = new ArrayList<JSONObject>();
            Iterator indices = RangesKt.until(0, devices.length()).iterator();
            while (true) {
                IntProgressionIterator it = (IntProgressionIterator) indices;
                if (!it.hasNext()) break;
                int i = it.nextInt();
                JSONObject device = devices.getJSONObject(i);
                deviceList.add(device);
            }

            // Keep live, non-TV devices that name a target
            ArrayList filteredDevices = new ArrayList();
            for (Object d : deviceList) {
                JSONObject device = (JSONObject) d;
                boolean stale = device.optBoolean("stale");
                if (!stale) {
                    String target = device.optString("target");
                    // optString gives "" for a missing target, so devices without one are dropped.
                    // For [{target: kodi}, {target: tv}, {target: pc, stale: true}] only the kodi
                    // device survives.
                    if (!target.equals("") && !(device.optString("target").equals("tv"))) {
                        filteredDevices.add(d);
                    }
                }
            }

            // With no remote target playback starts here at once and no dialog is shown.
            if (filteredDevices.isEmpty()) {
                playHere.start();
                return Unit.INSTANCE;
            }

            Ui ui = host.ui();
            ArrayList dialogItems = new ArrayList();
            for (Object d : filteredDevices) {
                JSONObject device = (JSONObject) d;
                JSONObject dialogItem = new JSONObject().put("id", device.getString("target"));

                String label;
                if (device.getString("target").equals("kodi")) {
                    label = host.ui().text("kodiRemote.kodi", null);
                } else {
                    // Other targets get a destination text whose parameters are passed as a JSON
                    // string holding the device name.
                    label = host.ui().text("pcRemote.destination",
                            new JSONObject().put("name", device.optString("name")).toString());
                }
                dialogItem.put("label", label);
                dialogItems.add(dialogItem);
            }

            String chooseTitle = ui.text("kodiRemote.choose", null);
            JSONArray itemsArray = new JSONArray(dialogItems);
            String hereLabel = ui.text("kodiRemote.here", null);
            JSONObject hereItem = JsonBuilder.of("id", "here").put("label", hereLabel);
            // The local "here" choice is always appended after the remote devices.
            itemsArray.put(hereItem);

            JSONObject dialogConfig = new JSONObject()
                    .put("title", chooseTitle)
                    .put("items", itemsArray);

            ui.dialogList(dialogConfig.toString(), new DeviceChoiceCallback(executor, playHere, data, flag));

            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public DeviceListParser(DefaultTrackSelector selector, DefaultTrackSelector.Parameters parameters, boolean hasMappedVideoTracks, int[] mixedMimeTypeAdaptationSupports) {
        this.first = selector;
        this.second = parameters;
        this.flag = hasMappedVideoTracks;
        this.extra = mixedMimeTypeAdaptationSupports;
    }

    public final ImmutableList createAudioTrackInfos(int rendererIndex, TrackGroup trackGroup, int[] formatSupport) {
        DefaultTrackSelector selector = (DefaultTrackSelector) this.first;
        DefaultTrackSelector.Parameters parameters = (DefaultTrackSelector.Parameters) this.second;
        int[] mixedMimeTypeAdaptationSupports = (int[]) this.extra;
        selector.getClass();
        SelectorCheck channelCountCheck = new SelectorCheck(selector, parameters);
        // mixedMimeTypeAdaptationSupports is indexed by rendererIndex, while formatSupport needs
        // at least trackGroup.length entries. Every entry shares one SelectorCheck and the flag.
        int mixedMimeTypeAdaptationSupport = mixedMimeTypeAdaptationSupports[rendererIndex];
        ImmutableList.Builder builder = ImmutableList.builder();
        for (int index = 0; index < trackGroup.length; index++) {
            builder.add(new AudioTrackInfo(rendererIndex, trackGroup, index, parameters, formatSupport[index], this.flag, channelCountCheck, mixedMimeTypeAdaptationSupport));
        }
        return builder.build();
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged. The
        // return type only lets callers write throw for flow analysis.
        throw (T) thrown;
    }
}
