/*
 * Checks that StreamInfo.list turns the "streams" array into entries that keep their index and
 * count audio and subtitle streams separately, in array order.
 */
package cz.bradevex.tv.direct;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTest {
  @Test
  public void listNumbersAudioAndSubtitlesApartInArrayOrder() throws Exception {
    List<StreamInfo> streams = StreamInfo.list(new JSONObject("{\"streams\":["
        + "{\"index\":0,\"type\":\"subtitle\"},{\"index\":1,\"type\":\"audio\"},{\"index\":2,\"type\":\"video\"},"
        + "{\"index\":3,\"type\":\"audio\"},{\"index\":4,\"type\":\"subtitle\"}]}"));
    int[] orders = new int[streams.size()];
    for (int i = 0; i < orders.length; i++) {
      assertEquals(i, streams.get(i).index);
      orders[i] = streams.get(i).order;
    }
    // Subtitle 0 and audio 1 are each the first of their kind, video 2 gets 0, and audio 3 and
    // subtitle 4 are each the second.
    assertEquals("[0, 0, 0, 1, 1]", java.util.Arrays.toString(orders));
  }
}
