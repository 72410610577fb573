/*
 * A call to refresh opens a new connection, reads only as far as the first metadata block,
 * disconnects, and leaves the result in title for getTitle. url must be set before calling it.
 */
package app.radio.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the current title of an ICY (shoutcast) stream: asks for metadata, skips icy-metaint
 * bytes of audio and takes StreamTitle from the metadata block that follows.
 */
public class MetadataCache {
    public String url = "";
    public String title = "";

    /** Fetches the title of url; a stream without metadata leaves an empty title. */
    public void refresh() throws IOException {
        // Cleared first, so a failed or title-less fetch never leaves the previous station's title
        // behind.
        title = "";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Must be set before getHeaderFieldInt below, because that call opens the connection.
        connection.setRequestProperty("Icy-MetaData", "1");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // A missing or non-numeric icy-metaint header yields 0, and the call ends with an
            // empty title.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0) return;
            DataInputStream in = new DataInputStream(connection.getInputStream());
            in.readFully(new byte[metaInt]);
            // The length byte counts 16-byte units: a byte of 3 means a 48-byte block, and 0 means
            // an empty block with no title.
            byte[] block = new byte[in.readUnsignedByte() * 16];
            in.readFully(block);
            String meta = new String(block, StandardCharsets.UTF_8);
            int start = meta.indexOf("StreamTitle='");
            if (start < 0) return;
            start += "StreamTitle='".length();
            int end = meta.indexOf("';", start);
            // For StreamTitle='Live'; the start lands after the opening quote and the end at the
            // closing quote-semicolon, giving Live.
            title = meta.substring(start, end < 0 ? meta.lastIndexOf('\'') : end).trim();
        } finally {
            connection.disconnect();
        }
    }

    public String getTitle() {
        return title == null ? "" : title;
    }
}
