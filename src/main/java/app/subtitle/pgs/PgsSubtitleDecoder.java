package app.subtitle.pgs;

import android.graphics.Bitmap;

import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Inflater;

public final class PgsSubtitleDecoder implements SubtitleParser {

    private final ParsableByteArray objectData;
    private final ParsableByteArray inflatedBuffer;
    private final PgsDecoderState decoderState;
    private Inflater inflater;

    public PgsSubtitleDecoder() {
        objectData = new ParsableByteArray();
        inflatedBuffer = new ParsableByteArray();
        decoderState = new PgsDecoderState();
    }

    @Override
    public int getCueReplacementBehavior() {
        return 2;
    }

    @Override
    public void parse(
            byte[] data,
            int offset,
            int size,
            SubtitleParser.OutputOptions outputOptions,
            Consumer<CuesWithTiming> output) {
        // The limit is set to offset + size before the position, so only the given slice of data
        // is read.
        objectData.reset(data, offset + size);
        objectData.setPosition(offset);

        // Created on the first parse and reused by later calls.
        if (inflater == null) {
            inflater = new Inflater();
        }

        // When the input was compressed, segments are read from the inflated copy up to its limit
        // instead.
        if (Util.maybeInflate(objectData, inflatedBuffer, inflater)) {
            objectData.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
        }

        // State is cleared on every call, so a display set never carries over between parse calls.
        decoderState.reset();
        List<Cue> cues = new ArrayList<>();
        // Three bytes is the segment header: a 1-byte type and a 2-byte length. A shorter tail is
        // ignored.
        while (objectData.bytesLeft() >= 3) {
            Cue cue = readSegment(objectData, decoderState);
            if (cue != null) {
                cues.add(cue);
            }
        }

        // -9223372036854775807L marks an unset time.
        output.accept(new CuesWithTiming(cues, -9223372036854775807L, -9223372036854775807L));
    }

    // Internal methods.

    private static Cue readSegment(ParsableByteArray buffer, PgsDecoderState decoderState) {
        int limit = buffer.limit();
        int segmentType = buffer.readUnsignedByte();
        int segmentLength = buffer.readUnsignedShort();
        int nextSegmentPosition = buffer.getPosition() + segmentLength;
        Cue cue = null;

        // A segment whose declared length runs past the data moves the position to the limit,
        // which ends the loop.
        if (nextSegmentPosition > limit) {
            buffer.setPosition(limit);
            return null;
        }
        // 128 ends a display set; 20, 21 and 22 carry palette, bitmap and display sections.
        if (segmentType != 128) {
            switch (segmentType) {
                case 20:
                    decoderState.parsePaletteSection(buffer, segmentLength);
                    break;
                case 21:
                    decoderState.parseBitmapSection(buffer, segmentLength);
                    break;
                case 22:
                    decoderState.parseDisplaySection(buffer, segmentLength);
                    break;
                default:
                    break;
            }
        } else {
            // A display set always resets the state, even when build() returns null.
            cue = decoderState.build();
            decoderState.reset();
        }

        // Skipping by the declared length keeps segments aligned, however many bytes the section
        // parser consumed.
        buffer.setPosition(nextSegmentPosition);
        return cue;
    }

    private static final class PgsDecoderState {

        private final ParsableByteArray objectData;
        private final int[] palette;

        private boolean hasPalette;

        private int videoWidth;
        private int videoHeight;

        private int windowX;
        private int windowY;

        private int objectWidth;
        private int objectHeight;

        public PgsDecoderState() {
            objectData = new ParsableByteArray();
            palette = new int[256];
        }

        private void parseBitmapSection(ParsableByteArray buffer, int segmentLength) {
            if (segmentLength < 4) {
                return;
            }
            buffer.skipBytes(3);

            // When bit 0x80 is set, a 7-byte header follows: a 24-bit total length, then width and
            // height.
            boolean isLastInSequence = (buffer.readUnsignedByte() & 0x80) != 0;
            segmentLength -= 4;

            if (isLastInSequence) {
                if (segmentLength < 7) {
                    return;
                }
                int totalLength = buffer.readUnsignedInt24();
                if (totalLength < 4) {
                    return;
                }
                objectWidth = buffer.readUnsignedShort();
                objectHeight = buffer.readUnsignedShort();
                // The total includes the 4 width and height bytes. For example, a total of 1004
                // leaves 1000 bytes of run-length data.
                objectData.reset(totalLength - 4);
                segmentLength -= 7;
            }

            int position = objectData.getPosition();
            int limit = objectData.limit();
            // Fragments are appended until objectData is full, and extra bytes are dropped.
            // build() requires position == limit, meaning all the data arrived.
            if (position < limit && segmentLength > 0) {
                int bytesToRead = Math.min(segmentLength, limit - position);
                buffer.readBytes(objectData.getData(), position, bytesToRead);
                objectData.setPosition(position + bytesToRead);
            }
        }

