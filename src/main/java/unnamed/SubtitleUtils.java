/*
 * Helpers for subtitle settings: clamping a playback delay, picking the best-matching track from a
 * JSON list, and converting TrackSpec to and from JSON. Text is compared trimmed and
 * case-insensitively in Locale.ROOT.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public abstract class SubtitleUtils {

   public static final List SCALING_MODES = CollectionsKt.listOf(new String[] { "normal", "zoom", "stretch", "16:9", "4:3" });

   /**
    * Accepts a Number or a String, which is trimmed before parsing; any other type, or a string
    * that gives no value, yields 0.
    */
   public static int parseDelay(Object value) {

      Double delayMillis;

      if (value instanceof Number) {

         delayMillis = ((Number)value).doubleValue();
      }
      else if (value instanceof String) {

         delayMillis = StringsKt.toDoubleOrNull(StringsKt.trim((String)value).toString());
      }
      else delayMillis = null;

      // only finite values count; NaN and infinities give 0
      if (delayMillis != null && Math.abs(delayMillis) <= Double.MAX_VALUE) {

         // Rounded, then clamped to ±20000: 25000.4 gives 20000 and -12.5 gives -12.
         return (int)RangesKt.coerceIn(Math.round(delayMillis), -20000L, 20000L);
      }
      else return 0;
   }

   /**
    * Scores only candidates whose language equals the track's, with a top score of 7. A strictly
    * higher score replaces the best, so on ties the earliest candidate wins. For example, forced
    * plus codec (5) beats name plus codec (3).
    */
   public static Integer findTrackIndex(TrackSpec track, ArrayList tracks) {

      String language = track.language;
      Integer bestIndex = null;
      int bestScore = -1;

      for (Object element : tracks) {

         JSONObject candidate = (JSONObject)element;

         if (equalsIgnoreCase(candidate.optString("language"), language)) {

            // a matching forced flag weighs most, then the name, then the codec
            int score = 0;

            boolean candidateForced = candidate.optBoolean("forced")
                    || candidate.optBoolean("isforced");

            if (candidateForced == track.forced) score += 4;

            if (equalsIgnoreCase(candidate.optString("name"), track.name)) score += 2;
            if (equalsIgnoreCase(candidate.optString("codec"), track.codec)) score += 1;

            if (score > bestScore) {

               bestScore = score;
               // A candidate without "index" yields 0 here.
               bestIndex = candidate.optInt("index");
            }
         }
      }

      // without a language only a match on both forced flag and name is taken
      if (StringsKt.trim(language).toString().length() <= 0 && bestScore < 6) {

         // For example, with a blank language a candidate matching forced and codec scores 5,
         // below 6, so null is returned.
         return null;
      }
      return bestIndex;
   }

   public static boolean equalsIgnoreCase(String left, String right) {

      // Locale.ROOT keeps lower-casing independent of the device's default locale.
      Locale locale = Locale.ROOT;

      String leftLower = StringsKt.trim(left).toString();

      leftLower = leftLower.toLowerCase(locale);

      String rightLower = StringsKt.trim(right).toString();

      rightLower = rightLower.toLowerCase(locale);

      return leftLower.equals(rightLower);
   }

   /**
    * Missing keys read as empty strings, and the track is forced if either "forced" or "isforced"
    * is true.
    */
   public static TrackSpec parseTrack(JSONObject json) {

      String language = json.optString("language");
      String name = json.optString("name");
      String codec = json.optString("codec");

      return new TrackSpec(Objects.requireNonNull(language),
              Objects.requireNonNull(name),
              Objects.requireNonNull(codec),
              json.optBoolean("forced") || json.optBoolean("isforced"));
   }

   /**
    * Returns null for anything that is not a JSONObject; only a Boolean true under "forced" marks
    * the track as forced, and "isforced" is ignored here.
    */
   public static TrackSpec tryParseTrack(Object value) {

      JSONObject object = value instanceof JSONObject ? (JSONObject)value : null;
      if (object == null) return null;

      return new TrackSpec(optText("language", object),
              optText("name", object),
              optText("codec", object),
              Intrinsics.areEqual(object.opt("forced"), Boolean.TRUE));
   }

   public static String optText(String key, JSONObject object) {

      Object value = object.opt(key);
      // Non-string values, including numbers, give an empty string.
      String text = value instanceof String ? (String)value : null;

      if (text != null) text = StringsKt.take(text, 200);
      return text != null ? text : "";
   }

   public static JSONObject toJson(TrackSpec track) throws JSONException {

      JSONObject result = new JSONObject()
              .put("language", track.language)
              .put("name", track.name)
              .put("codec", track.codec);

      // The key is written only when true; parseTrack reads its absence as false, so the flag
      // survives a round trip.
      if (track.forced) result.put("forced", true);

      return result;
   }
}
