/*
 * Part of the backend stand-in (see Backend): the images the app's content names, on any host. Each path
 * gets its own small picture (a disc on a square, colours computed from the path): PNG, or SVG for .svg.
 */
package com.lannoren.appmakerstorenative.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Images implements Endpoint {

    private static final int SIZE = 48;

    @Override
    public boolean handle(Call call) throws IOException {
        String path = call.path().toLowerCase();
        if (!call.method().equals("GET")) return false;
        int hash = (call.host() + call.path()).hashCode();
        int background = 0x404040 | (hash & 0xbfbfbf);
        int foreground = 0xffffff - background;
        if (path.endsWith(".svg")) {
            String svg = String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%1$d\" height=\"%1$d\">"
                    + "<rect width=\"%1$d\" height=\"%1$d\" fill=\"#%2$06x\"/><circle cx=\"%3$d\" cy=\"%3$d\" r=\"%4$d\" fill=\"#%5$06x\"/></svg>",
                    SIZE, background, SIZE / 2, SIZE / 3, foreground);
            call.bytes(200, "image/svg+xml", svg.getBytes(StandardCharsets.UTF_8));
        } else if (path.matches(".*\\.(png|jpe?g|gif|webp|bmp)$")) {
            // A .jpg, .gif or other bitmap path still gets PNG bytes typed image/png, and every
            // host and path gets a picture made from its hash, where a real image server sends the
            // stored file in its own format.
            call.bytes(200, "image/png", png(background, foreground));
        } else {
            return false;
        }
        return true;
    }

    private static byte[] png(int background, int foreground) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < SIZE; y++) {
                out.write(0); // no filter
                for (int x = 0; x < SIZE; x++) {
                    int dx = x - SIZE / 2, dy = y - SIZE / 2;
                    int rgb = dx * dx + dy * dy < SIZE * SIZE / 9 ? foreground : background;
                    out.write(rgb >> 16 & 0xff);
                    out.write(rgb >> 8 & 0xff);
                    out.write(rgb & 0xff);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(SIZE);
        h.writeInt(SIZE);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.writeInt(content.length);
        out.write(name);
        out.write(content);
        out.writeInt((int) crc.getValue());
    }
}
