// Stand-in for the Layer chat SDK: one typed piece of a message ("text/plain",
// "location/coordinate" JSON, "image/...").
package com.layer.sdk.messaging;

public interface MessagePart {

    String getMimeType();

    byte[] getData();
}
