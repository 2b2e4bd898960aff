/*
 * Reads a whole InputStream into one byte array by filling a queue of growing chunks and then
 * joining them. joinChunks consumes the queue it gets, and totalLength must not exceed the bytes
 * its chunks hold.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

import com.google.common.primitives.Ints;

public abstract class ByteArrays {

    /**
     * Example: chunks of 128 and 512 bytes with totalLength 300 copy the first 128 bytes into a
     * new 300-byte array, then 172 bytes of the second chunk at index 128. If the first chunk
     * alone holds totalLength bytes, it is returned as is, with no copy.
     */
    public static byte[] joinChunks(ArrayDeque chunks, int totalLength) {
        if (chunks.isEmpty()) return new byte[0];
        byte[] first = (byte[])chunks.remove();
        if (first.length == totalLength) return first;

        int remainingLength = totalLength - first.length;
        byte[] result = Arrays.copyOf(first, totalLength);

        while (remainingLength > 0) {
            byte[] chunk = (byte[])chunks.remove();
            int toCopy = Math.min(remainingLength, chunk.length);
            int destIndex = totalLength - remainingLength;
            System.arraycopy(chunk, 0, result, destIndex, toCopy);
            remainingLength -= toCopy;
        }

        return result;
    }

    public static byte[] readAllBytes(InputStream input) throws IOException {
        ArrayDeque chunks = new ArrayDeque(20);
        int bufferSize = 128;
        int totalRead = 0;

        // Each chunk is filled completely unless end of stream comes first. Chunk sizes start at
        // 128, grow fourfold below 4096 and twofold after that, through Ints.saturatedCast, and are
        // capped by what remains below 2147483639.
        while (totalRead < 2147483639) {
            int remaining = 2147483639 - totalRead;
            int chunkSize = Math.min(bufferSize, remaining);
            byte[] chunk = new byte[chunkSize];
            chunks.add(chunk);
            int bytesInChunk = 0;

            while (bytesInChunk < chunkSize) {
                int bytesRead = input.read(chunk, bytesInChunk, chunkSize - bytesInChunk);
                if (bytesRead == -1) {
                    return joinChunks(chunks, totalRead);
                }
                bytesInChunk += bytesRead;
                totalRead += bytesRead;
            }

            bufferSize = Ints.saturatedCast(bufferSize < 4096 ? bufferSize * 4L : bufferSize * 2L);
        }

        // At the cap one more byte is read: end of stream returns the data, anything else throws
        // OutOfMemoryError.
        if (input.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        } else {
            return joinChunks(chunks, totalRead);
        }
    }
}
