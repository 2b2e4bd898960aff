/*
 * Stand-in for media3's ogg.DefaultOggSeeker (package-private): finds the stream's total granules
 * from its last page, and seeks by bisection over the pages of the payload.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorUtil;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekPoint;
import java.io.EOFException;
import java.io.IOException;

public final class OggPageSeeker implements OggSeeker {
  private static final int MATCH_RANGE = 72000;
  private static final int MATCH_BYTE_RANGE = 100000;
  private static final int DEFAULT_OFFSET = 30000;
  private static final int MAX_PAGE_SIZE = 27 + 255 + 255 * 255;

  private static final int STATE_SEEK_TO_END = 0;
  private static final int STATE_READ_LAST_PAGE = 1;
  private static final int STATE_SEEK = 2;
  private static final int STATE_SKIP = 3;
  private static final int STATE_IDLE = 4;

  private final OggPageHeader pageHeader = new OggPageHeader();
  private final StreamReader streamReader;
  private final long payloadStartPosition;
  private final long payloadEndPosition;
  private int state;
  private long totalGranules;
  private long positionBeforeSeekToEnd;
  private long targetGranule;
  private long start;
  private long end;
  private long startGranule;
  private long endGranule;

  public OggPageSeeker(
      StreamReader streamReader,
      long payloadStartPosition,
      long payloadEndPosition,
      int firstPayloadPageSize,
      long firstPayloadPageGranule,
      boolean firstPayloadPageIsLastPage) {
    // Media3's DefaultOggSeeker first checks that payloadStartPosition is at least zero and below
    // payloadEndPosition; this stub skips that check.
    this.streamReader = streamReader;
    this.payloadStartPosition = payloadStartPosition;
    this.payloadEndPosition = payloadEndPosition;
    if (firstPayloadPageSize == payloadEndPosition - payloadStartPosition
        || firstPayloadPageIsLastPage) {
      totalGranules = firstPayloadPageGranule;
      state = STATE_IDLE;
    } else {
      state = STATE_SEEK_TO_END;
    }
  }

  @Override
  public long readNextPosition(ExtractorInput input) throws IOException {
    switch (state) {
      case STATE_IDLE:
        return -1;
      case STATE_SEEK_TO_END:
        positionBeforeSeekToEnd = input.getPosition();
        state = STATE_READ_LAST_PAGE;
        // Seek to just before the last page of the stream to get the duration.
        long lastPageSearchPosition = payloadEndPosition - MAX_PAGE_SIZE;
        if (lastPageSearchPosition > positionBeforeSeekToEnd) {
          return lastPageSearchPosition;
        }
        // Fall through.
      case STATE_READ_LAST_PAGE:
        totalGranules = readGranuleOfLastPage(input);
        state = STATE_IDLE;
        return positionBeforeSeekToEnd;
      case STATE_SEEK:
        long position = getNextSeekPosition(input);
        if (position != C.INDEX_UNSET) {
          return position;
        }
        state = STATE_SKIP;
        // Fall through.
      case STATE_SKIP:
        skipToPageOfTargetGranule(input);
        state = STATE_IDLE;
        return -(startGranule + 2);
      default:
        throw new IllegalStateException();
    }
  }

  @Override
  public void setStartPosition(long targetGranule) {
    this.targetGranule = Util.constrainValue(targetGranule, 0, totalGranules - 1);
    state = STATE_SEEK;
    start = payloadStartPosition;
    end = payloadEndPosition;
    startGranule = 0;
    endGranule = totalGranules;
  }

  @Override
  public SeekMap createSeekMap() {
    if (totalGranules == 0) {
      return new SeekMap.Unseekable(C.TIME_UNSET);
    }
    return new SeekMap() {
      @Override
      public boolean isSeekable() {
        return true;
      }

      @Override
      public SeekPoints getSeekPoints(long timeUs) {
        long granule = streamReader.convertTimeToGranule(timeUs);
        long estimatedPosition =
            payloadStartPosition
                + (granule * (payloadEndPosition - payloadStartPosition) / totalGranules)
                - DEFAULT_OFFSET;
        estimatedPosition =
            Util.constrainValue(estimatedPosition, payloadStartPosition, payloadEndPosition - 1);
        return new SeekPoints(new SeekPoint(timeUs, estimatedPosition));
      }

      @Override
      public long getDurationUs() {
        return streamReader.convertGranuleToTime(totalGranules);
      }
    };
  }

  private long getNextSeekPosition(ExtractorInput input) throws IOException {
    if (start == end) {
      return C.INDEX_UNSET;
    }
    long currentPosition = input.getPosition();
    if (!pageHeader.skipToNextPage(input, end)) {
      if (start == currentPosition) {
        throw new IOException("No ogg page can be found.");
      }
      return start;
    }
    pageHeader.readHeader(input, false);
    input.resetPeekPosition();
    long granuleDistance = targetGranule - pageHeader.granule;
    int pageSize = pageHeader.headerSize + pageHeader.bodySize;
    if (0 <= granuleDistance && granuleDistance < MATCH_RANGE) {
      return C.INDEX_UNSET;
    }
    if (granuleDistance < 0) {
      end = currentPosition;
      endGranule = pageHeader.granule;
    } else {
      start = input.getPosition() + pageSize;
      startGranule = pageHeader.granule;
    }
    if (end - start < MATCH_BYTE_RANGE) {
      end = start;
      return start;
    }
    long offset = pageSize * (granuleDistance <= 0 ? 2L : 1L);
    long nextPosition =
        input.getPosition() - offset + (granuleDistance * (end - start) / (endGranule - startGranule));
    return Util.constrainValue(nextPosition, start, end - 1);
  }

  private void skipToPageOfTargetGranule(ExtractorInput input) throws IOException {
    while (true) {
      pageHeader.skipToNextPage(input);
      pageHeader.readHeader(input, false);
      if (pageHeader.granule > targetGranule) {
        break;
      }
      input.skipFully(pageHeader.headerSize + pageHeader.bodySize);
      start = input.getPosition();
      startGranule = pageHeader.granule;
    }
    input.resetPeekPosition();
  }

  private long readGranuleOfLastPage(ExtractorInput input) throws IOException {
    if (!pageHeader.skipToNextPage(input)) {
      throw new EOFException();
    }
    pageHeader.readHeader(input, false);
    input.skipFully(pageHeader.headerSize + pageHeader.bodySize);
    long granulePosition = pageHeader.granule;
    while ((pageHeader.type & 0x04) != 0x04
        && pageHeader.skipToNextPage(input)
        && input.getPosition() < payloadEndPosition) {
      boolean hasPopulated = pageHeader.readHeader(input, true);
      if (!hasPopulated
          || !ExtractorUtil.skipFullyQuietly(input, pageHeader.headerSize + pageHeader.bodySize)) {
        break;
      }
      granulePosition = pageHeader.granule;
    }
    return granulePosition;
  }
}
