// Stand-in for the Layer chat SDK: the message part it hands out, with its content as a file.
package com.layer.sdk.internal.messaging.models;

import com.layer.sdk.messaging.MessagePart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class MessagePartImpl implements MessagePart {

    private final String mimeType;
    private final byte[] data;
    private final File cacheDir;

    public MessagePartImpl(String mimeType, byte[] data, File cacheDir) {
        this.mimeType = mimeType;
        this.data = data;
        this.cacheDir = cacheDir;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    /**
     * The content written to a cache file (for image previews), or null if it can't be written.
     */
    public File e() {
        File file = new File(cacheDir, "part-" + Integer.toHexString(Arrays.hashCode(data)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (IOException ex) {
            return null;
        }
    }
}
