/*
 * Base for audio processors that holds the input and output formats and one reusable output
 * buffer. configure fixes the formats through onConfigure. A subclass fills a buffer obtained from
 * replaceOutputBuffer, and getOutput hands that buffer out once. flush and reset clear the
 * output and call the subclass hooks after updating the shared fields.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.audio.AudioProcessor;

public abstract class BaseAudioProcessor implements AudioProcessor {
  public boolean inputEnded;
  public ByteBuffer buffer;
  public ByteBuffer outputBuffer;
  public AudioFormat inputAudioFormat;
  public AudioFormat outputAudioFormat;
  public AudioFormat pendingInputAudioFormat;
  public AudioFormat pendingOutputAudioFormat;

  public BaseAudioProcessor() {
    this.outputBuffer = AudioProcessor.EMPTY_BUFFER;
    this.buffer = outputBuffer;

    this.inputAudioFormat = AudioFormat.NOT_SET;
    this.outputAudioFormat = AudioFormat.NOT_SET;
    this.pendingInputAudioFormat = AudioFormat.NOT_SET;
    this.pendingOutputAudioFormat = AudioFormat.NOT_SET;
  }

  /**
   * Each buffer is returned only once; later calls get EMPTY_BUFFER until replaceOutputBuffer sets
   * a new one.
   */
  @Override
  public ByteBuffer getOutput() {
    ByteBuffer outputBuffer = this.outputBuffer;
    this.outputBuffer = AudioProcessor.EMPTY_BUFFER;
    return outputBuffer;
  }

  @Override
  public final AudioFormat configure(AudioFormat inputAudioFormat)
      throws UnhandledAudioFormatException {
    this.inputAudioFormat = inputAudioFormat;
    outputAudioFormat = onConfigure(inputAudioFormat);
    // When onConfigure returns NOT_SET, callers get NOT_SET and the processor stays inactive.
    return isActive() ? outputAudioFormat : AudioFormat.NOT_SET;
  }

  @Override
  public final void queueEndOfStream() {
    inputEnded = true;
    onQueueEndOfStream();
  }

  @Override
  public boolean isActive() {
    // Compares by identity with the NOT_SET instance.
    return outputAudioFormat != AudioFormat.NOT_SET;
  }

  @Override
  public final void flush() {
    outputBuffer = AudioProcessor.EMPTY_BUFFER;
    inputEnded = false;
    // The configured formats become pending again, while the allocated buffer is kept for reuse.
    pendingInputAudioFormat = inputAudioFormat;
    pendingOutputAudioFormat = outputAudioFormat;
    onFlush();
  }

  public AudioFormat onConfigure(AudioFormat inputAudioFormat)
      throws UnhandledAudioFormatException {
    // Only 16-bit PCM is accepted; an unset sample rate leaves the processor inactive.
    if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
      throw new UnhandledAudioFormatException(inputAudioFormat);
    }
    return inputAudioFormat.sampleRate == Format.NO_VALUE
        ? AudioFormat.NOT_SET
        : inputAudioFormat;
  }

  public void onFlush() {
  }

  @Override
  public boolean isEnded() {
    // Reports ended only once end of stream is queued and the last output buffer has been taken.
    return inputEnded && outputBuffer == AudioProcessor.EMPTY_BUFFER;
  }

  public void onQueueEndOfStream() {
  }

  public void onReset() {
  }

  /**
   * Reuses the held buffer, cleared, when its capacity is large enough. Otherwise it allocates a
   * direct native-order buffer of exactly size, which replaces the held one for later calls.
   */
  public final ByteBuffer replaceOutputBuffer(int size) {
    if (buffer.capacity() < size) {
      buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    } else {
      ((Buffer) buffer).clear();
    }
    outputBuffer = buffer;
    return outputBuffer;
  }

  @Override
  public final void reset() {
    outputBuffer = AudioProcessor.EMPTY_BUFFER;
    inputEnded = false;
    buffer = AudioProcessor.EMPTY_BUFFER;
    inputAudioFormat = AudioFormat.NOT_SET;
    outputAudioFormat = AudioFormat.NOT_SET;
    pendingInputAudioFormat = AudioFormat.NOT_SET;
    pendingOutputAudioFormat = AudioFormat.NOT_SET;
    onReset();
  }
}