        private void parseDisplaySection(ParsableByteArray buffer, int segmentLength) {
            // 19 bytes = width and height (4) + 11 skipped + windowX and windowY (4).
            if (segmentLength < 19) {
                return;
            }
            videoWidth = buffer.readUnsignedShort();
            videoHeight = buffer.readUnsignedShort();
            buffer.skipBytes(11);
            windowX = buffer.readUnsignedShort();
            windowY = buffer.readUnsignedShort();
        }

        private void parsePaletteSection(ParsableByteArray buffer, int segmentLength) {
            // A 2-byte header plus 5-byte entries. For example, 17 = 2 + 3 * 5 gives 17 / 5 = 3
            // entries.
            if (segmentLength % 5 != 2) {
                return;
            }

            buffer.skipBytes(2);

            // Indices not listed in this section end up as 0, which is fully transparent.
            Arrays.fill(palette, 0);
            int entryCount = segmentLength / 5;

            for (int i = 0; i < entryCount; i++) {
                int index = buffer.readUnsignedByte();
                int y = buffer.readUnsignedByte();
                int cr = buffer.readUnsignedByte();
                int cb = buffer.readUnsignedByte();
                int a = buffer.readUnsignedByte();
                double yNormalized = y;
                double crNormalized = cr - 128;
                double cbNormalized = cb - 128;
                // Full-range YCbCr to RGB, with each channel clamped to 0..255 and alpha in the
                // top byte. For example, y = 128 and cr = cb = 128 give 0x80808080 when a = 0x80.
                palette[index] =
                        (a << 24)
                                | (Util.constrainValue((int) (yNormalized + 1.4020 * crNormalized), 0, 255) << 16)
                                | (Util.constrainValue((int) (yNormalized - 0.34414 * cbNormalized - 0.71414 * crNormalized), 0, 255)
                                << 8)
                                | Util.constrainValue((int) (yNormalized + 1.7720 * cbNormalized), 0, 255);
            }

            hasPalette = true;
        }

        public Cue build() {
            // No cue unless the display size, object size, complete object data and a palette are
            // all present.
            if (videoWidth == 0
                    || videoHeight == 0
                    || objectWidth == 0
                    || objectHeight == 0
                    || objectData.limit() == 0
                    || objectData.getPosition() != objectData.limit()
                    || !hasPalette) {
                return null;
            }

            // Rewound because parseBitmapSection left the position at the limit.
            objectData.setPosition(0);
            int[] argbBitmapData = new int[objectWidth * objectHeight];
            int argbBitmapDataIndex = 0;
            // Run-length decode palette indices into ARGB pixels.
            while (argbBitmapDataIndex < argbBitmapData.length) {
                int colorIndex = objectData.readUnsignedByte();
                // A nonzero byte is a single pixel. A 0 byte starts an escape, and an escape of 0
                // writes no pixels.
                if (colorIndex != 0) {
                    argbBitmapData[argbBitmapDataIndex++] = palette[colorIndex];
                } else {
                    int switchBits = objectData.readUnsignedByte();
                    if (switchBits != 0) {
                        // Bit 0x40 selects a 14-bit length. Bit 0x80 reads an explicit palette
                        // index, otherwise palette[0] is used. For example, 00 C1 00 07 gives 256
                        // pixels of palette[7].
                        int runLength =
                                (switchBits & 0x40) == 0
                                        ? (switchBits & 0x3F)
                                        : (((switchBits & 0x3F) << 8) | objectData.readUnsignedByte());
                        int color = (switchBits & 0x80) == 0 ? palette[0] : palette[objectData.readUnsignedByte()];
                        // A run longer than the remaining pixels makes Arrays.fill throw.
                        Arrays.fill(
                                argbBitmapData, argbBitmapDataIndex, argbBitmapDataIndex + runLength, color);
                        argbBitmapDataIndex += runLength;
                    }
                }
            }

            Bitmap bitmap =
                    Bitmap.createBitmap(argbBitmapData, objectWidth, objectHeight, Bitmap.Config.ARGB_8888);
            // Positions and sizes are fractions of the video size. For example, windowX 960 on a
            // width of 1920 gives 0.5.
            return new Cue.Builder()
                    .setBitmap(bitmap)
                    .setPosition((float) windowX / videoWidth)
                    .setPositionAnchor(0)
                    .setLine((float) windowY / videoHeight, 0)
                    .setLineAnchor(0)
                    .setSize((float) objectWidth / videoWidth)
                    .setBitmapHeight((float) objectHeight / videoHeight)
                    .build();
        }

        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            windowX = 0;
            windowY = 0;
            objectWidth = 0;
            objectHeight = 0;
            objectData.reset(0);
            hasPalette = false;
        }
    }
}
