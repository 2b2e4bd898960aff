/*
 * Two-step callback that runs a catalogue search and then offers its hits in a list dialog. A
 * non-zero mode treats its input as query text and starts a search whose reply is routed to a new
 * mode 0 instance with the same menu, channel, media type and channel key. Mode 0 receives the JSON
 * reply, keeps up to 20 results of the wanted media type, and turns each into an id/label/value
 * entry. It then opens the dialog, whose choice is handled through a ChannelTask that holds those
 * same 20 rows. Any throwable is rethrown unchanged.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchAction implements Function1 {

   public final byte mode;

   public final ChannelMenu menu;
   public final Channel channel;
   public final String mediaType;
   public final String channelKey;

   public SearchAction(ChannelMenu menu, Channel channel, String mediaType, String channelKey, byte mode) {

      this.mode = mode;

      this.menu = menu;
      this.channel = channel;
      this.mediaType = mediaType;
      this.channelKey = channelKey;
   }

   @Override
   public final Object invoke(Object value) {

      try {
         switch (this.mode) {

            case 0:

               JSONArray results = ((JSONObject)value).optJSONArray("results");
               // A reply without a "results" array is treated as empty, so the dialog still opens,
               // with no items.
               if (results == null) results = new JSONArray();

               // every result object, in order
               IntRange range = RangesKt.until(0, results.length());
               List rows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
               Iterator indices = range.iterator();
               while (((IntProgressionIterator)indices).hasNext()) {
                  rows.add(results.getJSONObject(((IntProgressionIterator)indices).nextInt()));
               }

               // keep only results of the requested media type
               List matching = new ArrayList<>();
               for (int i = 0; i < rows.size(); ++i) {
                  JSONObject row = (JSONObject)rows.get(i);
                  // Rows that lack "media_type" default to the requested type and are therefore
                  // kept.
                  if (Intrinsics.areEqual(row.optString("media_type", this.mediaType), this.mediaType)) matching.add(row);
               }

               // The same capped list feeds both the dialog entries and the ChannelTask, so both
               // hold the rows in the same order.
               List shown = CollectionsKt.take(matching, 20);

               List entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(shown, 10));
               for (Iterator iterator = shown.iterator(); iterator.hasNext(); ) {
                  JSONObject row = (JSONObject)iterator.next();
                  JSONObject entry = new JSONObject()
                          .put("id", String.valueOf(row.optInt("id")))
                          .put("label", row.optString(this.mediaType.equals("movie") ? "title" : "name"));
                  String date = row.optString(this.mediaType.equals("movie") ? "release_date" : "first_air_date");
                  // the year part of the date
                  entries.add(entry.put("value", StringsKt.take(date, 4)));
               }

               JSONArray items = new JSONArray(entries);

               ((PluginHost)this.menu.host).ui().dialogList(new JSONObject()
                       .put("title", ((LocalizedStrings)this.menu.strings).text("channels.addTo", null))
                       .put("text", this.channel.title)
                       .put("items", items).toString(), new DialogAdapter(this.menu, new ChannelTask(shown, this.menu, this.channelKey, this.mediaType), (byte)0));

               break;

            default:

               ((PluginHost)this.menu.host).catalogue().search((String)value, new DialogAdapter(this.menu, new SearchAction(this.menu, this.channel, this.mediaType, this.channelKey, (byte)0), (byte)0));

               break;
         }
         // Both branches return Unit.INSTANCE; failures leave only through the rethrow below.
         return Unit.INSTANCE;
      }
      catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // rethrows checked exceptions unchanged without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
