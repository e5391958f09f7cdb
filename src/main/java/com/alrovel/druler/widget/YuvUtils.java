package com.alrovel.druler.widget;

public abstract class YuvUtils {
    /**
     * Returns the mean red value (0 to 255) of an NV21 frame. width and height must be non-zero,
     * or the division throws.
     */
    public static int averageRed(byte[] input, int width, int height) {
        if (input == null) {
            return 0;
        }

        return sumRedChannel(input, width, height) / (width * height);
    }

    // Converts an NV21 frame to RGB pixel by pixel and sums the red channel
    private static int sumRedChannel(byte[] input, int width, int height) {
        if (input == null) {
            return 0;
        }
        int frameSize = width * height;
        int sum = 0;
        for (int j = 0, yp = 0; j < height; j++) {
            // In NV21, one interleaved V/U row follows the Y plane for every two pixel rows. The
            // buffer must hold at least width * height * 3 / 2 bytes.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & input[yp]) - 16;
                if (y < 0)
                    y = 0;
                // Each V/U pair covers two adjacent pixels, so it is read only on even columns.
                if ((i & 1) == 0) {
                    v = (0xff & input[uvp++]) - 128;
                    u = (0xff & input[uvp++]) - 128;
                }

                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // Channels are clamped to 18 bits, which is 255 scaled by 1024. Example: Y byte
                // 235 with neutral chroma gives 1192 * 219 = 261048, and red then comes out as
                // 254.
                r = r < 0 ? 0 : r > 262143 ? 262143 : r;
                g = g < 0 ? 0 : g > 262143 ? 262143 : g;
                b = b < 0 ? 0 : b > 262143 ? 262143 : b;

                int rgb = ((r << 6) & 0xff0000) |
                        ((g >> 2) & 0xff00) |
                        ((b >> 10) & 0xff) | 0xff000000;

                int red = (rgb >> 16) & 0xFF;

                sum += red;
            }
        }
        return sum;
    }
}
