/*
 * Wraps each element of a JSON document's streams array. index, type and codec are read once in
 * the constructor; the other fields are read from json on each call, with defaults. list numbers
 * audio and subtitle streams separately in array order, so order is a position among streams of
 * the same kind, and all other streams keep 0. noPts and forceSoftware are never set here.
 */
package cz.bradevex.tv.direct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One stream entry from a JSON stream description. */
public final class StreamInfo {
  public final JSONObject json;
  public final int index;
  public final String type, codec;
  public boolean noPts, forceSoftware;
  public int order;

  private StreamInfo(JSONObject json) {
    this.json = json;
    index = json.optInt("index");
    type = json.optString("type");
    codec = json.optString("codec");
  }

  public static List<StreamInfo> list(JSONObject doc) throws JSONException {
    ArrayList<StreamInfo> out = new ArrayList<>();
    // Throws JSONException when streams is missing or is not an array, or when an element is not
    // an object.
    JSONArray array = doc.getJSONArray("streams");
    int audio = 0, subtitles = 0;
    for (int i = 0; i < array.length(); i++) {
      StreamInfo stream = new StreamInfo(array.getJSONObject(i));
      // For example, types video, audio, subtitle, audio get orders 0, 0, 0, 1.
      if (stream.audio()) stream.order = audio++;
      if (stream.subtitle()) stream.order = subtitles++;
      out.add(stream);
    }
    return out;
  }

  public boolean attachment() {
    return type.equals("attachment");
  }

  public boolean audio() {
    return type.equals("audio");
  }

  public int depth() {
    return json.optInt("depth", 8);
  }

  public int dovi() {
    // Returns -1 when the key is absent.
    return json.optInt("doviProfile", -1);
  }

  public boolean flag(String name) {
    return json.optBoolean(name, false);
  }

  public float fps() {
    return (float) json.optDouble("fps", 0);
  }

  public int height() {
    return json.optInt("height");
  }

  public int profile() {
    // Returns -99 when the key is absent.
    return json.optInt("profile", -99);
  }

  public float sar() {
    double value = json.optDouble("sar", 1);
    // Missing, non-numeric or out-of-range values give 1. For example, 0 or 40 yield 1 and 1.333
    // is kept.
    return value > 0.05 && value < 20 ? (float) value : 1;
  }

  public boolean subtitle() {
    return type.equals("subtitle");
  }

  public boolean video() {
    return type.equals("video");
  }

  public int width() {
    return json.optInt("width");
  }
}
